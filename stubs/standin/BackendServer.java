/*
 * STAND-IN: the app's backend server, which does not run here (a server that commands other
 * machines is not rebuilt). A plain HTTP server on 127.0.0.1, written from the app's own requests
 * (core/upload/ServerRequests, core/http/HttpRequester, core/heatmap) and from what its parsers read
 * (core/settings/xml, SecuredMsgParser, core/jobs/PullJobXmlParser). It answers each request with a
 * reply computed from the request, keeps the uploaded zips, hands out the jobs it holds, serves the
 * test transfers of the HTTP jobs and can announce an update. It grants no licence: the
 * configuration it sends carries QoS/QoE statuses and licences that allow nothing. A job is handed
 * out under the licence its caller names ("qos" unless named), the job's own attribute.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

	/** Status values with no flag set: no QoE and no QoS feature is allowed. */
	static final int NO_STATUS = 0;

	private final HttpServer server;
	private final File uploadDir;
	private final Map<Integer, String[]> jobs = Collections.synchronizedMap(new LinkedHashMap<Integer, String[]>());
	private final Map<String, Integer> expectedPacket = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Integer> securedPacket = new ConcurrentHashMap<String, Integer>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, byte[]> tiles = new ConcurrentHashMap<String, byte[]>();
	private volatile String updateVersion;
	private volatile byte[] updateFile;

	private BackendServer(File uploadDir) throws IOException {
		this.uploadDir = uploadDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on a free port of 127.0.0.1; uploaded zips are kept in uploadDir. */
	public static BackendServer start(File uploadDir) throws IOException {
		uploadDir.mkdirs();
		return new BackendServer(uploadDir);
	}

	public void stop() {
		server.stop(0);
	}

	/** The value for the app's server end point setting. */
	public String endpoint() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Method and path of every request received, in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public File[] uploads() {
		File[] files = uploadDir.listFiles();
		return files == null ? new File[0] : files;
	}

	/** Adds a job: its tasks are job XML resources as built by the task helpers below. */
	public void addJob(int id, String name, String triggerConditions, String... tasks) {
		addJob("qos", id, name, triggerConditions, tasks);
	}

	/** Adds a job that the job list hands out under this licence ("qos" or "qoe"). */
	public void addJob(String license, int id, String name, String triggerConditions, String... tasks) {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < tasks.length; i++) {
			list.append("<resource id=\"").append(id * 100 + i).append("\">")
					.append(field("order", String.valueOf(i + 1))).append(field("repetitions", "1"))
					.append(field("timeBetweenRepetitions", "0")).append(field("timeout", "60"))
					.append(tasks[i]).append("</resource>");
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><resource id=\"" + id + "\">"
				+ field("name", name) + field("idLoggingProfile", "1")
				+ field("triggerConditions", triggerConditions == null ? "" : triggerConditions)
				+ field("testTimeout", "300") + field("testCycles", "1") + field("timeBetweenCycles", "0")
				+ field("startPassiveSession", "false")
				+ "<fields id=\"activeTasks\">" + list + "</fields></resource></data>";
		jobs.put(id, new String[] { String.valueOf(System.currentTimeMillis()), xml, license });
	}

	public static String httpTask(String url, boolean upload, long size) {
		return task("httpTransferTask", field("hostName", url) + field("fileSize", String.valueOf(size))
				+ field("direction", upload ? "put" : "get"));
	}

	public static String ftpTask(String host, String login, String password, String path, String fileName, boolean upload, long size) {
		return task("ftpTask", field("hostName", host) + field("login", login) + field("password", password)
				+ field("path", path) + field("fileName", fileName) + field("passiveFtp", "true")
				+ field("fileSize", String.valueOf(size)) + field("direction", upload ? "upload" : "download"));
	}

	public static String pingTask(String host, int packetSize) {
		return task("pingTask", field("hostName", host) + field("packetSize", String.valueOf(packetSize)));
	}

	public static String browsingTask(String url) {
		return task("webBrowsingTask", field("url", url));
	}

	/** The next static configuration announces this version, downloadable at /update/app.apk. */
	public void announceUpdate(String version, int size) {
		updateFile = new byte[size];
		updateVersion = version;
	}

	/** The body served for a heat-map request whose precisionMask header has this value. */
	public void putTiles(int precisionMask, byte[] body) {
		tiles.put(String.valueOf(precisionMask), body);
	}

	private static String task(String type, String fields) {
		return "<field id=\"" + type + "\"><resource>" + fields + "</resource></field>";
	}

	private static String field(String id, String value) {
		return "<field id=\"" + id + "\"><value>" + escape(value) + "</value></field>";
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String data(String fields) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><resource>" + fields + "</resource></data>";
	}

	private static final Pattern VALIDATOR = Pattern.compile(".*/NxRayWS/(-?\\d+)/installationValidator/([^/]*)/([^/]+)");
	private static final Pattern QUEUE = Pattern.compile(".*/process/(-?\\d+)/queue/([^/]*)/([^/]+)");
	private static final Pattern PACKET_ID = Pattern.compile("id=\"packet_id\"><value>(-?\\d+)<");

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		requests.add(method + " " + path);
		byte[] body = readAll(ex.getRequestBody());
		Matcher m;
		try {
			if ("POST".equals(method) && (m = VALIDATOR.matcher(path)).matches()) {
				validate(ex, m.group(2), m.group(3), new String(body, StandardCharsets.UTF_8));
			} else if ("GET".equals(method) && path.startsWith("/profile/")) {
				reply(ex, 200, profile());
			} else if ("GET".equals(method) && path.startsWith("/jobs/")) {
				String[] job = jobs.get(Integer.valueOf(path.substring(6)));
				if (!authorized(ex)) {
					reply(ex, 401, "");
				} else if (job == null) {
					reply(ex, 404, "");
				} else {
					reply(ex, 200, job[1]);
				}
			} else if ("POST".equals(method) && (m = QUEUE.matcher(path)).matches()) {
				queue(ex, m.group(3), new String(body, StandardCharsets.UTF_8));
			} else if ("PUT".equals(method) && path.startsWith("/hosting/")) {
				store(ex, path.substring(9), body);
			} else if ("GET".equals(method) && path.startsWith("/download/")) {
				send(ex, 200, new byte[Integer.parseInt(path.substring(10))]);
			} else if (("PUT".equals(method) || "POST".equals(method)) && path.startsWith("/upload")) {
				reply(ex, 200, String.valueOf(body.length));
			} else if (("GET".equals(method) || "HEAD".equals(method)) && path.startsWith("/page")) {
				reply(ex, 200, "<html><head><title>test page</title></head><body><p>" + path + "</p></body></html>");
			} else if (path.endsWith("/heatMaps/passive")) {
				byte[] tile = tiles.get(String.valueOf(ex.getRequestHeaders().getFirst("precisionMask")));
				if (!authorized(ex)) {
					reply(ex, 401, "");
				} else {
					send(ex, 200, tile == null ? new byte[0] : tile);
				}
			} else if (path.equals("/update/app.apk") && updateFile != null) {
				send(ex, 200, updateFile);
			} else {
				reply(ex, 404, "");
			}
		} catch (RuntimeException e) {
			reply(ex, 400, String.valueOf(e));
		}
	}

	/** Registration and dynamic configuration; the client's own install id names its profile. */
	private void validate(HttpExchange ex, String userId, String installId, String request) throws IOException {
		if (!request.contains("<field id=\"installationId\"><value>" + installId + "</value>")) {
			reply(ex, 400, "installation id mismatch");
			return;
		}
		String base = endpoint();
		Integer expected = expectedPacket.get(installId);
		Integer secured = securedPacket.get(installId);
		ex.getResponseHeaders().add("TTL", "3600");
		reply(ex, 200, data(field("serverGMTTimestamp", String.valueOf(System.currentTimeMillis()))
				+ field("securedMsgInDB", String.valueOf(secured == null ? 0 : secured))
				+ field("timeZoneOffset", "0")
				+ field("ESHostingWSUrl", base + "/hosting")
				+ field("ESProcessWSUrl", base + "/process")
				+ field("expectedMsgInQueue", String.valueOf(expected == null ? 1 : expected))
				+ field("userProfileUrl", base + "/profile/" + installId)
				+ field("clientId", installId + ":" + userId)
				+ field("qoeStatus", String.valueOf(NO_STATUS))
				+ field("qosStatus", String.valueOf(NO_STATUS))));
	}

	/** The static profile: no licence granted, the jobs held (each under its own licence), and the update when one is announced. */
	private String profile() {
		StringBuilder list = new StringBuilder();
		synchronized (jobs) {
			for (Map.Entry<Integer, String[]> job : jobs.entrySet()) {
				list.append("<resource id=\"").append(job.getKey()).append("\">")
						.append(field("lastUpdate", job.getValue()[0])).append(field("license", job.getValue()[2]))
						.append(field("jobDetailsUrl", endpoint() + "/jobs/" + job.getKey())).append("</resource>");
			}
		}
		String version = updateVersion;
		return data(field("activeLicense", "false") + field("passiveLicense", "false")
				+ field("activeLayer3Pcap", "false") + field("activeIpPcap", "false") + field("TTL", "3600")
				+ field("automaticUpdate", "false") + field("allowHeatMapRequests", "no")
				+ (version == null ? "" : field("versionNumber", version) + field("versionFileURL", endpoint() + "/update/app.apk"))
				+ field("operatorWhiteListEnabled", "false") + field("idUserProfile", "1")
				+ "<fields id=\"jobs\">" + list + "</fields>");
	}

	/** Queues a packet: the answer names the last packet secured and the next one expected. */
	private void queue(HttpExchange ex, String installId, String request) throws IOException {
		if (!authorized(ex)) {
			reply(ex, 401, "");
			return;
		}
		Matcher m = PACKET_ID.matcher(request);
		if (!m.find()) {
			reply(ex, 400, "no packet_id");
			return;
		}
		int packetId = Integer.parseInt(m.group(1));
		Integer expected = expectedPacket.get(installId);
		int status = 200;
		if (expected != null && packetId != expected) {
			// Not the packet the server waits for: it says which one it expects.
			status = 442;
		} else {
			securedPacket.put(installId, packetId);
			expectedPacket.put(installId, packetId + 1);
		}
		Integer secured = securedPacket.get(installId);
		reply(ex, status, data(field("securedMsgInDB", String.valueOf(secured == null ? 0 : secured))
				+ field("expectedMsgIdInQueue", String.valueOf(expectedPacket.containsKey(installId) ? expectedPacket.get(installId) : packetId))));
	}

	/** Keeps an uploaded zip, after checking its Content-MD5 when the client sends one. */
	private void store(HttpExchange ex, String name, byte[] body) throws IOException {
		String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
		if (md5 != null && !md5.equalsIgnoreCase(hex(body))) {
			reply(ex, 400, "Content-MD5 mismatch");
			return;
		}
		try (OutputStream out = new FileOutputStream(new File(uploadDir, new File(name).getName()))) {
			out.write(body);
		}
		reply(ex, 200, "");
	}

	private static boolean authorized(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("NxRay ");
	}

	private static String hex(byte[] body) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
				s.append(String.format("%02x", b & 0xff));
			}
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
		if (body.length > 0 && !head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}
}

package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/** One request of each kind the app sends, as the app sends it, answered well-formed. */
public class BackendServerTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private BackendServer server;

	@Before public void start() throws Exception {
		server = BackendServer.start(tmp.newFolder("uploads"));
	}

	@After public void stop() {
		server.stop();
	}

	private HttpURLConnection open(String method, String path, byte[] body, String auth) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.endpoint() + path).openConnection();
		c.setRequestMethod(method);
		if (auth != null) c.setRequestProperty("Authorization", auth);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) { out.write(body); }
		}
		return c;
	}

	private static String text(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) { for (int b; (b = in.read()) >= 0;) out.write(b); }
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String value(String xml, String id) throws Exception {
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return XPathFactory.newInstance().newXPath().evaluate("//field[@id='" + id + "']/value/text()", d);
	}

	@Test public void registrationProfileAndJobs() throws Exception {
		String validator = "<data><resource><field id=\"installationId\"><value>inst1</value></field></resource></data>";
		HttpURLConnection c = open("POST", "/NxRayWS/7/installationValidator/user1/inst1", validator.getBytes(), null);
		assertEquals(200, c.getResponseCode());
		assertEquals("3600", c.getHeaderField("TTL"));
		String config = text(c);
		assertEquals(server.endpoint() + "/profile/inst1", value(config, "userProfileUrl"));
		assertEquals("0", value(config, "qosStatus"));
		assertEquals(400, open("POST", "/NxRayWS/7/installationValidator/user1/other", validator.getBytes(), null).getResponseCode());

		server.addJob(5, "download", "", BackendServer.httpTask(server.endpoint() + "/download/10", false, 10));
		server.announceUpdate("9.0.0.0", 64);
		String profile = text(open("GET", "/profile/inst1", null, null));
		assertEquals("false", value(profile, "activeLicense"));
		assertEquals(server.endpoint() + "/jobs/5", value(profile, "jobDetailsUrl"));
		assertEquals(64, open("GET", "/update/app.apk", null, null).getContentLength());
		assertEquals(401, open("GET", "/jobs/5", null, null).getResponseCode());
		assertEquals("download", value(text(open("GET", "/jobs/5", null, "NxRay x")), "name"));
		assertEquals(10, open("GET", "/download/10", null, null).getContentLength());
	}

	@Test public void queueAndUpload() throws Exception {
		byte[] packet = "<data><resource><field id=\"packet_id\"><value>4</value></field></resource></data>".getBytes();
		String answer = text(open("POST", "/process/7/queue/u/inst1", packet, "NxRay x"));
		assertEquals("4", value(answer, "securedMsgInDB"));
		assertEquals("5", value(answer, "expectedMsgIdInQueue"));
		assertEquals(442, open("POST", "/process/7/queue/u/inst1", packet, "NxRay x").getResponseCode());

		byte[] zip = {1, 2, 3};
		HttpURLConnection put = open("PUT", "/hosting/p4.zip", zip, null);
		assertEquals(200, put.getResponseCode());
		assertArrayEquals(zip, Files.readAllBytes(server.uploads()[0].toPath()));
	}

	@Test public void ftpServerServesItsFolder() throws Exception {
		File root = tmp.newFolder("ftp");
		Files.write(new File(root, "f.bin").toPath(), new byte[3]);
		FtpServer ftp = FtpTestServer.start(2121, root, "test", "secret");
		try {
			FTPClient client = new FTPClient();
			client.connect("127.0.0.1", 2121);
			assertTrue(client.login("test", "secret"));
			assertEquals(3, client.listFiles("f.bin")[0].getSize());
			client.disconnect();
		} finally {
			ftp.stop();
		}
	}
}

/*
 * Builds and sends the client's HTTP calls through the shared core.utilities.httpRequester. These
 * are: an XML POST validating the installation, an XML POST queueing a packet, a zip PUT uploading
 * a log file with progress events, and GETs with or without authorization. Request URLs keep an
 * endpoint's protocol, host and port and append a formatted path to the endpoint's file part.
 * Every public method catches any exception and rethrows the same object unwrapped, so checked
 * exceptions escape even where none is declared. The core is fetched once, in the constructor.
 */
package ch.dorlevan.nxdroid.core.upload;

import android.util.Base64;

import ch.dorlevan.util.StringUtils;
import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.http.HttpResult;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

public final class ServerRequests {
	
	private static String buildAuthHeader(Client client) {
		// Base64 of "installId:userId" with NO_WRAP, so no line break ends up in the header value.
		// For example, install "a" and user "b" give "NxRay YTpi".
		return "NxRay " + new String(Base64.encode((
				client.getInstallId() + ":" + 
				client.getUserId()).getBytes(), 
				Base64.NO_WRAP));
	}
	
	// Escapes XML special characters; null becomes "null"
	private static String escapeXml(Object value) {
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again; for example, a<b&c becomes a&lt;b&amp;c.
		return String.valueOf(value)
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
	
	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Erasure makes the cast to T a no-op at runtime, so the original exception is thrown
		// unchanged. The RuntimeException return type lets callers write "throw" so the compiler
		// treats the branch as ending; this line never returns normally.
		throw (T) thrown;
	}
	
	/**
	 * Package-visible so that UploadCallback can reach the subscribers through outer.core.
	 */
	NxCore core;
	
	public ServerRequests() {
		core = NxCore.getInstance();
	}
	
	public final HttpResult buildInstallValidatorRequest(Client client) throws IOException {
		try {
			String resource;
			
			// This IllegalStateException is raised inside the try block and leaves the method
			// unchanged through the catch below.
			if (core.monitor.device.model == null || core.monitor.device.manufacturer == null)
				throw new IllegalStateException("Model or Manufacturer not set");
			
			{
				// The license list comes out as "qoe,qos", "qoe", "qos" or an empty string,
				// depending on the two config flags.
				String license = "";
				
				if (NxConfig.QoE_Allowed) {
					license += "qoe";
					if (NxConfig.QoS_Allowed) {
						license += ",qos";
					}
				} else if (NxConfig.QoS_Allowed) {
					license += "qos";
				}
				
				// Each value passes through escapeXml, so null network codes are sent as the text
				// "null" rather than failing.
				resource = 	
						StringUtils.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
								"<data><resource>\n" +
								"<field id=\"imsi\"><value>%s</value></field>\n" +
								"<field id=\"installationId\"><value>%s</value></field>\n" +
								"<field id=\"model\"><value>%s</value></field>\n" +
								"<field id=\"manufacturer\"><value>%s</value></field>\n" +
								"<field id=\"mccOrigin\"><value>%s</value></field>\n" +
								"<field id=\"mncOrigin\"><value>%s</value></field>\n" +
								"<field id=\"mccRegistered\"><value>%s</value></field>\n" +
								"<field id=\"mncRegistered\"><value>%s</value></field>\n" +
								"<field id=\"license\"><value>%s</value></field>\n" +
								"</resource></data>",
								escapeXml(client.getUserId()),
								escapeXml(client.getInstallId()),
								escapeXml(core.monitor.device.model),
								escapeXml(core.monitor.device.manufacturer),
								escapeXml(core.monitor.state.network.simMcc),
								escapeXml(core.monitor.state.network.simMnc),
								escapeXml(core.monitor.state.network.mcc),
								escapeXml(core.monitor.state.network.mnc),
								license);
			}
			
			URL endpoint = new URL(NxSettings.getServerEndPoint() + "/NxRayWS");
			
			{
				String path;
				URL url;
				
				// With an endpoint file "/x/NxRayWS", company id 7, user "u" and install "i", the
				// path is "/x/NxRayWS/7/installationValidator/u/i".
				path = StringUtils.format("%s/%d/installationValidator/%s/%s",
						endpoint.getFile(),
						NxSettings.getServerCompanyId(),
						client.getUserId(),
						client.getInstallId());
				
				url = new URL(endpoint.getProtocol(), endpoint.getHost(), endpoint.getPort(), path);
				
				HeaderGroup headers = new HeaderGroup();
				// Unlike the queue request and fetchWithAuth, this request sends no Authorization
				// header.
				headers.addHeader(new BasicHeader("Platform", NxCore.mode.getPlatformName()));
				
				return core.utilities.httpRequester.post(url, headers.getAllHeaders(), resource);
			}
		} catch (Exception e) {
			// Any exception, checked or not, is passed on without wrapping.
			throw ServerRequests.<RuntimeException>rethrowUnchecked(e);
		}
	}
	
	/**
	 * Declares no checked exceptions, but a malformed endpoint URL's exception still escapes
	 * through the rethrow below.
	 */
	public final HttpResult buildQueuePacketRequest(Client client, PacketDescriptor packet) {
		try {
			String resource;
					
			{
				String sTemp0, sTemp1;
				
				// A null sessionType or license is sent as empty text in its own field. The
				// sessionTrigger field receives the sessionType object itself, not this
				// substitute.
				if (packet.sessionType != null) {
					sTemp0 = packet.sessionType.toString(); 
				} else {
					sTemp0 = ""; 
				}
				
				if (packet.license != null) {
					sTemp1 = packet.license.toString();
				} else {
					sTemp1 = "";
				}
				
				resource = StringUtils.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
								"<data><resource>\n" +
								"<field id=\"packet_id\"><value>%d</value></field>\n" +
								"<field id=\"recoverable\"><value>%s</value></field>\n" +
								"<field id=\"version\"><value>%s</value></field>\n" +
								"<field id=\"sessionType\"><value>%s</value></field>\n" +
								"<field id=\"license\"><value>%s</value></field>\n" +
								"<field id=\"sessionTrigger\"><value>%s</value></field>\n" +
								"<field id=\"partTrigger\"><value>%s</value></field>\n" +
								"</resource></data>",
								packet.packetId,
								packet.recoverable,
								NxCore.getFullVersion(),
								sTemp0, // Session Type
								sTemp1,
								packet.sessionType,
								packet.partTrigger);
			}
			
			// The endpoint comes from the client record, not from NxSettings as in the install
			// validator.
			URL endpoint = new URL(client.getEsProcessWsUrl());
			
			{
				String auth_code, path;
				URL url;
				
				// The path has the same shape as the install validator path, with "queue" in place
				// of "installationValidator".
				path = StringUtils.format("%s/%d/queue/%s/%s",
						endpoint.getFile(),
						NxSettings.getServerCompanyId(),
						client.getUserId(),
						client.getInstallId());
				
				url = new URL(	endpoint.getProtocol(), 
						endpoint.getHost(), 
						endpoint.getPort(),
						path);
				
				auth_code = buildAuthHeader(client);
				
				HeaderGroup headers = new HeaderGroup();
				headers.addHeader(new BasicHeader("Authorization", auth_code));
				headers.addHeader(new BasicHeader("Platform", NxCore.mode.getPlatformName()));
				
				return core.utilities.httpRequester.post(url, headers.getAllHeaders(), resource);
			}
		} catch (Exception e) {
			throw ServerRequests.<RuntimeException>rethrowUnchecked(e);
		}
	}
	
	public final HttpResult uploadLogFile(Client client, LogPacket upload, File file) {
		try {
			// The file is PUT as application/zip to the hosting endpoint's file part followed by
			// "/" and the local file name.
			URL endpoint = new URL(client.getEsHostingWsUrl());
			
			{
				String path = StringUtils.format("%s/%s",
						endpoint.getFile(),
						file.getName());
				
				URL url = new URL(	endpoint.getProtocol(), 
						endpoint.getHost(), 
						endpoint.getPort(),
						path);
				
				HeaderGroup headers = new HeaderGroup();
				headers.addHeader(new BasicHeader("Platform", NxCore.mode.getPlatformName()));

				// The listener is set on the shared requester before the put, so UploadCallback
				// receives that transfer's start, progress and done events. It is cleared again
				// once put returns.
				core.utilities.httpRequester.setListener(new UploadCallback(this, upload));
				HttpResult r = core.utilities.httpRequester.put(url, headers.getAllHeaders(), "application/zip", file);
				core.utilities.httpRequester.clearListener();
				
				return r;
			}
		} catch (Exception e) {
			throw ServerRequests.<RuntimeException>rethrowUnchecked(e);
		}
	}
	
	public final HttpResult fetchWithAuth(Client client, String url) {
		try {
			// The URL is used exactly as given; no path is built from the endpoint.
			URL real_url = new URL(url);
			
			String auth_code;
			{
				auth_code = buildAuthHeader(client);
				
				HeaderGroup headers = new HeaderGroup();
				headers.addHeader(new BasicHeader("Authorization", auth_code));
				headers.addHeader(new BasicHeader("Platform", NxCore.mode.getPlatformName()));
				
				// The third argument is the platform name and full version joined by "/".
				return core.utilities.httpRequester.get(
						real_url, 
						headers.getAllHeaders(),
						NxCore.mode.getPlatformName() + "/" + NxCore.getFullVersion());				
			}
		} catch (Exception e) {
			throw ServerRequests.<RuntimeException>rethrowUnchecked(e);
		}
	}
	
	public final HttpResult fetchPlain(String url) {
		try {
			// Same GET as fetchWithAuth, but with only the Platform header.
			URL real_url = new URL(url);
			
			HeaderGroup headers = new HeaderGroup();
			headers.addHeader(new BasicHeader("Platform", NxCore.mode.getPlatformName()));
			
			return core.utilities.httpRequester.get(
					real_url, 
					headers.getAllHeaders(),
					NxCore.mode.getPlatformName() + "/" + NxCore.getFullVersion());
		} catch (Exception e) {
			throw ServerRequests.<RuntimeException>rethrowUnchecked(e);
		}
	}

}

package b.a.a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Stand-in for the obfuscated FTP client of the app's bundled FTP library: the members the app
 * calls, handed on to Apache commons-net's FTPClient.
 */
public class c {
	private final FTPClient client = new FTPClient();

	/** connect */
	public void a(String host) throws IOException {
		client.connect(host);
	}

	/** getDefaultPort */
	public int f() {
		return client.getDefaultPort();
	}

	/** getReplyCode */
	public int j() {
		return client.getReplyCode();
	}

	/** disconnect */
	public void b() throws IOException {
		client.disconnect();
	}

	/** isConnected */
	public boolean c() {
		return client.isConnected();
	}

	/** login */
	public boolean c(String user, String password) throws IOException {
		return client.login(user, password);
	}

	/** setFileType(BINARY) */
	public boolean r() throws IOException {
		return client.setFileType(FTP.BINARY_FILE_TYPE);
	}

	/** enterLocalPassiveMode */
	public void q() {
		client.enterLocalPassiveMode();
	}

	/** enterLocalActiveMode */
	public void p() {
		client.enterLocalActiveMode();
	}

	/** listFiles */
	public h[] f(String path) throws IOException {
		FTPFile[] files = client.listFiles(path);
		h[] result = new h[files.length];
		for (int i = 0; i < files.length; i++) {
			result[i] = new h(files[i]);
		}
		return result;
	}

	/** storeFileStream */
	public OutputStream d(String path) throws IOException {
		return client.storeFileStream(path);
	}

	/** retrieveFileStream */
	public InputStream c(String path) throws IOException {
		return client.retrieveFileStream(path);
	}

	/** completePendingCommand */
	public boolean s() throws IOException {
		return client.completePendingCommand();
	}

	/** sendNoOp */
	public boolean n() throws IOException {
		return client.sendNoOp();
	}

	/** deleteFile */
	public boolean e(String path) throws IOException {
		return client.deleteFile(path);
	}

	/** logout */
	public boolean o() throws IOException {
		return client.logout();
	}
}

package b.a.a.a.a;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Stand-in for the obfuscated FTP file entry of the app's bundled FTP library, handed on to
 * Apache commons-net's FTPFile.
 */
public class h {
	private final FTPFile file;

	h(FTPFile file) {
		this.file = file;
	}

	/** getSize */
	public long b() {
		return file.getSize();
	}
}

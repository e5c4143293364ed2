package b.a.a.a.a;

import org.apache.commons.net.ftp.FTPReply;

/**
 * Stand-in for the obfuscated FTP reply helper of the app's bundled FTP library, handed on to
 * Apache commons-net's FTPReply.
 */
public final class q {
	private q() {
	}

	/** isPositiveCompletion */
	public static boolean b(int reply) {
		return FTPReply.isPositiveCompletion(reply);
	}
}

package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FTP test server serves its folder. (The backend stand-in's answers to each request the app
 * sends: ch.dorlevan.nxdroid.core.upload.ServerRequestsTest.)
 */
public class BackendServerTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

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

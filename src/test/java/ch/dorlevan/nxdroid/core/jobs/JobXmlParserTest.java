package ch.dorlevan.nxdroid.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.dorlevan.nxdroid.core.jobs.specs.DataTransferEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.FtpTask;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.JobKind;
import ch.dorlevan.nxdroid.core.jobs.specs.PingTask;
import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.WebBrowsingTask;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TestType;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

/** The job XML the backend hands out becomes a job definition; a broken answer gives none. */
@RunWith(RobolectricTestRunner.class)
public class JobXmlParserTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private BackendServer server;

	@Before public void start() throws Exception {
		server = BackendServer.start(tmp.newFolder("uploads"));
	}

	@After public void stop() {
		server.stop();
	}

	private String jobXml(int id) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.endpoint() + "/jobs/" + id).openConnection();
		c.setRequestProperty("Authorization", "NxRay test");
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test public void stubJobWithFourTasksIsAComplexJobInTaskOrder() throws Exception {
		String e = server.endpoint();
		server.addJob(7, "all", "0 9 * * * ?", BackendServer.httpTask(e + "/download/100", false, 100),
				BackendServer.ftpTask("127.0.0.1", "u", "p", "/", "up.bin", true, 2048),
				BackendServer.pingTask("127.0.0.1", 56), BackendServer.browsingTask(e + "/page"));
		JobDefinition job = new PullJobXmlParser().parse(jobXml(7));

		assertEquals(7, job.id.intValue());
		assertEquals("all", job.name);
		assertEquals("0 9 * * * ?", job.triggerConditions);
		assertEquals(300, job.testTimeout.intValue());
		assertEquals(1, job.cycle.cycles.intValue());
		assertEquals(JobKind.COMPLEX, job.kind);
		assertEquals(TestType.Http, job.testType);
		assertFalse(job.callTasksOnly);

		List<TaskDefinition> tasks = job.cycle.getTasks();
		assertEquals(4, tasks.size());
		DataTransferEvent http = (DataTransferEvent) tasks.get(0);
		assertEquals(e + "/download/100", http.hosts[0]);
		assertEquals(NetDirection.Down, http.direction);
		assertEquals("a download keeps no file size", 0L, http.fileSize);
		assertEquals(1, http.connections);
		assertEquals(700, http.taskId.intValue());
		assertEquals(60, http.timeout.intValue());
		FtpTask ftp = (FtpTask) tasks.get(1);
		assertEquals(NetDirection.Up, ftp.direction);
		assertEquals("an upload keeps its size", 2048L, ftp.fileSize);
		assertEquals("up.bin", ftp.fileName);
		assertTrue(ftp.passive);
		PingTask ping = (PingTask) tasks.get(2);
		assertEquals("127.0.0.1", ping.host);
		assertEquals(56, ping.packetSize);
		assertEquals(e + "/page", ((WebBrowsingTask) tasks.get(3)).url);
		assertEquals(4, tasks.get(3).order.intValue());
	}

	@Test public void singleTaskJobsTakeTheirKindAndAJobWithoutTasksIsEmpty() throws Exception {
		server.addJob(1, "ping", "", BackendServer.pingTask("127.0.0.1", 32));
		server.addJob(2, "none", "");
		assertEquals(JobKind.PING_ONLY, new PullJobXmlParser().parse(jobXml(1)).kind);
		JobDefinition empty = new PullJobXmlParser().parse(jobXml(2));
		assertEquals(JobKind.EMPTY, empty.kind);
		assertEquals(TestType.Unknown, empty.testType);
	}

	@Test public void malformedAnswersGiveNoJob() throws Exception {
		server.addJob(3, "ftp", "", BackendServer.ftpTask("127.0.0.1", "u", "p", "/", "f", false, 1));
		String good = jobXml(3);
		String[] bad = { good.substring(0, good.length() / 2), good.replace("<resource id=\"3\">", "<resource id=\"x\">"),
				good.replace("download", "sideways") };
		for (String xml : bad) {
			try {
				new PullJobXmlParser().parse(xml);
				fail("parsed: " + xml);
			} catch (RuntimeException expected) {
			}
		}
	}
}

package ch.dorlevan.nxdroid.core.settings.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.HeatMapRequest;
import ch.dorlevan.nxdroid.core.types.CallDetails;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.ProfileSettings;
import ch.dorlevan.nxdroid.core.upload.IdPair;
import testsupport.CoreRule;

/** The registration, profile and queue answers of the backend, well-formed and malformed. */
@RunWith(RobolectricTestRunner.class)
public class SettingsParsersTest {

	private static String field(String id, String value) {
		return "<field id=\"" + id + "\"><value>" + value + "</value></field>";
	}

	private static String data(String fields) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><resource>" + fields + "</resource></data>";
	}

	private static final String SETTINGS = data(field("serverGMTTimestamp", "1700000000000") + field("securedMsgInDB", "3")
			+ field("timeZoneOffset", "60") + field("ESHostingWSUrl", "http://127.0.0.1:1/hosting")
			+ field("ESProcessWSUrl", "http://127.0.0.1:1/process") + field("expectedMsgInQueue", "4")
			+ field("userProfileUrl", "http://127.0.0.1:1/profile/i") + field("clientId", "i:u")
			+ field("qoeStatus", "0") + field("qosStatus", "0"));

	private static final String PROFILE = data(field("activeLicense", "false") + field("passiveLicense", "TRUE")
			+ field("TTL", "3600") + field("versionNumber", "9.0.0.0") + field("versionFileURL", "http://127.0.0.1:1/update/app.apk")
			+ field("gpsQuotaEnabled", "") + field("allowHeatMapRequests", "colorCode")
			+ "<fields id=\"jobs\"><resource id=\"5\">" + field("lastUpdate", "17") + field("license", "qos")
			+ field("jobDetailsUrl", "http://127.0.0.1:1/jobs/5") + "</resource><resource id=\"6\">" + field("lastUpdate", "18")
			+ field("license", "passive") + field("jobDetailsUrl", "http://127.0.0.1:1/jobs/6") + "</resource></fields>"
			+ "<fields id=\"operatorWhiteList\"><resource id=\"2\">" + field("operatorDisplayName", "Op") + field("mcc", "222")
			+ field("mnc", "88") + field("operatorFullName", "Operator") + "</resource></fields>");

	private static final String MALFORMED = "<data><resource><field id=\"securedMsgInDB\"><value>3</value></resource>";

	@Rule public CoreRule rule = new CoreRule();

	@Before
	public void createCore() {
		NxCore.create(RuntimeEnvironment.getApplication(), Edition.NxDroidPassive);
	}

	private static void checkSettings(CallDetails d) {
		assertEquals("1700000000000", d.title);
		assertEquals(Integer.valueOf(3), d.count);
		assertEquals(Integer.valueOf(60), d.total);
		assertEquals("http://127.0.0.1:1/hosting", d.description);
		assertEquals("http://127.0.0.1:1/process", d.details);
		assertEquals(Integer.valueOf(4), d.level);
		assertEquals("http://127.0.0.1:1/profile/i", d.tag);
		assertEquals("i:u", d.note);
		assertEquals(Integer.valueOf(0), d.rank);
		assertEquals(Integer.valueOf(0), d.limit);
	}

	private static void checkProfile(ProfileSettings p) {
		assertEquals(Boolean.FALSE, p.activeLicense);
		assertEquals(Boolean.TRUE, p.passiveLicense);
		assertEquals(Integer.valueOf(3600), p.ttl);
		assertEquals("9.0.0.0", p.versionNumber);
		assertEquals("http://127.0.0.1:1/update/app.apk", p.versionFileUrl);
		// an empty value leaves the default
		assertNull(p.gpsQuotaEnabled);
		assertEquals(HeatMapRequest.ColorCode, p.allowHeatMapRequests);
		assertEquals(2, p.jobs.size());
		assertEquals(5, p.jobs.get(0).sessionId);
		assertEquals("17", p.jobs.get(0).sessionName);
		assertEquals(License2.QoS, p.jobs.get(0).trigger);
		assertEquals("http://127.0.0.1:1/jobs/5", p.jobs.get(0).path);
		assertEquals(License2.QoE, p.jobs.get(1).trigger);
		assertEquals(1, p.operatorWhiteList.size());
		assertEquals(Integer.valueOf(2), p.operatorWhiteList.get(0).id);
		assertEquals("Op", p.operatorWhiteList.get(0).name);
		assertEquals("222", p.operatorWhiteList.get(0).host);
		assertEquals("88", p.operatorWhiteList.get(0).filePath);
		assertEquals("Operator", p.operatorWhiteList.get(0).query);
	}

	@Test
	public void pullParserReadsRegistrationAndProfileAndRefusesMalformedAnswers() throws Exception {
		PullSettingsParser parser = new PullSettingsParser();
		checkSettings(parser.parseSettings(SETTINGS));
		checkProfile(parser.parseConfig(PROFILE));
		assertNull(parser.parseSettings(MALFORMED));
		assertNull(parser.parseConfig(MALFORMED));
	}

	@Test
	public void domParserReadsRegistrationAndProfileAndRefusesMalformedAnswers() throws Exception {
		DomSettingsParser parser = new DomSettingsParser();
		checkSettings(parser.parseSettings(SETTINGS));
		checkProfile(parser.parseConfig(PROFILE));
		assertNull(parser.parseSettings(MALFORMED));
		assertNull(parser.parseConfig(MALFORMED));
	}

	@Test
	public void securedMsgParserReadsQueueAnswerAndRefusesMalformedOne() throws Exception {
		SecuredMsgParser parser = new SecuredMsgParser();
		IdPair ids = parser.parseMsgStatus(data(field("securedMsgInDB", "4") + field("expectedMsgIdInQueue", "5")));
		assertEquals(Integer.valueOf(4), ids.mcc);
		assertEquals(Integer.valueOf(5), ids.mnc);
		assertNull(parser.parseMsgStatus(MALFORMED));
	}
}

/*
 * Turns a server XML settings reply into CallDetails or ProfileSettings objects by parsing it into
 * a DOM and reading each value with XPath through the helper on the NxCore singleton. Every value
 * sits under /data/resource as a field element whose id attribute names it and whose value child
 * holds the text. The lists of jobs and allowed operators sit in fields elements whose resource
 * children each carry one entry. Each call builds its own parser and keeps no state between calls,
 * and the two public methods handle errors differently.
 */
package ch.dorlevan.nxdroid.core.settings.xml;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.upload.PartInfo;
import ch.dorlevan.nxdroid.core.upload.ProviderInfo;
import ch.dorlevan.nxdroid.core.persistence.entities.HeatMapRequest;
import ch.dorlevan.nxdroid.core.types.CallDetails;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.ProfileSettings;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DomSettingsParser {

	/**
	 * Taken from the singleton once per instance; supplies the XPath helper and the logger used
	 * below.
	 */
	private NxCore core = NxCore.getInstance();

	/**
	 * Turns off external general entities, external parameter entities and loading of an external
	 * DTD, so parsing reads only the given string. setFeature throws ParserConfigurationException
	 * if the underlying implementation does not support a feature, and each caller handles that in
	 * its own way.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}
	
	/**
	 * Reads ten fields, a mix of strings and ints, into a new CallDetails. A reply that is not
	 * well-formed XML raises SAXException, which is logged and gives a null return. Configuration
	 * and XPath expression errors are rethrown unchecked, and IOException passes to the caller.
	 */
	public CallDetails parseSettings(String prettifiedString) throws IOException {
		CallDetails response;
		
		try {
			response = new CallDetails();
			Document d = newDocumentBuilderFactory()
					.newDocumentBuilder().parse(new InputSource(new StringReader(prettifiedString)));
			
			// Each path selects the text node of the value under the field with that id; what a
			// missing field or non-numeric text turns into is left to the helper's getString and
			// getInt.
			response.title = core.utilities.xPathHelper.getString("/data/resource/field[@id='serverGMTTimestamp']/value/text()", d);
			response.count = core.utilities.xPathHelper.getInt("/data/resource/field[@id='securedMsgInDB']/value/text()", d);
			response.total = core.utilities.xPathHelper.getInt("/data/resource/field[@id='timeZoneOffset']/value/text()", d);
			response.description = core.utilities.xPathHelper.getString("/data/resource/field[@id='ESHostingWSUrl']/value/text()", d);
			response.details = core.utilities.xPathHelper.getString("/data/resource/field[@id='ESProcessWSUrl']/value/text()", d);
			response.level = core.utilities.xPathHelper.getInt("/data/resource/field[@id='expectedMsgInQueue']/value/text()", d);
			response.tag = core.utilities.xPathHelper.getString("/data/resource/field[@id='userProfileUrl']/value/text()", d);
			response.note = core.utilities.xPathHelper.getString("/data/resource/field[@id='clientId']/value/text()", d);
			response.rank = core.utilities.xPathHelper.getInt("/data/resource/field[@id='qoeStatus']/value/text()", d);
			response.limit = core.utilities.xPathHelper.getInt("/data/resource/field[@id='qosStatus']/value/text()", d);
		} catch (SAXException e) {
			core.config.logger.log(e.toString());
			return null;
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}

		return response;
	}

	/**
	 * Same DOM approach as parseSettings, with the two nested lists added. Unlike parseSettings,
	 * all three checked parse errors are logged and give null, so a caller cannot tell them apart.
	 */
	public ProfileSettings parseConfig(String prettifiedString) throws IOException {
		try {
			ProfileSettings response = new ProfileSettings();
			Document d = newDocumentBuilderFactory()
					.newDocumentBuilder().parse(new InputSource(new StringReader(prettifiedString)));

			// Boolean.valueOf gives true only for the text "true" in any letter case; anything
			// else, including null, gives false.
			response.activeLicense = Boolean.valueOf(core.utilities.xPathHelper.getString("/data/resource/field[@id='activeLicense']/value/text()", d));
			response.activeLayer3Pcap = Boolean.valueOf(core.utilities.xPathHelper.getString("/data/resource/field[@id='activeLayer3Pcap']/value/text()", d));
			response.activeIpPcap = Boolean.valueOf(core.utilities.xPathHelper.getString("/data/resource/field[@id='activeIpPcap']/value/text()", d));
			response.passiveLicense = Boolean.valueOf(core.utilities.xPathHelper.getString("/data/resource/field[@id='passiveLicense']/value/text()", d));

			response.versionFileUrl = core.utilities.xPathHelper.getString("/data/resource/field[@id=\'versionFileURL\']/value/text()", d);
			response.versionNumber = core.utilities.xPathHelper.getString("/data/resource/field[@id=\'versionNumber\']/value/text()", d);
			response.ttl = core.utilities.xPathHelper.getInt("/data/resource/field[@id='TTL']/value/text()", d);
			response.activityRadioUploadThreshold = core.utilities.xPathHelper.getInt("/data/resource/field[@id='activityRadioUploadThreshold']/value/text()", d);
			response.activityRadioDownloadThreshold = core.utilities.xPathHelper.getInt("/data/resource/field[@id='activityRadioDownloadThreshold']/value/text()", d);
			response.activityIpUploadThreshold = core.utilities.xPathHelper.getInt("/data/resource/field[@id='activityIpUploadThreshold']/value/text()", d);
			response.activityIpDownloadThreshold = core.utilities.xPathHelper.getInt("/data/resource/field[@id='activityIpDownloadThreshold']/value/text()", d);
			response.automaticUpdate = Boolean.valueOf(core.utilities.xPathHelper.getString("/data/resource/field[@id=\'automaticUpdate\']/value/text()", d));
			response.operatorWhiteListEnabled = Boolean.valueOf(core.utilities.xPathHelper.getString("/data/resource/field[@id=\'operatorWhiteListEnabled\']/value/text()", d));

			// The lists are always created here, so a reply without jobs or operatorWhiteList
			// yields empty lists rather than null.
			response.jobs = new LinkedList<PartInfo>();
			NodeList nl = core.utilities.xPathHelper.getNodeList("/data/resource/fields[@id=\'jobs\']/resource", d);
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				// Each resource is detached from the document before its fields are read; the
				// relative paths below, such as @id and field[...], are then evaluated with that
				// node as context.
				node.getParentNode().removeChild(node);

				PartInfo option = new PartInfo();
				// Example: a resource with id="7" gives sessionId 7, and its license text is
				// mapped through License2.fromString into trigger.
				option.sessionId = core.utilities.xPathHelper.getInt("@id", node);
				option.sessionName = core.utilities.xPathHelper.getString("field[@id='lastUpdate']/value/text()", node);
				option.trigger = License2.fromString(core.utilities.xPathHelper.getString(
						"field[@id='license']/value/text()", node));
				option.path = core.utilities.xPathHelper.getString("field[@id='jobDetailsUrl']/value/text()", node);
				response.jobs.add(option);
			}

			response.operatorWhiteList = new LinkedList<ProviderInfo>();
			NodeList operatorNodes = core.utilities.xPathHelper.getNodeList("/data/resource/fields[@id=\'operatorWhiteList\']/resource", d);
			for (int i = 0; i < operatorNodes.getLength(); i++) {
				Node node = operatorNodes.item(i);
				node.getParentNode().removeChild(node);

				ProviderInfo option = new ProviderInfo();
				option.id = core.utilities.xPathHelper.getInt("@id", node);
				option.name = core.utilities.xPathHelper.getString("field[@id='operatorDisplayName']/value/text()", node);
				// The mcc, mnc and operatorFullName values are stored in host, filePath and query,
				// as the ProviderInfo fields stand.
				option.host = core.utilities.xPathHelper.getString("field[@id='mcc']/value/text()", node);
				option.filePath = core.utilities.xPathHelper.getString("field[@id='mnc']/value/text()", node);
				option.query = core.utilities.xPathHelper.getString("field[@id='operatorFullName']/value/text()", node);
				response.operatorWhiteList.add(option);
			}

			String gpsQuota = core.utilities.xPathHelper.getString("/data/resource/field[@id='gpsQuotaEnabled']/value/text()", d);
			// Only a non-empty value overwrites gpsQuotaEnabled; an absent or empty field leaves
			// what the ProfileSettings constructor set, whereas the flags read above become false.
			if(gpsQuota != null && gpsQuota.length() > 0) {
				response.gpsQuotaEnabled = Boolean.valueOf(gpsQuota);
			}
			response.gpsHourQuota = core.utilities.xPathHelper.getInt("/data/resource/field[@id='gpsHourQuota']/value/text()", d);
			response.gpsDayQuota = core.utilities.xPathHelper.getInt("/data/resource/field[@id='gpsDayQuota']/value/text()", d);
			response.gpsLowBatteryValue = core.utilities.xPathHelper.getInt("/data/resource/field[@id='gpsLowBatteryValue']/value/text()", d);
			response.allowHeatMapRequests = HeatMapRequest.fromString(core.utilities.xPathHelper.getString("/data/resource/field[@id='allowHeatMapRequests']/value/text()", d));

			return response;
		} catch (SAXException e) {
			core.config.logger.log(e.toString());
		} catch (ParserConfigurationException e) {
			core.config.logger.log(e.toString());
		} catch (XPathExpressionException e) {
			core.config.logger.log(e.toString());
		}
		return null;
	}

}

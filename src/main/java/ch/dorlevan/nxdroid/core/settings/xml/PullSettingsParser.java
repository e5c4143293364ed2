/*
 * Reimplements both settings parsers as one forward pass with an XmlPullParser, so no DOM tree is
 * built. Position is tracked by element name and depth. With data at depth 1 and resource at 2,
 * top-level field elements are at depth 3 and their value children at 4, while inside a fields
 * list each resource is at depth 4 and its fields at 5. When parseConfig reaches a fields list it
 * hands the same parser to parseJobs or parseOperatorWhiteList, which leave it on that list's
 * closing tag so the outer loop can resume.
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
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PullSettingsParser extends DomSettingsParser {

	/**
	 * A separate field from the superclass one of the same name, which is private there; both come
	 * from the singleton.
	 */
	private NxCore core = NxCore.getInstance();
	
	/**
	 * Must be called with the parser on the opening fields tag. It builds one ProviderInfo per
	 * resource at depth 4, fills it from the depth-5 fields, and adds it to the list when that
	 * resource closes. It returns on the closing fields tag at depth 3, or at end of document if
	 * that tag never comes.
	 */
	private static List parseOperatorWhiteList(XmlPullParser parser) throws IOException, XmlPullParserException {
		List operators = new LinkedList();
		ProviderInfo operator = null;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("resource") && parser.getDepth() == 4) {
					operator = new ProviderInfo();
					// getAttributeValue(0) reads the first attribute, so the id must come first on
					// the element; a non-numeric id makes Integer.parseInt throw
					// NumberFormatException, which no method here catches.
					operator.id = Integer.parseInt(parser.getAttributeValue(0));
				}
				if(parser.getName().equals("field") && parser.getDepth() == 5) {
					if (parser.getAttributeValue(0).equals("operatorDisplayName")) {
						parser.nextTag();
						operator.name = readText(parser);
					} else if (parser.getAttributeValue(0).equals("mcc")) {
						parser.nextTag();
						operator.host = readText(parser);
					} else if (parser.getAttributeValue(0).equals("mnc")) {
						parser.nextTag();
						operator.filePath = readText(parser);
					} else if (parser.getAttributeValue(0).equals("operatorFullName")) {
						parser.nextTag();
						operator.query = readText(parser);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("resource") && parser.getDepth() == 4) {
					if(operator != null) {
						operators.add(operator);
						// Cleared after adding so the next resource starts from a fresh object.
						operator = null;
					}
				} else if(parser.getName().equals("fields") && parser.getDepth() == 3) {
						// Returning here leaves the parser on the closing fields tag, and the
						// caller's next() moves past it.
						return operators;
				}
			}
			eventType = parser.next();
		}

		return operators;
	}
	
	/**
	 * Same walk as parseOperatorWhiteList, but builds PartInfo entries from the lastUpdate,
	 * license and jobDetailsUrl fields.
	 */
	private static List parseJobs(XmlPullParser parser) throws IOException, XmlPullParserException {
		List items = new LinkedList();
		PartInfo item = null;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("resource") && parser.getDepth() == 4) {
					item = new PartInfo();
					item.sessionId = Integer.parseInt(parser.getAttributeValue(0));
				}
				if(parser.getName().equals("field") && parser.getDepth() == 5) {
					if (parser.getAttributeValue(0).equals("lastUpdate")) {
						parser.nextTag();
						item.sessionName = readText(parser);
					} else if (parser.getAttributeValue(0).equals("license")) {
						parser.nextTag();
						item.trigger = License2.fromString(readText(parser));
					} else if (parser.getAttributeValue(0).equals("jobDetailsUrl")) {
						parser.nextTag();
						item.path = readText(parser);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if(parser.getName().equals("resource") && parser.getDepth() == 4) {
					if(item != null) {
						items.add(item);
						item = null;
					}
				} else if (parser.getName().equals("fields") && parser.getDepth() == 3) {
						return items;
				}
			}
			eventType = parser.next();
		}

		return items;
	}

	/**
	 * Expects the parser on a value start tag, as left by the caller's nextTag. nextText returns
	 * the element's text and leaves the parser on its end tag, so the extra nextTag runs only if
	 * it did not. On any other tag, for example the field's own end tag when the field is empty,
	 * the result is null and the parser does not move.
	 */
	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		// read the text content within a tag
		String result = null;
		if (parser.getName().equals("value")) {
			result = parser.nextText();
			if (parser.getEventType() != XmlPullParser.END_TAG) {
				parser.nextTag();
			}
		}
		return result;
	}

	/**
	 * Overrides the DOM version with the same id-to-field mapping. Only XmlPullParserException is
	 * caught, logged and turned into null. A missing or non-numeric value for one of the int
	 * fields makes Integer.parseInt throw NumberFormatException out of this method, and ids absent
	 * from the reply keep what the CallDetails constructor set.
	 */
	@Override
	public final CallDetails parseSettings(String xmlResponse) throws IOException {
		CallDetails response;
		try {
			response = new CallDetails();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xmlResponse));

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Only top-level fields count here: depth 3 is data, then resource, then
					// field.
					if (parser.getName().equals("field") && parser.getDepth() == 3) {
						if (parser.getAttributeValue(0).equals("serverGMTTimestamp")) {
							// Example: for a field with id securedMsgInDB holding value 12,
							// nextTag moves onto the value start tag, readText returns "12", and
							// count becomes 12; the loop's next() then reaches the field's end
							// tag.
							parser.nextTag();
							response.title = readText(parser);
						} else if (parser.getAttributeValue(0).equals("securedMsgInDB")) {
							parser.nextTag();
							response.count = Integer.parseInt(readText(parser));
						} else if (parser.getAttributeValue(0).equals("timeZoneOffset")) {
							parser.nextTag();
							response.total = Integer.parseInt(readText(parser));
						} else if (parser.getAttributeValue(0).equals("ESHostingWSUrl")) {
							parser.nextTag();
							response.description = readText(parser);
						} else if (parser.getAttributeValue(0).equals("ESProcessWSUrl")) {
							parser.nextTag();
							response.details = readText(parser);
						} else if (parser.getAttributeValue(0).equals("expectedMsgInQueue")) {
							parser.nextTag();
							response.level = Integer.parseInt(readText(parser));
						} else if (parser.getAttributeValue(0).equals("userProfileUrl")) {
							parser.nextTag();
							response.tag = readText(parser);
						} else if (parser.getAttributeValue(0).equals("clientId")) {
							parser.nextTag();
							response.note = readText(parser);
						} else if (parser.getAttributeValue(0).equals("qoeStatus")) {
							parser.nextTag();
							response.rank = Integer.parseInt(readText(parser));
						} else if (parser.getAttributeValue(0).equals("qosStatus")) {
							parser.nextTag();
							response.limit = Integer.parseInt(readText(parser));
						}
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			core.config.logger.log(e.toString());
			return null;
		}

		return response;

	}

	/**
	 * Handles the same ids as the DOM version plus idUserProfile and the two batteryDrainage
	 * values, in any order. jobs and operatorWhiteList are set only when their fields element
	 * appears, so otherwise they stay as constructed, unlike the DOM version, which always creates
	 * them. Errors are handled as in parseSettings above.
	 */
	@Override
	public final ProfileSettings parseConfig(String xmlResponse) throws IOException {
		ProfileSettings response;
		try {
			response = new ProfileSettings();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xmlResponse));

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if(parser.getName().equals("field") && parser.getDepth() == 3) {
						if (parser.getAttributeValue(0).equals("activeLicense")) {
							parser.nextTag();
							response.activeLicense = Boolean.valueOf(readText(parser));
						} else if (parser.getAttributeValue(0).equals("activeLayer3Pcap")) {
							parser.nextTag();
							response.activeLayer3Pcap = Boolean.valueOf(readText(parser));
						} else if (parser.getAttributeValue(0).equals("activeIpPcap")) {
							parser.nextTag();
							response.activeIpPcap = Boolean.valueOf(readText(parser));
						} else if (parser.getAttributeValue(0).equals("passiveLicense")) {
							parser.nextTag();
							response.passiveLicense = Boolean.valueOf(readText(parser));
						} else if (parser.getAttributeValue(0).equals("TTL")) {
							parser.nextTag();
							response.ttl = Integer.parseInt(readText(parser));
						} else if (parser.getAttributeValue(0).equals("activityRadioUploadThreshold")) {
							parser.nextTag();
							response.activityRadioUploadThreshold = Integer.parseInt(readText(parser));
						} else if (parser.getAttributeValue(0).equals("activityRadioDownloadThreshold")) {
							parser.nextTag();
							response.activityRadioDownloadThreshold = Integer.parseInt(readText(parser));
						} else if (parser.getAttributeValue(0).equals("activityIpDownloadThreshold")) {
							parser.nextTag();
							response.activityIpDownloadThreshold = Integer.parseInt(readText(parser));
						} else if (parser.getAttributeValue(0).equals("activityIpUploadThreshold")) {
							parser.nextTag();
							response.activityIpUploadThreshold = Integer.parseInt(readText(parser));
						} else if (parser.getAttributeValue(0).equals("automaticUpdate")) {
							parser.nextTag();
							response.automaticUpdate = Boolean.valueOf(readText(parser));
						} else if (parser.getAttributeValue(0).equals("versionFileURL")) {
							parser.nextTag();
							response.versionFileUrl = readText(parser);
						} else if (parser.getAttributeValue(0).equals("versionNumber")) {
							parser.nextTag();
							response.versionNumber = readText(parser);
						} else if (parser.getAttributeValue(0).equals("gpsQuotaEnabled")) {
							parser.nextTag();
							String gpsQuotaEnabled = readText(parser);
							// gpsQuotaEnabled is written only for non-empty text, while the gps
							// and battery ints below are guarded only against null, so an empty
							// value still reaches Integer.parseInt and throws.
							if(gpsQuotaEnabled != null && gpsQuotaEnabled.length() > 0) {
								response.gpsQuotaEnabled = Boolean.valueOf(gpsQuotaEnabled);
							}
						} else if (parser.getAttributeValue(0).equals("gpsHourQuota")) {
							parser.nextTag();
							String gpsHourQuota = readText(parser);
							if(gpsHourQuota != null) {
								response.gpsHourQuota = Integer.parseInt(gpsHourQuota);
							}
						} else if (parser.getAttributeValue(0).equals("gpsDayQuota")) {
							parser.nextTag();
							String gpsDayQuota = readText(parser);
							if(gpsDayQuota != null) {
								response.gpsDayQuota = Integer.parseInt(gpsDayQuota);
							}
						} else if (parser.getAttributeValue(0).equals("gpsLowBatteryValue")) {
							parser.nextTag();
							String gpsLowBatteryValue = readText(parser);
							if(gpsLowBatteryValue != null) {
								response.gpsLowBatteryValue = Integer.parseInt(gpsLowBatteryValue);
							}
						} else if (parser.getAttributeValue(0).equals("operatorWhiteListEnabled")) {
							parser.nextTag();
							response.operatorWhiteListEnabled = Boolean.valueOf(readText(parser));
						} else if (parser.getAttributeValue(0).equals("allowHeatMapRequests")) {
							parser.nextTag();
							response.allowHeatMapRequests = HeatMapRequest.fromString(readText(parser));
						} else if (parser.getAttributeValue(0).equals("idUserProfile")) {
							parser.nextTag();
							response.idUserProfile = Integer.parseInt(readText(parser));
						} else if (parser.getAttributeValue(0).equals("batteryDrainageEventPercentage")) {
							parser.nextTag();
							String valueS = readText(parser);
							if(valueS != null) {
								response.batteryDrainageEventPercentage = Integer.parseInt(valueS);
							}
						} else if (parser.getAttributeValue(0).equals("batteryDrainageEventPeriod")) {
							parser.nextTag();
							String valueS = readText(parser);
							if(valueS != null) {
								response.batteryDrainageEventPeriod = Integer.parseInt(valueS);
							}
						}
					} else if(parser.getName().equals("fields") && parser.getDepth() == 3) {
						if (parser.getAttributeValue(0).equals("jobs")) {
							response.jobs = parseJobs(parser);
						} else if (parser.getAttributeValue(0).equals("operatorWhiteList")) {
							response.operatorWhiteList = parseOperatorWhiteList(parser);
						}
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			core.config.logger.log(e.toString());
			return null;
		}

		return response;
	}

}

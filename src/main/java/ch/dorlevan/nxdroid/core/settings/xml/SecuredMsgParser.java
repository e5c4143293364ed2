/*
 * Reads two integers from a server XML reply about secured messages. The DOM is built with the
 * same external-entity restrictions as DomSettingsParser, and the values of securedMsgInDB and
 * expectedMsgIdInQueue go into the mcc and mnc fields of a new IdPair. Malformed XML is logged and
 * gives null; configuration and XPath expression errors are rethrown unchecked.
 */
package ch.dorlevan.nxdroid.core.settings.xml;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.upload.IdPair;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class SecuredMsgParser {

	private NxCore core = NxCore.getInstance();

	/**
	 * Same settings as the factory in DomSettingsParser: external entities and external DTD
	 * loading are off.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}
	
	public final IdPair parseMsgStatus(String prettifiedString) throws IOException {
		IdPair response;

		try {
			response = new IdPair();

			Document d = newDocumentBuilderFactory().newDocumentBuilder()
					.parse(new InputSource(new StringReader(prettifiedString)));

			// Both paths point at the value text of a field directly under /data/resource;
			// conversion of missing or non-numeric text is left to the helper's getInt.
			response.mcc = core.utilities.xPathHelper.getInt("/data/resource/field[@id='securedMsgInDB']/value/text()", d);
			response.mnc = core.utilities.xPathHelper.getInt("/data/resource/field[@id='expectedMsgIdInQueue']/value/text()", d);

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

}

package ch.dorlevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class XPathHelperTest {

	private final XPathHelper xpath = new XPathHelper();

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void getIntParsesTheValueAndGivesNullWhenAbsent() throws Exception {
		Document d = parse("<data><ttl>42</ttl></data>");
		assertEquals(Integer.valueOf(42), xpath.getInt("/data/ttl/text()", d));
		assertNull(xpath.getInt("/data/missing/text()", d));
	}

	@Test
	public void getStringGivesTheFirstMatch() throws Exception {
		assertEquals("a", xpath.getString("/data/v/text()", parse("<data><v>a</v><v>b</v></data>")));
	}

	@Test
	public void getNodeListIsEmptyWhenNothingMatches() throws Exception {
		Document d = parse("<data><job/><job/></data>");
		assertEquals(2, xpath.getNodeList("/data/job", d).getLength());
		assertEquals(0, xpath.getNodeList("/data/none", d).getLength());
	}
}

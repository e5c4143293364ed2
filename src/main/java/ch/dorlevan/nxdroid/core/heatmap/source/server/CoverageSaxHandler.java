package ch.dorlevan.nxdroid.core.heatmap.source.server;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XML heat map answer of the server. Each resource element is one row, and each of its
 * fields gives the value of the column named by its id (for example
 * {@code <field id="sec3G"><value>12</value></field>}). Every row is handed to the
 * CoverageXmlHandler when its resource ends; empty values and empty resources are left out.
 */
final class CoverageSaxHandler extends DefaultHandler
{
	private final CoverageXmlHandler rows;
	private HashMap<String, String> row;
	private String column;
	private StringBuilder text;

	CoverageSaxHandler(CoverageXmlHandler rows)
	{
		this.rows = rows;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String name = (localName != null && localName.length() > 0) ? localName : qName;
		if (name.equals("resource")) {
			row = new HashMap<String, String>();
		} else if (name.equals("field")) {
			column = attributes.getValue("id");
		} else if (name.equals("value")) {
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		String name = (localName != null && localName.length() > 0) ? localName : qName;
		if (name.equals("value")) {
			String value = text.toString().trim();
			if (row != null && column != null && value.length() > 0) {
				row.put(column, value);
			}
			text = null;
		} else if (name.equals("resource") && row != null && !row.isEmpty()) {
			try {
				rows.addRow(row);
			} catch (Exception e) {
				throw new SAXException(e);
			}
			row = null;
		}
	}
}

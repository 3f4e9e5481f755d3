package org.mivenia.xspeed.logic.imc;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * What the gateway asks the user to fix before the device is let in. The engine hands them over
 * as XML: a list of instruction elements, each with a title, a description, an optional header
 * and a list of items.
 */
public class RemediationInstruction {
	private String mTitle;
	private String mDescription;
	private String mHeader;
	private final List<String> mItems = new ArrayList<String>();

	/** the instructions in the XML, none if it cannot be read */
	public static List<RemediationInstruction> fromXml(String xml) {
		List<RemediationInstruction> instructions = new ArrayList<RemediationInstruction>();
		RemediationInstruction current = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if ("instruction".equals(tag)) {
					current = new RemediationInstruction();
					instructions.add(current);
				} else if (current != null && "title".equals(tag)) {
					current.mTitle = parser.nextText();
				} else if (current != null && "description".equals(tag)) {
					current.mDescription = parser.nextText();
				} else if (current != null && "header".equals(tag)) {
					current.mHeader = parser.nextText();
				} else if (current != null && "item".equals(tag)) {
					current.mItems.add(parser.nextText());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instructions;
	}
}

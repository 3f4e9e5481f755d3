/*
 * The typed setters turn Integer and Boolean values into text and feed one string map, which
 * serialize walks.
 */
package org.mivenia.xspeed.logic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the settings for one connection and serializes them into the text the engine reads:
 * one "name=value" line per setting, in the order set. A null value is left out, so the engine
 * takes its default.
 */
public class SettingsWriter {
	/**
	 * Insertion-ordered, so output order follows the first time each name was set.
	 */
	private final Map<String, String> mSettings = new LinkedHashMap<String, String>();

	public void setValue(String name, String value) {
		// Setting a name again replaces its value but keeps its first position: a=1, b=2, then a=3
		// serializes as "a=3" then "b=2", each line ending in a newline.
		mSettings.put(name, value);
	}

	public void setValue(String name, Integer value) {
		setValue(name, value == null ? null : value.toString());
	}

	public void setValue(String name, Boolean value) {
		// True becomes 1 and false becomes 0.
		setValue(name, value == null ? null : (value ? "1" : "0"));
	}

	public String serialize() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : mSettings.entrySet()) {
			if (entry.getValue() != null) {
				builder.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
			}
		}
		return builder.toString();
	}
}

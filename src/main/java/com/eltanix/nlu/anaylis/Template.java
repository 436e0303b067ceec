/*
 * Compiles one template line into a whole-text regular expression and turns a match into a slot
 * map. Given "从{a}导航到{b}", the expression is "从(.+?)导航到(.+?)", and "从西单导航到天安门" gives a=西单, b=天安门
 * plus focus.
 */
package com.eltanix.nlu.anaylis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One template line: focus, a regular expression over the whole text in which {slot} captures
 * (.+?) under that slot's name, and fixed key=value slots.
 */
public class Template {
	private static final Pattern SLOT = Pattern.compile("\\{(\\w+)\\}");
	private String focus;
	private Pattern pattern;
	private List<String> slotNames = new ArrayList<>();
	private Map<String, String> fixed = new HashMap<>();

	public Template(String[] fields) {
		focus = fields[1];
		Matcher m = SLOT.matcher(fields[2]);
		StringBuffer regex = new StringBuffer();
		while (m.find()) {
			slotNames.add(m.group(1));
			m.appendReplacement(regex, "(.+?)");
		}
		m.appendTail(regex);
		pattern = Pattern.compile(regex.toString());
		for (int i = 3; i < fields.length; i++) {
			int eq = fields[i].indexOf('=');
			// A fixed field without '=' makes substring throw here, and Templates catches that as
			// a failed read.
			fixed.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
		}
	}

	public Map<String, String> match(String text) {
		Matcher m = pattern.matcher(text);
		if (!m.matches())
			return null;
		// Fixed slots go in first, so focus and the captured slots overwrite a fixed key of the
		// same name.
		Map<String, String> result = new HashMap<>(fixed);
		result.put("focus", focus);
		for (int i = 0; i < slotNames.size(); i++) {
			result.put(slotNames.get(i), m.group(i + 1));
		}
		return result;
	}
}

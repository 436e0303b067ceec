/*
 * Reads the templates file once, in the constructor, into one list per scene, kept in file order.
 * getTemplates then returns a scene's list, or null for a scene the file never names. Any read or
 * parse error stops reading and is logged, which leaves isReadAnalysisOk false and keeps the lines
 * read before the error.
 */
package com.eltanix.nlu.anaylis;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The NLU templates file, plain UTF-8 text: a "version&lt;TAB&gt;V" line, then one template a line,
 * "scene&lt;TAB&gt;focus&lt;TAB&gt;pattern[&lt;TAB&gt;key=value ...]"; '#' lines are ignored.
 */
public class Templates {
	private static final String TAG = "Templates_Hybrid";
	public boolean isReadAnalysisOk = false;
	private String version = "";
	private Map<String, List<Template>> scenes = new HashMap<>();

	public Templates(String path) {
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				// A version or template line without a tab has one field, so fields[1] throws and
				// reading stops as described above.
				String[] fields = line.split("\t");
				if (fields[0].equals("version")) {
					version = fields[1];
					continue;
				}
				List<Template> list = scenes.get(fields[0]);
				if (list == null) {
					list = new ArrayList<>();
					scenes.put(fields[0], list);
				}
				list.add(new Template(fields));
			}
			isReadAnalysisOk = true;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "read templates failed: " + path + " " + e);
		}
	}

	public String getVersion() {
		return version;
	}

	public List<Template> getTemplates(String sceneID) {
		return scenes.get(sceneID);
	}
}

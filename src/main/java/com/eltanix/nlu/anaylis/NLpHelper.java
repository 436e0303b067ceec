package com.eltanix.nlu.anaylis;

import java.util.Map;
import java.util.UUID;

/**
 * The template NLU as HybridSR and FuseResult use it: templates from resDir/analysis/templates.bin.
 */
public class NLpHelper {
	private Analyzer analyzer;

	public NLpHelper(String resDir) {
		Analyzer.analysisPath = resDir;
		analyzer = new Analyzer();
	}

	public Map<String, String> handle(String text, String sceneId) {
		return analyzer.analyze(text, UUID.randomUUID().toString(), sceneId);
	}
}

package com.eltanix.nlu.anaylis;

import com.hankcs.algorithm.AhoCorasickDoubleArrayTrie;

import java.util.List;
import java.util.TreeMap;

/**
 * Dictionaries of the template NLU.
 */
public class Dicts {
	private static final String CITIES = "北京,上海,天津,重庆,石家庄,兰州,昆明,成都,长春,沈阳,西宁,西安,郑州,济南,"
			+ "太原,合肥,武汉,长沙,南京,贵阳,杭州,南昌,广州,福州,台北,海口,呼和浩特,银川,乌鲁木齐,拉萨,南宁,哈尔滨,"
			+ "深圳,苏州,青岛,大连,厦门,宁波,香港,澳门";
	private static AhoCorasickDoubleArrayTrie<String> weatherCities;

	/** The cities the weather focus knows, built once. */
	public static synchronized AhoCorasickDoubleArrayTrie<String> getWeatherCities() {
		if (weatherCities == null) {
			TreeMap<String, String> map = new TreeMap<>();
			for (String city : CITIES.split(",")) {
				map.put(city, city);
			}
			weatherCities = new AhoCorasickDoubleArrayTrie<>();
			weatherCities.build(map);
		}
		return weatherCities;
	}

	/** The value of the longest hit, the earliest one on a tie. */
	public static String uniqueMatch(List<AhoCorasickDoubleArrayTrie.Hit<String>> hits) {
		AhoCorasickDoubleArrayTrie.Hit<String> best = null;
		for (AhoCorasickDoubleArrayTrie.Hit<String> hit : hits) {
			int length = hit.end - hit.begin;
			if (best == null || length > best.end - best.begin
					|| (length == best.end - best.begin && hit.begin < best.begin))
				best = hit;
		}
		return best == null ? null : best.value;
	}
}

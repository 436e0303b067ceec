package com.eltanix.nlu.anaylis;

/**
 * Chinese numerals to Arabic ones.
 */
public class ChineseFingureUtils {
	private static final String DIGITS = "零〇一幺二两三四五六七八九";
	private static final String VALUES = "0011223456789";

	/** Non-empty and made only of Chinese digit characters. */
	public static boolean isChineseDigits(String s) {
		if (s == null || s.isEmpty())
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (DIGITS.indexOf(s.charAt(i)) < 0)
				return false;
		}
		return true;
	}

	/** Each Chinese digit to its Arabic digit, e.g. 幺三八 gives 138. */
	public static String sequenceToNum(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			int k = DIGITS.indexOf(s.charAt(i));
			sb.append(k < 0 ? s.charAt(i) : VALUES.charAt(k));
		}
		return sb.toString();
	}

	/** ASCII digits with at most one '.' that is neither first nor last. */
	public static boolean isNum(String s) {
		return s != null && s.matches("\\d+(\\.\\d+)?");
	}

	/** A numeral with 十, 百 and 千 to an integer: 二十六 gives 26, 一百零八 108; "" when it is none. */
	public static String figureToNum(String s) {
		if (s == null || s.isEmpty())
			return "";
		int total = 0;
		int digit = -1;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int k = DIGITS.indexOf(c);
			int unit = c == '十' ? 10 : c == '百' ? 100 : c == '千' ? 1000 : 0;
			if (k >= 0) {
				if (digit > 0)
					return "";
				digit = VALUES.charAt(k) - '0';
			} else if (unit > 0) {
				total += (digit < 0 ? 1 : digit) * unit;
				digit = -1;
			} else {
				return "";
			}
		}
		return String.valueOf(total + Math.max(digit, 0));
	}

	/** A frequency such as 九十七点五 (97.5) or 一零三点七 (103.7); "" when it is none. */
	public static String radioFigureToNum(String s) {
		if (s == null)
			return "";
		int dot = s.indexOf('点');
		String whole = dot < 0 ? s : s.substring(0, dot);
		String integer = isChineseDigits(whole) ? sequenceToNum(whole) : figureToNum(whole);
		if (integer.isEmpty())
			return "";
		if (dot < 0)
			return integer;
		String fraction = s.substring(dot + 1);
		return isChineseDigits(fraction) ? integer + "." + sequenceToNum(fraction) : "";
	}
}

package com.eltanix.nlu.utils;

/**
 * Song titles and singers the template NLU looks for in music requests. Each first part ends
 * with a comma, since the parts are joined before splitting.
 */
public class SingerAndMusic {
	public static String musicNameString1 = "青花瓷,稻香,七里香,东风破,月亮代表我的心,";
	public static String musicNameString2 = "后来,童话,小幸运,演员,十年,甜蜜蜜";
	public static String singersName1 = "周杰伦,刘若英,光良,邓丽君,";
	public static String singersName2 = "田馥甄,薛之谦,陈奕迅,王菲,张学友";
}

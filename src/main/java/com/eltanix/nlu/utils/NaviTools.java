package com.eltanix.nlu.utils;

public class NaviTools {
	/**
	 * The name element of an address slot; "" for a null or empty address.
	 */
	public static String getDetailAddress(String address) {
		if (address == null || address.isEmpty())
			return "";
		return "      <name>" + address + "</name>";
	}
}

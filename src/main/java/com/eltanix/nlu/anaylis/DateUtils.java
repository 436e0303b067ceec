package com.eltanix.nlu.anaylis;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateUtils {
	private static final List<String> DAYS = Arrays.asList("前天", "昨天", "今天", "明天", "后天", "大后天");

	/** 前天 … 大后天 to yyyy-MM-dd counted from today; any other text comes back as given. */
	public static String convertDate(String date) {
		int offset = DAYS.indexOf(date);
		if (offset < 0)
			return date;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, offset - 2);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}
}

/*
 * Builds one XML document from the key/value map produced by language parsing. mapToXml resets the
 * static fragment fields and fills rawtext, focus and dt. makeXMLByFocus then picks a branch by
 * the exact focus string, which overwrites operation and slots, sometimes through a parse helper.
 * finishXML joins every fragment in a fixed order. All fragments are static fields, so one call's
 * values stay in them until the next call overwrites them, and some branches add a phone key to
 * the caller's map.
 */
package com.eltanix.nlu.utils;

import android.util.Log;

import com.eltanix.nlu.anaylis.ChineseFingureUtils;

import java.util.Map;

/**
 * 将NLP结果的Map转换为pachira语义格式的XML。
 **/

public class Map2XML {

	private static final String TAG = "Map2XML_HiSpeech";
	/**
	 * Fixed wrapper text that finishXML writes around every result, whatever the focus.
	 */
	private static final String prolog = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
	private static final String root_start = "<eltanix>\n";
	private static final String root_end = "</eltanix>\n";

	// XML的模板片段
	private static String rawtext = "<rawtext>  </rawtext>";
	/**
	 * These initial values never reach the output, because mapToXml assigns each of these fields
	 * on every call; only version and status keep constant text.
	 */
	private static String focus = "<focus>  </focus>";
	private static String operation = "<operation>  </operation>";
	private static String slots = "<slots>  </slots>";
	private static String message = "<message> ok </message>";
	private static final String version = "<version> 0.1 </version>";
	private static final String status = "<status> 0 </status>";
	private static String dt = "<dt> 0 </dt>";

	// 音乐有用
	private static String singer = null;
	/**
	 * Shared across calls and reassigned only in the MUSIC singer/song fallback.
	 */
	private static String song = null;

	// 电话有用
	private static String name = null;
	/**
	 * Written only by the PHONE branch; the MESSAGE branch uses locals with the same names
	 * instead.
	 */
	private static String phone = null;

	/**
	 * 请注意，这个函数一次只能处理一个命令，不能顾及多命令，这里有漏洞。 因为只有一对XML输出。
	 */
	public static String mapToXml(Map<String, String> aMap) {
		Log.d(TAG, "map= " + aMap);
		// The defaults are restored first, so any branch that leaves a fragment untouched emits
		// these; message stays error unless a non-empty focus is found.
		rawtext = "<rawtext>  </rawtext>";
		focus = "<focus>  </focus>";
		operation = "<operation>  </operation>\n";
		slots = "<slots>  </slots>\n";
		message = "<message> error </message>";
		// With a null map or no decoderType key, concatenation writes the text null, giving
		// <dt>null</dt>.
		dt = "<dt>" + (aMap == null ? null : aMap.get("decoderType")) + "</dt>";
		StringBuilder stringBuilder = new StringBuilder();
		if (aMap == null)
			return finishXML(stringBuilder);

		// 1. 先处理rawtext
		String raw = aMap.get("rawtext");
		if (raw != null) {
			// Uppercase markers are removed before lowercasing and the lowercase _starts_ style
			// markers after it, so M_Hello_M becomes hello. A missing rawtext still prints as the
			// word null.
			raw = raw.replace("M_", "").replace("_M", "").replace("S_", "")
					.replace("_S", "").replace("N_", "").replace("_N", "")
					.replace("A_", "").replace("_A", "").toLowerCase()
					.replace("_starts_", "").replace("_ends_", "")
					.replace("_startm_", "").replace("_endm_", "")
					.replace("_starta_", "").replace("_enda_", "");
		}
		rawtext = "<rawtext> " + raw + " </rawtext>";

		// 2. 拿出Focus，进行分类讨论
        String focusStr = aMap.get("focus");
		// Returns with rawtext filled but message still error, and default operation and slots.
		if (focusStr == null || focusStr.isEmpty()) {
			return finishXML(stringBuilder);
		}

		focus = "<focus> " + focusStr + " </focus>";
		message = "<message> ok </message>";
		return makeXMLByFocus(aMap, stringBuilder , focusStr);
	}

	/**
	 * Each branch compares the focus exactly, sets operation and slots, and returns through
	 * finishXML. An unmatched focus, or a RADIO map where no radio case applies, reaches the last
	 * line and keeps the defaults from mapToXml.
	 */
	private static String makeXMLByFocus(Map<String, String> aMap, StringBuilder stringBuilder, String focusString) {
		// REDIAL is reported under the PHONE focus with operation redial and default slots.
		if (focusString.equals("REDIAL")) {
			focus = "  <focus> PHONE </focus>\n";
			operation = operationWrapper("redial");
			return finishXML(stringBuilder);
		}

		if (focusString.equals("PHONE") || focusString.equals("PHONE_name")) {
			if (focusString.equals("PHONE_name"))
				focus = "<focus> PHONE </focus>";

			String tabstring = aMap.get("tab");
			// Any tab value other than 通话记录 selects addresslist.
			if (tabstring != null) {// 打开通话记录也在这边
				operation = operationWrapper("open");
				if (tabstring.equals("通话记录")) {
					slots = "  <slots>\n" + "    <type>calllog</type>\n"
							+ "  </slots>\n";
				} else {
					slots = "  <slots>\n" + "    <type>addresslist</type>\n"
							+ "  </slots>\n";
				}
				return finishXML(stringBuilder);
			}
			// 拨打电话数字或者通过联系人拨打电话
			operation = operationWrapper("call");
			// The literal key null serves as a fallback, so the same value can feed both name and
			// phone below.
			name = aMap.get("name");
			if (name == null)// 否则可能在“null”键下
				name = aMap.get("null");

			// This writes into the caller's map, and the phone lookup just below then reads it
			// back.
			if (ChineseFingureUtils.isNum(name)) { // 名字是数字时当作号码
				aMap.put("phone", name);
			}

			slots = "  <slots>\n" + "    <name>" + name + "</name>\n"
					+ "  </slots>\n";

			phone = aMap.get("phone");
			if (phone == null)
				phone = aMap.get("null");

			// A real number replaces the whole slots block, dropping the name. For example, name
			// 10086 is stored as phone and yields <number>10086</number>. A phone of -1 keeps the
			// name slot.
			if (phone == null || "-1".equals(phone)) {
			} else {
				slots = "  <slots>\n" + "    <number>" + phone + "</number>\n"
						+ "  </slots>\n";
			}
			return finishXML(stringBuilder);
		}

		// Only action read gives operation read with default slots; every other action, including
		// none, is a send.
		if (focusString.equals("MESSAGE")) {
			String action = aMap.get("action");
			if (action != null && action.equals("read")) {
				operation = operationWrapper("read");
			} else {
				operation = operationWrapper("send");
				String name = aMap.get("name");
				if (name == null)
					name = aMap.get("null");
				String content = aMap.get("content");

				if (ChineseFingureUtils.isNum(name)) { // 名字是数字时当作号码
					aMap.put("phone", name);
				}
				// Slots are built in pieces: opening tag and name, possibly restarted with a
				// number, then content, then the closing tag last.
				slots = "  <slots>\n";
				slots += ("    <name>" + name + "</name>\n");

				String phone = aMap.get("phone");
				if (phone != null) // 有号码时以号码代替姓名
					slots = "  <slots>\n" + "    <number>" + phone + "</number>\n";
				if (content != null)
					slots += ("    <content>" + content + "</content>\n");
				slots += "  </slots>\n";
			}
			return finishXML(stringBuilder);
		}

		// MAP 类的产品
		if (focusString.equals("NAVI") || focusString.equals("NAVI_dest")) {
			// 将NaviMap中的内容取出放入operation和slots中
			parseNaviForMap(aMap);
			// The helper leaves a bare word in operation, so it must be wrapped after the call.
			// NAVI_dest is reported as NAVI.
			focus = "<focus> NAVI </focus>";
			operation = operationWrapper(operation);
			return finishXML(stringBuilder);
		}
		if (focusString.equals("POI")) {
			// 将POIMap中的内容取出放入operation和slots中
			parsePoiForMap(aMap);
			// The focus stays POI, and operation is always query.
			operation = operationWrapper(operation);
			return finishXML(stringBuilder);
		}

		// 空调
		if (focusString.equals("AC")) {
			// 将空调Map中的内容取出放入operation和slots中
			parseAcForMap(aMap);
			// With none of the AC keys present, this wraps the blank operation while slots keeps
			// the mapToXml default.
			operation = operationWrapper(operation);
			return finishXML(stringBuilder);
		}

		// 收音机
		if (focusString.equals("RADIO")) {
			String action = aMap.get("action");
			// The cases are tried in order: change first, then the five simple actions, then
			// modulation, then name.
			if ("change".equals(action)) {
				operation = operationWrapper("change");
				return finishXML(stringBuilder);
			} else if ("open".equals(action) || "up".equals(action)
					|| "down".equals(action) || "play".equals(action)
					|| "close".equals(action)) {
				operation = operationWrapper("action");
				slots = "  <slots>\n" + "    <type>" + action + "</type>\n"
						+ "  </slots>\n";
				return finishXML(stringBuilder);
			} else {
				String modulation = aMap.get("modulation");
				String name = aMap.get("name");
				String frequency = aMap.get("frequency");
				// FM and 调频 give the same output. A missing frequency prints as null.
				if ("FM".equals(modulation) || "调频".equals(modulation)) {
					operation = operationWrapper("module");
					String type = "FM";
					slots = "  <slots>\n" + "    <type>" + type + "</type>\n"
							+ "    <frequency>" + frequency + "</frequency>\n"
							+ "  </slots>\n";
					return finishXML(stringBuilder);
				} else if ("AM".equals(modulation) || "调幅".equals(modulation)) {
					operation = operationWrapper("module");
					String type = "AM";
					slots = "  <slots>\n" + "    <type>" + type + "</type>\n"
							+ "    <frequency>" + frequency + "</frequency>\n"
							+ "  </slots>\n";
					return finishXML(stringBuilder);
				} else if (name != null) {
					operation = operationWrapper("query");
					slots = "  <slots>\n" + "    <name>" + name + "</name>\n"
							+ "  </slots>\n";
					return finishXML(stringBuilder);
				}
			}
		}

		// 音乐
		if (focusString.equals("MUSIC")) {
			// Each known action maps to a fixed operation and storage. For example, playusb gives
			// play with storage usb, and up and down give mode with last or next.
			String action = aMap.get("action");
			if ("open".equals(action)) {
				operation = operationWrapper("open");
				String storage = "音乐";
				slots = "  <slots>\n" + "    <storage>" + storage
						+ "</storage>\n" + "  </slots>\n";
			} else if ("close".equals(action)) {
				operation = operationWrapper("close");
				String storage = "音乐";
				slots = "  <slots>\n" + "    <storage>" + storage
						+ "</storage>\n" + "  </slots>\n";
			} else if ("play".equals(action)) {
				operation = operationWrapper("play");
				String storage = "音乐";
				slots = "  <slots>\n" + "    <storage>" + storage
						+ "</storage>\n" + "  </slots>\n";
			} else if ("openipod".equals(action)) {
				operation = operationWrapper("open");
				String storage = "ipod";
				slots = "  <slots>\n" + "    <storage>" + storage
						+ "</storage>\n" + "  </slots>\n";
			} else if ("playipod".equals(action)) {
				operation = operationWrapper("play");
				String storage = "ipod";
				slots = "  <slots>\n" + "    <storage>" + storage
						+ "</storage>\n" + "  </slots>\n";
			} else if ("openusb".equals(action)) {
				operation = operationWrapper("open");
				String storage = "usb";
				slots = "  <slots>\n" + "    <storage>" + storage
						+ "</storage>\n" + "  </slots>\n";
			} else if ("playusb".equals(action)) {
				operation = operationWrapper("play");
				String storage = "usb";
				slots = "  <slots>\n" + "    <storage>" + storage
						+ "</storage>\n" + "  </slots>\n";
			} else if ("opensdcard".equals(action)) {
				operation = operationWrapper("open");
				String storage = "sdcard";
				slots = "  <slots>\n" + "    <storage>" + storage
						+ "</storage>\n" + "  </slots>\n";
			} else if ("playsdcard".equals(action)) {
				operation = operationWrapper("play");
				String storage = "sdcard";
				slots = "  <slots>\n" + "    <storage>" + storage
						+ "</storage>\n" + "  </slots>\n";
			} else if ("openBluetooth".equals(action)) {
				operation = operationWrapper("open");
				String storage = "蓝牙";
				slots = "  <slots>\n" + "    <storage>" + storage
						+ "</storage>\n" + "  </slots>\n";
			} else if ("playBluetooth".equals(action)) {
				operation = operationWrapper("play");
				String storage = "蓝牙";
				slots = "  <slots>\n" + "    <storage>" + storage
						+ "</storage>\n" + "  </slots>\n";
			} else if ("up".equals(action)) {
				operation = operationWrapper("mode");
				String type = "last";
				slots = "  <slots>\n" + "    <type>" + type + "</type>\n"
						+ "  </slots>\n";
			} else if ("down".equals(action)) {
				operation = operationWrapper("mode");
				String type = "next";
				slots = "  <slots>\n" + "    <type>" + type + "</type>\n"
						+ "  </slots>\n";
			} else {
				// The mode key is read only when action matched none of the cases above.
				String mode = aMap.get("mode");
				if (mode != null) {
					operation = operationWrapper("mode");
					slots = "  <slots>\n" + "    <type>" + mode + "</type>\n"
							+ "  </slots>\n";
				} else {
					// This logs the values left from an earlier call, since singer and song are
					// reassigned only below.
					Log.d(TAG, "singerABC" + singer + "song" + song);
					// Both lookups fall back to the null key, so a map holding only that key puts
					// the same text into song and artist.
					singer = aMap.get("singer");
					if (singer == null) {
						singer = aMap.get("null");
					}
					song = aMap.get("song");
					if (song == null) {
						song = aMap.get("null");
					}
					Log.d(TAG, "singerDEF" + singer + "song" + song);
					// With neither singer nor song, the result keeps the default operation and
					// slots.
					if (singer == null && song == null) {
						return finishXML(stringBuilder);
					}

					operation = operationWrapper("play");
					slots = "  <slots>\n" + "    <song>" + song + "</song>\n"
							+ "    <artist>" + singer + "</artist>\n"
							+ "  </slots>\n";
				}
			}
			return finishXML(stringBuilder);
		}

		// 股票
		if (focusString.equals("STOCK")) {
			// The stock name is copied as is; a missing one prints null.
			operation = operationWrapper("query");
			String name = aMap.get("name");
			slots = "  <slots>\n" + "    <name>" + name + "</name>\n"
					+ "  </slots>\n";
			return finishXML(stringBuilder);
		}

		// 新闻
		if (focusString.equals("NEWS")) {
			// The slot type is always hot, whatever the map holds.
			operation = operationWrapper("read");
			String type = "hot";
			slots = "  <slots>\n" + "    <type>" + type + "</type>\n"
					+ "  </slots>\n";
			return finishXML(stringBuilder);
		}

		// 天气
		if (focusString.equals("WEATHER")) {
			// The date and city are copied without checking, so missing keys print null.
			operation = operationWrapper("query");
			String date = aMap.get("date");
			String city = aMap.get("city");
			slots = "  <slots>\n" + "    <date>" + date + "</date>\n"
					+ "    <city>" + city + "</city>\n" + "  </slots>\n";
			return finishXML(stringBuilder);
		}

		// APP
		if (focusString.equals("APP")) {
			operation = operationWrapper("action");
			String type = aMap.get("action");
			// A missing "name" key gives the text "null" as the name.
			String name = String.valueOf(aMap.get("name")).replace("A_", "").replace("_A", "");// 去掉名称中的A_标记，恢复实际内容
			slots = "  <slots>\n" + "    <type>" + type + "</type>\n"
					+ "    <name>" + name + "</name>\n" + "  </slots>\n";
			return finishXML(stringBuilder);
		}

		// 以下是命令词
		// 命令词之一
		if (focusString.equals("CANCEL")) {
			// CANCEL, CONFIRM and CHOICE are all reported under the COMMAND focus.
			focus = "<focus> COMMAND </focus>";
			operation = operationWrapper("cancel");
			// The slot body is the literal text null between the tags.
			slots = "  <slots>\n" + "null" + "  </slots>\n";

			return finishXML(stringBuilder);
		}

		// 命令词之一
		if (focusString.equals("CONFIRM")) {
			focus = "<focus> COMMAND </focus>";
			operation = operationWrapper("confirm");
			String type = "no";
			// Only the exact string 1 gives yes; a missing key or any other value gives no.
			if ("1".equals(aMap.get("confirm"))) {
				type = "yes";
			}
			slots = "  <slots>\n" + "    <type>" + type + "</type>\n"
					+ "  </slots>\n";
			return finishXML(stringBuilder);
		}

		// 命令词之一
		if (focusString.equals("CHOICE")) {
			focus = "<focus> COMMAND </focus>";
			operation = operationWrapper("choice");
			// The choice value is written unparsed as the index.
			slots = "  <slots>\n" + "    <index>" + aMap.get("choice")
					+ "</index>\n" + "  </slots>\n";
			return finishXML(stringBuilder);
		}

		// 命令词之一
		if (focusString.equals("ACTION")) {
			focus = "<focus> ACTION </focus>";
			operation = operationWrapper("confirm");
			// ACTION copies the confirm value directly, unlike CONFIRM, which maps it to yes or
			// no.
			slots = "  <slots>\n" + "    <type>" + aMap.get("confirm")
					+ "</type>\n" + "  </slots>\n";
			return finishXML(stringBuilder);
		}

		// 帮助，map.mode为new时转为news
		if (focusString.equals("HELP")) {
			operation = operationWrapper("action");

			String type = aMap.get("mode");

			// For example, mode new becomes news, and any other mode, including a missing one, is
			// written unchanged.
			if ("new".equals(type)) {
				type = "news";
			}

			slots = "  <slots>\n" + "    <type>" + type + "</type>\n"
					+ "  </slots>\n";
			return finishXML(stringBuilder);
		}

		// 沿途找
		if (focusString.equals("ALONG")) {
			// Like NAVI, the helper leaves an unwrapped word that must be wrapped here.
			parseAlongForMap(aMap);
			operation = operationWrapper(operation);
			return finishXML(stringBuilder);
		}

		if (focusString.equals("SEARCH")) {
			// 关注 region
			operation = operationWrapper("region");
			String strRegion = aMap.get("region");
			slots = "  <slots>\n";
			// The slot holds only the detail text, with no region tag; an empty result leaves just
			// the open and close tags.
			String detailName = NaviTools.getDetailAddress(strRegion);
			if (!"".equals(detailName)) {
				slots = slots + detailName;
			}

			slots = slots + "  </slots>\n";
			return finishXML(stringBuilder);
		}

		// SOUND 具体操作在action里面
		if (focusString.equals("SOUND")) {
			String action = aMap.get("action");
			// The action value becomes the operation name; without one, the operation is the text
			// null.
			operation = operationWrapper(action);
			return finishXML(stringBuilder);
		}
		return finishXML(stringBuilder);
	}

	
	/**
	 * Output order is prolog, root start, rawtext, focus, operation, slots, message, version,
	 * status, dt, root end. Operation and slots are appended as they are, so they must carry their
	 * own indentation and newline, while the others get them from wrapper.
	 */
	private static String finishXML(StringBuilder sb)
	{
		sb.append(prolog);
		sb.append(root_start);
		sb.append(wrapper(rawtext));
		sb.append(wrapper(focus));//返回的XML
		sb.append(operation);//返回的XML
		sb.append(slots);//返回的XML
		sb.append(wrapper(message));
		sb.append(wrapper(version));
		sb.append(wrapper(status));
		sb.append(wrapper(dt));
		sb.append(root_end);
		
		Log.d(TAG, sb.toString());
		//最后返回的XML。
		return sb.toString();
	}
	
	
	/**
	 * Adds two spaces of indent and a trailing newline to match the wrapper layout.
	 */
	private static String operationWrapper(String origin)
	{
		return "  <operation>" + origin + "</operation>\n";
	}
	/**
	 * Indents one fragment by two spaces and ends it with a newline.
	 */
	private static String wrapper(String raw)
	{
		return "  "+ raw + "\n";
	}
	
	
	/**
	 * 把POI Map 中的内容取出放入operation 和slots 中
	 */
	private static void parsePoiForMap(Map<String, String> poiMap) {
		// Leaves a bare word; the caller wraps it.
		operation = "query";

		slots = "  <slots>\n";
		String query = poiMap.get("query");
		// 当query 不为null
		if (query != null && !"".equals(query)) {
			slots = slots + "    <name>" + query + "</name>\n";
		}

		String region = poiMap.get("region");
		if (region != null && !"".equals(region)) {
			// The region element opens and closes around whatever detail text comes back, even an
			// empty one.
			slots = slots + "    <region>";
			String detailName = NaviTools.getDetailAddress(region);
			if (!"".equals(detailName)) {
				slots = slots + detailName;
			}
			slots = slots + "    </region>";
		}

		slots = slots + "  </slots>\n";
	}

	/**
	 * 把Along Map 中的内容取出放入operation 和slots 中
	 */
	private static void parseAlongForMap(Map<String, String> alongMap) {
		operation = "  "; // 无region和query时为空操作，由调用者包装
		slots = "  <slots>\n";
		String region = alongMap.get("region");

		// 当region 不为null
		if (region != null && !"".equals(region)) {

			// When both keys are present, query below overrides this. For example, region plus
			// query gives operation query, with both the region detail and the name in slots.
			operation = "region";
			String detailName = NaviTools.getDetailAddress(region);
			if (!"".equals(detailName)) {
				slots = slots + detailName;
			}
		}

		String query = alongMap.get("query");
		if (query != null && !"".equals(query)) {
			operation = "query";
			slots = slots + "    <name>" + query + "</name>\n";
		}
		slots = slots + "  </slots>\n";
	}

	/**
	 * 将NaviMap中的内容取出放入operation和slots中
	 */
	private static void parseNaviForMap(Map<String, String> naviMap) {
		// 如果含有action 则从action 中取出值
		if (naviMap.get("action") != null) {
			// An action takes priority and skips origin and destination entirely.
			operation = "action";
			slots = "<slots>\n" + "\t<type>" + naviMap.get("action")
					+ "</type>\n" + "</slots>";
		} else { // 不含action 则取出origin destination 的值
			operation = "route";
			slots = "  <slots>\n";
			// Each endpoint element is written only when the detail text is non-empty, so a route
			// can carry only an origin, only a destination, or neither.
			String originName = NaviTools.getDetailAddress(naviMap
					.get("origin"));
			if (!"".equals(originName)) {
				slots = slots + "   <origin>\n" + originName
						+ "\n    </origin>\n";
			}

			String desName = NaviTools.getDetailAddress(naviMap
					.get("destination"));
			if (!"".equals(desName)) {
				slots = slots + "   <destination>\n" + desName
						+ "\n    </destination>\n";
			}

			slots = slots + "  </slots>\n";
		}
	}

	
	// 把空调Map中的内容取出放入operation和slots中
	private static void parseAcForMap(Map<String, String> acMap) {
		// If none of these keys is present, operation stays empty; the caller wraps it.
		operation = "  ";
		// Only the first key present in this order is used. For example, a map with both speed and
		// mode gives operation speed. containsKey also picks a key mapped to null, which prints as
		// null.
		if (acMap.containsKey("action")) {
			operation = "action";
			slots = "<slots><type>" +

			acMap.get("action") + "</type></slots>";

		} else if (acMap.containsKey("temperature")) {
			operation = "temperature";
			slots = "<slots><number>" + acMap.get("temperature")
					+ "</number></slots>";

		} else if (acMap.containsKey("temperature_up")) {
			operation = "temperature";
			slots = "<slots><up>" + acMap.get("temperature_up")
					+ "</up></slots>";

		} else if (acMap.containsKey("temperature_down")) {
			operation = "temperature";
			slots = "<slots><down>" + acMap.get("temperature_down")
					+ "</down></slots>";

		} else if (acMap.containsKey("temperature_level")) {
			operation = "temperature";
			slots = "<slots><level>" + acMap.get("temperature_level")
					+ "</level></slots>";

		} else if (acMap.containsKey("speed")) {
			operation = "speed";
			slots = "<slots><number>"

					+ acMap.get("speed") + "</number></slots>";

		} else if (acMap.containsKey("speed_up")) {
			operation = "speed";
			slots = "<slots><up>"

					+ acMap.get("speed_up") + "</up></slots>";

		} else if (acMap.containsKey("speed_down")) {
			operation = "speed";
			slots = "<slots><down>"

					+ acMap.get("speed_down") + "</down></slots>";

		} else if (acMap.containsKey("speed_level")) {
			operation = "speed";
			slots = "<slots><level>"

					+ acMap.get("speed_level") + "</level></slots>";

		} else if (acMap.containsKey("mode")) {
			operation = "mode";
			slots = "<slots><type>"

					+ acMap.get("mode") + "</type></slots>";
		}
	}

}

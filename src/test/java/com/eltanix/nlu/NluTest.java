/*
 * Calls testNlp on one HybridSR whose resource folder is a temporary copy holding only
 * analysis/templates.bin, so init finds no decoder and only the template NLU answers. Each test
 * feeds sentences from one domain, or in a named scene, and checks that the XML is closed and
 * holds each expected fragment.
 */
package com.eltanix.nlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** testNlp through HybridSR, on a resource folder that holds the NLU templates but no decoder. */
@RunWith(RobolectricTestRunner.class)
public class NluTest {
	private static HybridSR sr;
	private static Sessions listener = new Sessions();

	/**
	 * Builds the folder on the first call only; init's return is not checked because the missing
	 * decoder is expected.
	 */
	private static void nlp(String text, String scene, String... fragments) throws Exception {
		if (sr == null) {
			File dir = Files.createTempDirectory("res").toFile();
			new File(dir, "analysis").mkdirs();
			Files.copy(new File(Sessions.RES, "analysis/templates.bin").toPath(),
					new File(dir, "analysis/templates.bin").toPath());
			sr = new HybridSR(RuntimeEnvironment.getApplication(), listener);
			sr.init(dir.getPath());
		}
		String xml = sr.testNlp(text, scene);
		assertTrue(xml, xml.endsWith("</eltanix>\n"));
		// The failure message carries the input, the missing fragment and the whole XML.
		for (String fragment : fragments)
			assertTrue(text + " lacks " + fragment + " in\n" + xml, xml.contains(fragment));
	}

	@Test
	public void initWithoutDecoderConfReportsMissingResource() throws Exception {
		nlp("导航到天安门", "ALL", "<focus> NAVI </focus>");
		// The load status is the first entry the shared listener records, whichever test runs
		// first.
		assertEquals("2030|0|没有找到离线识别资源文件", listener.results.get(0));
	}

	@Test
	public void phoneAndMessage() throws Exception {
		nlp("打电话给张三", "ALL", "<focus> PHONE </focus>", "<operation>call</operation>", "<name>张三</name>");
		// 幺三八零零 is read digit by digit, as ChineseFingureUtils.sequenceToNum does, where 幺 gives
		// 1, so the number is 13800.
		nlp("打电话给幺三八零零", "ALL", "<operation>call</operation>", "<number>13800</number>");
		// The N_ … _N marks around a name are dropped from the name slot.
		nlp("打电话给N_NANCY_N", "ALL", "<name>NANCY</name>");
		nlp("打开通话记录", "ALL", "<operation>open</operation>", "<type>calllog</type>");
		nlp("打开通讯录", "ALL", "<type>addresslist</type>");
		nlp("重拨", "ALL", "<focus> PHONE </focus>", "<operation>redial</operation>");
		nlp("发短信给李四说晚上见", "ALL", "<focus> MESSAGE </focus>", "<operation>send</operation>",
				"<name>李四</name>", "<content>晚上见</content>");
		nlp("读短信", "ALL", "<focus> MESSAGE </focus>", "<operation>read</operation>");
	}

	@Test
	public void navigationPoiAlongSearch() throws Exception {
		// The address fragments include the newline and the six-space indent that
		// NaviTools.getDetailAddress puts before <name>.
		nlp("从西单导航到天安门", "ALL", "<operation>route</operation>",
				"<origin>\n      <name>西单</name>", "<destination>\n      <name>天安门</name>");
		nlp("退出导航", "ALL", "<focus> NAVI </focus>", "<operation>action</operation>", "<type>exit</type>");
		nlp("查找天安门附近的加油站", "ALL", "<focus> POI </focus>", "<operation>query</operation>",
				"<name>加油站</name>", "<region>      <name>天安门</name>    </region>");
		nlp("沿途的加油站", "ALL", "<focus> ALONG </focus>", "<operation>query</operation>", "<name>加油站</name>");
		nlp("途经西单", "ALL", "<focus> ALONG </focus>", "<operation>region</operation>", "<name>西单</name>");
		nlp("天安门在哪里", "ALL", "<focus> SEARCH </focus>", "<operation>region</operation>", "<name>天安门</name>");
	}

	@Test
	public void weatherCityAndDate() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// 86400000 ms is one day, and DateUtils.convertDate maps 明天 to today plus one calendar
		// day.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		nlp("北京明天天气怎么样", "ALL", "<focus> WEATHER </focus>", "<operation>query</operation>",
				"<date>" + tomorrow + "</date>", "<city>北京</city>");
		// 河北 is expected to give the city 石家庄, and the date defaults to today.
		nlp("河北天气", "ALL", "<date>" + today + "</date>", "<city>石家庄</city>");
		// A place not in the city list leaves the literal text null in the city slot.
		nlp("火星天气", "ALL", "<city>null</city>");
	}

	@Test
	public void musicSongsSingersActionsModes() throws Exception {
		nlp("播放周杰伦的青花瓷", "ALL", "<focus> MUSIC </focus>", "<operation>play</operation>",
				"<song>青花瓷</song>", "<artist>周杰伦</artist>");
		nlp("我想听邓丽君的歌月亮代表我的心", "ALL", "<song>月亮代表我的心</song>", "<artist>邓丽君</artist>");
		nlp("我想听稻香", "ALL", "<song>稻香</song>");
		nlp("打开音乐", "ALL", "<operation>open</operation>", "<storage>音乐</storage>");
		nlp("打开IPOD", "ALL", "<operation>open</operation>", "<storage>ipod</storage>");
		nlp("下一首", "ALL", "<operation>mode</operation>", "<type>next</type>");
		nlp("单曲循环", "ALL", "<operation>mode</operation>", "<type>single</type>");
	}

	@Test
	public void radioFrequencyBandsActionsAndName() throws Exception {
		// ChineseFingureUtils.radioFigureToNum on 九十七点五: 九 sets the digit 9, 十 adds 90, 七 makes
		// 97, and 五 after 点 gives 97.5.
		nlp("调频九十七点五", "ALL", "<focus> RADIO </focus>", "<operation>module</operation>",
				"<type>FM</type>", "<frequency>97.5</frequency>");
		// A whole part made only of digit characters is read digit by digit, so 一零三 is 103 and the
		// result is 103.7.
		nlp("收音机一零三点七", "ALL", "<type>FM</type>", "<frequency>103.7</frequency>");
		// ChineseFingureUtils.figureToNum turns 八十七 into 87, and the expected band here is AM.
		nlp("收音机八十七", "ALL", "<type>AM</type>", "<frequency>87</frequency>");
		nlp("FM97点5", "ALL", "<type>FM</type>", "<frequency>97.5</frequency>");
		// A band word followed by no number falls through to OTHER.
		nlp("调幅好听的", "ALL", "<focus> OTHER </focus>");
		nlp("换台", "ALL", "<operation>change</operation>");
		nlp("打开收音机", "ALL", "<operation>action</operation>", "<type>open</type>");
		nlp("收听交通广播", "ALL", "<operation>query</operation>", "<name>交通</name>");
	}

	@Test
	public void carControls() throws Exception {
		nlp("打开空调", "ALL", "<focus> AC </focus>", "<operation>action</operation>", "<slots><type>open</type></slots>");
		// figureToNum on 二十六: 二 sets 2, 十 makes 20 and 六 adds 6, giving 26.
		nlp("温度调到二十六度", "ALL", "<operation>temperature</operation>", "<slots><number>26</number></slots>");
		// 两 counts as 2, like 二.
		nlp("温度调高两度", "ALL", "<slots><up>2</up></slots>");
		nlp("风速调到三档", "ALL", "<operation>speed</operation>", "<slots><number>3</number></slots>");
		nlp("空调制冷模式", "ALL", "<operation>mode</operation>", "<slots><type>制冷</type></slots>");
		nlp("打开左边座椅加热", "ALL", "<focus> SEATHEATING </focus>");
	}

	@Test
	public void informationAppsAndCommands() throws Exception {
		nlp("查询腾讯的股价", "ALL", "<focus> STOCK </focus>", "<operation>query</operation>", "<name>腾讯</name>");
		nlp("播报新闻", "ALL", "<focus> NEWS </focus>", "<operation>read</operation>", "<type>hot</type>");
		nlp("打开微信", "ALL", "<focus> APP </focus>", "<type>open</type>", "<name>微信</name>");
		nlp("帮助", "ALL", "<focus> HELP </focus>", "<type>all</type>");
		nlp("有什么新功能", "ALL", "<type>news</type>");
		nlp("静音", "ALL", "<focus> SOUND </focus>", "<operation>mute</operation>");
		nlp("取消", "ALL", "<focus> COMMAND </focus>", "<operation>cancel</operation>");
	}

	@Test
	public void sceneTemplates() throws Exception {
		// A named scene lets a bare name or number match on its own.
		nlp("张三", "name", "<focus> PHONE </focus>", "<name>张三</name>");
		nlp("幺三八", "name", "<number>138</number>");
		nlp("李四", "sms_contacts", "<focus> MESSAGE </focus>", "<name>李四</name>");
		nlp("九九八八", "sms_input", "<focus> MESSAGE </focus>", "<content>9988</content>");
		nlp("是", "cmd_confirm", "<focus> COMMAND </focus>", "<operation>confirm</operation>", "<type>yes</type>");
		nlp("不是", "cmd_confirm", "<type>no</type>");
		nlp("第二个", "cmd_select", "<operation>choice</operation>", "<index>2</index>");
		nlp("发送", "sms_command", "<focus> ACTION </focus>", "<type>send</type>");
		nlp("天安门", "poi", "<focus> NAVI </focus>", "<destination>\n      <name>天安门</name>");
	}

	@Test
	public void unmatchedTextIsOther() throws Exception {
		// Text that no template matches comes back as OTHER with the raw text.
		nlp("今天吃什么", "ALL", "<focus> OTHER </focus>", "<rawtext> 今天吃什么 </rawtext>");
		nlp("好", "ALL", "<focus> OTHER </focus>");
		// A scene that the templates file never names still yields OTHER.
		nlp("张三", "nowhere", "<focus> OTHER </focus>");
	}
}

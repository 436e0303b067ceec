/*
 * Turns recognised text into a map of semantic slots using rule templates loaded from analysisPath
 * + "/analysis/templates.bin". analyze uppercases the trimmed text and tries the templates for the
 * scene in order. The first match that postProcess accepts is returned with version, rawtext,
 * status "0", message "ok" and the "null" key. Otherwise a failure map with status "1" and focus
 * "OTHER" is returned. postProcess normalises slots according to the "focus" value. It extracts
 * names between N_ and _N markers, converts Chinese numerals, rewrites provinces to capitals for
 * city lookup, picks FM or AM, and remaps some foci to MESSAGE.
 */
package com.eltanix.nlu.anaylis;

import android.util.Log;

import com.hankcs.algorithm.AhoCorasickDoubleArrayTrie;
import com.eltanix.nlu.utils.NlpScene;
import com.eltanix.nlu.utils.SingerAndMusic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analyzer {
    /**
     * Static, and assigned by every constructor call, so creating another Analyzer reloads the
     * templates for all instances.
     */
    private static Templates templates;
    private static final String TAG = "Analyzer_Hybrid";
    private static  Analyzer analyzer = null;
    /**
     * postProcess resets it to "-1" and putSuccessInf copies it into the "null" key. No code in
     * this class sets any other value.
     */
    private static String nameNull = "-1";
    /**
     * Must be set before the first construction. If it is still null, string concatenation makes
     * the path "null/analysis/templates.bin".
     */
    public static String analysisPath = null;
    
    /**
     * Creates the instance on first call, which loads templates from the current analysisPath.
     * Later calls return that instance, even if analysisPath has changed.
     */
    public static Analyzer getInstance(){
    	if (analyzer == null){
    		analyzer = new Analyzer();
    	}
    	return analyzer;
    }
    
    public Analyzer(){
        templates = new Templates(analysisPath + "/analysis/templates.bin");
    }

    /**
     * The length rule applies only to the ROOT scene. Example: "好" (1 char) fails in ROOT without
     * trying any template, but is matched against the templates in a CONFIRM scene.
     */
    public Map<String,String> analyze(String rawText, String uuid, String sceneID) {
    	
        // When the templates failed to load, the failure map is returned before trimming, so
        // rawtext keeps its original whitespace.
        if (!templates.isReadAnalysisOk) {//分析语义资源文件读取失败
            Log.d(TAG, "Analysis read templates failed ,so retrun analysis failed");
            Map<String,String> result = new HashMap<>();
            putBasicInf(result, rawText, templates.getVersion());// 设置基本信息
            putFailureInf(result, "none match");// 设置失败信息
            return result;// 返回结果
        }
        // Trimming comes before the length check, so " 好 " counts as one character.
        rawText = rawText.trim();//将字符串前后空白符去掉
        if (rawText != null && (rawText.length() >= 2 || (!sceneID.equals(NlpScene.ROOT)))) {//分析的文本过短或为空时不做匹配
            // Matching and postProcess see the uppercased text, while rawtext keeps the trimmed
            // original case.
            String text = rawText.toUpperCase();
            List<Template> tList = templates.getTemplates(sceneID);
            // When getTemplates returns null for the scene id, for example the "" from an unknown
            // scene in HybridSR, control falls through to the failure map.
            if (tList != null) {
                for (Template template : tList) {//模板匹配
                    Map<String,String> result = template.match(text);
                    // When postProcess returns false, that template's map is dropped and the next
                    // template is tried. postProcess may already have changed the map before the
                    // check fails.
                    if (result != null && postProcess(text, result)) {//匹配与预定义后处理
                        putBasicInf(result, rawText, templates.getVersion());
                        putSuccessInf(result);
                        return result;
                    }
                }
            }
        }
        // Reached when no template matched, postProcess rejected every match, or the text was too
        // short.
        Map<String,String> result = new HashMap<>();
        putBasicInf(result, rawText, templates.getVersion());// 设置基本信息
        putFailureInf(result, "none match");// 设置失败信息
        return result;
    }

    /**
     * Every matched map must contain "focus", or focus.equals throws NullPointerException. The
     * method returns false only when a RADIO frequency cannot be parsed as a double. A focus not
     * listed below is accepted unchanged.
     */
    public boolean postProcess(String text, Map<String,String> result) {
        Log.d(TAG, "postProcess text="+text+",result="+result);
        nameNull="-1";
        String focus = result.get("focus");
        // N_ and _N enclose a recognised name. start + 2 skips "N_", so "打给N_张三_N" yields "张三";
        // _N is looked for after N_, since a name may begin with N ("N_NANCY_N").
        int start = text.indexOf("N_");
        // When no N_ is present, start is -1 and the search for _N begins at index 1. Both indexes
        // are checked for -1 before either is used.
        int end = text.indexOf("_N", start + 2);
        String song = result.get("song");// 歌曲标签
        String singer = result.get("singer");// 歌手标签
        // Applies only when the text has no _M or _S marker and contains 的. Otherwise a MUSIC
        // match fails every later focus test and is returned unchanged.
        if (focus.equals("MUSIC") && !text.contains("_M") && ! text.contains("_S") && text.contains("的")) {
            if (song == null) {
                song = "";
            }
            // Each list is built by joining two string pieces and splitting on commas. The scan
            // takes the first song in list order that occurs in the text.
            String musicNameString = SingerAndMusic.musicNameString1 + SingerAndMusic.musicNameString2;// 歌曲名字字符串
            String singerNameString = SingerAndMusic.singersName1 + SingerAndMusic.singersName2;// 歌手名称字符串

            String []musicNames = musicNameString.split(",");// 歌曲名字数组
            String []singerNames = singerNameString.split(",");// 歌手名字数组

            // When the text contains 的歌, a list title is used only if it has at least 3
            // characters. The scan stops at the first title already equal to the template's song,
            // keeping that song and singer. Otherwise the first other matching title replaces
            // song, and the singer is searched again.
            for (int i = 0; i < musicNames.length; i++) {// 遍历所有歌曲匹配
                // 有X的歌类似的字匹配
                if (text.contains("的歌")) {
                    if (text.contains(musicNames[i]) && (!song.equals(musicNames[i])) && musicNames[i].length() >= 3) {
                        result.put("song", musicNames[i]);
                        // 歌名包含歌手名时去掉singer
                        if (singer != null && musicNames[i].contains(singer)) {
                            result.remove("singer");
                            return true;
                        }
                        result.remove("singer");
                        // The title is removed before the singer search, so a singer name inside
                        // the title cannot be picked up. If no singer is found, the result has no
                        // singer key.
                        text = text.replaceAll(musicNames[i], "");// 去除其中歌曲名称，用于匹配歌手
                        for (int j = 0; j < singerNames.length; j++) {
                            if (text.contains(singerNames[j])) {
                                result.put("singer", singerNames[j]);
                                return true;
                            }
                        }
                        return true;
                    } else if (song.equals(musicNames[i])) {
                        return true;
                    }
                } else {
                    if (text.contains(musicNames[i]) && (!song.equals(musicNames[i]))) {
                        result.put("song", musicNames[i]);
                        // 歌名包含歌手名时去掉singer
                        if (singer != null && musicNames[i].contains(singer)) {
                            result.remove("singer");
                            return true;
                        }
                        result.remove("singer");
                        text = text.replaceAll(musicNames[i], "");// 去除其中歌曲名称，用于匹配歌手
                        for (int j = 0; j < singerNames.length; j++) {
                            if (text.contains(singerNames[j])) {
                                result.put("singer", singerNames[j]);
                                return true;
                            }
                        }
                        return true;
                    } else if (song.equals(musicNames[i])) {
                        return true;
                    }
                }
            }
            // No list title was found in the text, so the template's song and singer stay as
            // matched.
            return true;
        } else if (focus.equals("MESSAGE")) {// 短信
            // The marked name, when both markers are present, overrides the template's name. An
            // all-Chinese-digit name is converted to digits. A numeric name moves from "name" to
            // "phone".
            if (result.containsKey("name")) {
                String name = result.get("name");
                if (start != -1 && end != -1) {// 姓名已识别
                    name = text.substring(start + 2, end);// 截取识别的姓名
                }
                if (ChineseFingureUtils.isChineseDigits(name)) {// 判断是否为中文数字
                    name = ChineseFingureUtils.sequenceToNum(name);// 单个数字转化成阿拉伯数字
                }
                result.put("name", name);
                if (ChineseFingureUtils.isNum(name)) {// 姓名为电话号码
                    result.put("phone", name);
                    result.remove("name");
                }
            }
            return true;
        } else if (focus.equals("PHONE")) {// 电话
            if (result.containsKey("name")) {// 当识别结果含有姓名时处理
                String name = result.get("name");
                if (start != -1 && end != -1) {// 姓名已识别
                    name = text.substring(start + 2, end);// 截取识别的姓名
                }
                if (ChineseFingureUtils.isChineseDigits(name)) {// 判断是否为中文数字
                    name = ChineseFingureUtils.sequenceToNum(name);// 单个数字转化成阿拉伯数字
                }
                result.put("name", name);
                if (ChineseFingureUtils.isNum(name)) {// 姓名为电话号码
                    result.put("phone", name);
                    result.remove("name");// 去除姓名数字为电话号码
                }
            }
            return true;
        } else if (focus.equals("WEATHER")) {// 天气
            // 省份替换为省会城市
            text = text.replaceAll("中国", "北京");// 中国
            text = text.replaceAll("河北", "石家庄");// 河北
            text = text.replaceAll("甘肃", "兰州");// 甘肃
            text = text.replaceAll("云南", "昆明");// 云南
            text = text.replaceAll("四川", "成都");// 四川
            text = text.replaceAll("吉林", "长春");// 吉林
            text = text.replaceAll("辽宁", "沈阳");// 辽宁
            text = text.replaceAll("青海", "西宁"); //青海
            text = text.replaceAll("陕西", "西安"); //陕西
            text = text.replaceAll("河南", "郑州"); //河南
            text = text.replaceAll("山东", "济南"); //山东
            text = text.replaceAll("山西", "太原"); //山西
            text = text.replaceAll("安徽", "合肥"); //安徽
            text = text.replaceAll("湖北", "武汉"); //湖北
            text = text.replaceAll("湖南", "长沙"); //湖南
            text = text.replaceAll("江苏", "南京"); //江苏
            text = text.replaceAll("贵州", "贵阳"); //贵州
            text = text.replaceAll("浙江", "杭州"); //浙江
            text = text.replaceAll("江西", "南昌"); //江西
            text = text.replaceAll("广东", "广州"); //广东
            text = text.replaceAll("福建", "福州"); //福建
            text = text.replaceAll("台湾", "台北"); //台湾
            text = text.replaceAll("海南", "海口"); //海南
            text = text.replaceAll("内蒙古", "呼和浩特"); //内蒙古
            text = text.replaceAll("宁夏", "银川"); //宁夏
            text = text.replaceAll("新疆", "乌鲁木齐"); //新疆
            text = text.replaceAll("西藏", "拉萨"); //西藏
            text = text.replaceAll("广西", "南宁"); //广西
            text = text.replaceAll("黑龙江", "哈尔滨"); //黑龙江
            // Only a city slot from the template is checked. The slot is replaced by the single
            // city that Dicts.uniqueMatch picks from the dictionary hits in the rewritten text, or
            // removed when nothing matches.
            if (result.containsKey("city")){
                AhoCorasickDoubleArrayTrie<String> acdat = Dicts.getWeatherCities();// 天气城市列表
                List<AhoCorasickDoubleArrayTrie.Hit<String>> wordList = acdat.parseText(text);
                if (wordList.isEmpty()) {
                    result.remove("city");
                } else {
                    result.put("city",  Dicts.uniqueMatch(wordList));
                }
            }
            // Every weather result gets a date, and a missing one defaults to the conversion of
            // 今天.
            if (result.containsKey("date")) {
                result.put("date",DateUtils.convertDate(result.get("date")));// 解析日期
            } else {
                result.put("date", DateUtils.convertDate("今天"));// 解析日期
            }
            return true;
        } else if (focus.equals("RADIO")) {
            if (result.containsKey("frequency")) {
                String frequency = result.get("frequency");
                if (!ChineseFingureUtils.isNum(frequency)) {// 不是数字，则中文数字转换为阿拉伯数字
                    // Arabic digits are mapped to Chinese (1 becomes 幺) so that a mixed string is
                    // all Chinese before conversion. Example: "九十7点5" becomes "九十七点五".
                    frequency = frequency.replace("0", "零").replace("1", "幺")
                            .replace("2", "二").replace("3", "三").replace("4", "四")
                            .replace("5", "五").replace("6", "六").replace("7", "七")
                            .replace("8", "八").replace("9", "九");

                    result.put("frequency", ChineseFingureUtils.radioFigureToNum(frequency));//存在小数点的中文数字转阿拉伯数字
                }
            }
            // For 收音机 the band follows from the frequency, with exclusive bounds. Example: 97.5
            // gives FM, while 603, and exactly 87 or 108, give AM.
            if (result.containsKey("modulation") && result.containsKey("frequency")){
                String modulation = result.get("modulation");
                double modulationValue = 0;
                try {
                    modulationValue = Double.parseDouble(result.get("frequency"));
                } catch (Exception e){
                    e.printStackTrace();
                    // A frequency that cannot be parsed rejects this template, and analyze moves
                    // on to the next one.
                    return false;
                }
                if (modulation.equals("收音机")) {
                    if (modulationValue > 87 && modulationValue < 108){
                        result.put("modulation", "FM");
                    } else {
                        result.put("modulation", "AM");
                    }
                } else if (modulation.equals("调幅")) {
                    result.put("modulation", "AM");
                } else if (modulation.equals("调频")) {
                    result.put("modulation", "FM");
                }
            }
            return true;
        } else if (focus.equals("SEATHEATING")) {
            // Text with only 左 gives left, text with only 右 gives right, and text with both or
            // neither gives all.
            if (text.contains("左") && !text.contains("右")) {
                result.put("direction","left");// 加热方向，左
            } else if (text.contains("右") && !text.contains("左")) {
                result.put("direction","right");// 加热方向，右
            }else {
                result.put("direction","all");// 加热方向，全部
            }
            if (result.containsKey("speed")){
                String speedValue = result.get("speed");
                if (!ChineseFingureUtils.isNum(speedValue)) {// 不是数字，则中文数字转换为阿拉伯数字
                    speedValue = ChineseFingureUtils.figureToNum(speedValue);
                    result.put("speed",speedValue);
                }
            }
            return true;
        }else if (focus.equals("CHOICE")) {
            if (result.containsKey("choice")){
                String choice = result.get("choice");
                if (!ChineseFingureUtils.isNum(choice)) {// 不是数字，则中文数字转换为阿拉伯数字
                    choice = ChineseFingureUtils.figureToNum(choice);
                    result.put("choice",choice);
                }
            }
            return true;
        } else if (focus.equals("AC")) {
            // Only the first of temperature, temperature_up and temperature_down that is present
            // is normalised. The speed keys below work the same way.
            if (result.containsKey("temperature")){
                String temperature = result.get("temperature"),tmpTemperature=temperature;
                if (!ChineseFingureUtils.isNum(tmpTemperature)) {// 不是数字，则中文数字转换为阿拉伯数字
                    tmpTemperature=ChineseFingureUtils.figureToNum(tmpTemperature);
                }
                // When the conversion returns an empty string, the original slot text is kept.
                if(tmpTemperature.length()>0)
                	temperature=tmpTemperature;
                result.put("temperature",temperature);
            } else if (result.containsKey("temperature_up")) {
                String temperature = result.get("temperature_up"),tmpTemperature=temperature;
                if (!ChineseFingureUtils.isNum(tmpTemperature)) {// 不是数字，则中文数字转换为阿拉伯数字
                    tmpTemperature=ChineseFingureUtils.figureToNum(tmpTemperature);
                }
                if(tmpTemperature.length()>0)
                	temperature=tmpTemperature;
                result.put("temperature_up",temperature);
            } else if (result.containsKey("temperature_down")) {
                String temperature = result.get("temperature_down"),tmpTemperature=temperature;
                if (!ChineseFingureUtils.isNum(tmpTemperature)) {// 不是数字，则中文数字转换为阿拉伯数字
                	tmpTemperature=ChineseFingureUtils.figureToNum(tmpTemperature);
                }
                if(tmpTemperature.length()>0)
                	temperature=tmpTemperature;
                result.put("temperature_down",temperature);
            }
            if (result.containsKey("speed")){
                String speed = result.get("speed"),tmpSpeed=speed;
                if (!ChineseFingureUtils.isNum(tmpSpeed)) {// 不是数字，则中文数字转换为阿拉伯数字
                	tmpSpeed = ChineseFingureUtils.figureToNum(tmpSpeed);
                }
                if(tmpSpeed.length()>0)
                	speed=tmpSpeed;
                result.put("speed",speed);
            } else if (result.containsKey("speed_up")) {
                String speed = result.get("speed_up"),tmpSpeed=speed;
                if (!ChineseFingureUtils.isNum(tmpSpeed)) {// 不是数字，则中文数字转换为阿拉伯数字
                	tmpSpeed = ChineseFingureUtils.figureToNum(tmpSpeed);
                }
                if(tmpSpeed.length()>0)
                	speed=tmpSpeed;
                result.put("speed_up",speed);
            } else if (result.containsKey("speed_down")) {
                String speed = result.get("speed_down"),tmpSpeed=speed;
                if (!ChineseFingureUtils.isNum(tmpSpeed)) {// 不是数字，则中文数字转换为阿拉伯数字
                	tmpSpeed = ChineseFingureUtils.figureToNum(tmpSpeed);
                }
                if(tmpSpeed.length()>0)
                	speed=tmpSpeed;
                result.put("speed_down",speed);
            }
            return true;
        }else if (focus.equals("PHONE_name")) {// 电话
        	// 说电话时，在电话簿没匹配到，就将说的认为是数字，添加到电话号码内
            if (ChineseFingureUtils.isChineseDigits(text)) {// 判断是否为中文数字
                text = ChineseFingureUtils.sequenceToNum(text);// 单个数字转化成阿拉伯数字
                result.remove("name");
                result.put("phone", text);// 增加电话号码字段
            }
            return true;
        }else if (focus.equals("SMS_contacts")) {// 短信收件人规整
        	// 说短信收件人时，在短信簿没匹配到，就将说的认为是数字，添加到短信号码内
            if (ChineseFingureUtils.isChineseDigits(text)) {// 判断是否为中文数字
                text = ChineseFingureUtils.sequenceToNum(text);// 单个数字转化成阿拉伯数字
                result.remove("name");
                result.put("phone", text);// 增加电话号码字段
            }
            result.remove("focus");
            result.put("focus", "MESSAGE");// 重新设置焦点词
            return true;
        }else if (focus.equals("MESSAGE_text")) {// 短信内容规整
        	// 说短信内容时，要处理下“九九八八七七六六五五”这种的识别结果
            if (ChineseFingureUtils.isChineseDigits(text)) {// 判断是否为中文数字
                text = ChineseFingureUtils.sequenceToNum(text);// 单个数字转化成阿拉伯数字
            }
            result.remove("focus");
            result.remove("text");
            result.put("focus", "MESSAGE");
            result.put("content", text);// 增加短信内容字段
            return true;
        }
        return true;
    }

    /**
     * 设置基本信息，包括版本、原始文本
     * @param map
     * @param rawtext
     * @param version
     */
    private void putBasicInf(Map<String,String> map, String rawtext, String version){
        // On success this is the trimmed text. When the templates failed to load, it is the text
        // as passed in.
        map.put("version", version);// 版本
        map.put("rawtext", rawtext);// 原始文本
    }

    /**
     * 设置成功信息，包括处理状态、处理msg、空字段
     * @param map
     */
    private void putSuccessInf(Map<String,String> map){
        // Status "0" pairs with message "ok". The "null" key carries the current nameNull value.
        map.put("status", "0");// 处理状态{0，1}
        map.put("message", "ok");// 处理msg
        map.put("null", nameNull);// 姓名为空
    }

    /**
     * 设置失败信息，包括处理状态、处理msg、焦点词
     * @param map
     * @param msg
     */
    private void putFailureInf(Map<String,String> map, String msg){
        map.put("status", "1");// 处理状态{0，1}
        map.put("message", msg);// 处理msg
        // Overwrites any focus already in the map, so every failure reports OTHER.
        map.put("focus", "OTHER");// 焦点标签
    }
}

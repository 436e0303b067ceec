/*
 * Receives recognition results from the local and online engines, runs NLP on each and stores it
 * in a FuseContext slot. It then passes the context through three filters in fixed order (common,
 * scene, online-first) until one returns FUSE_SUCCESS or FUSE_HANDLED. On success the chosen
 * result's NLU text is converted to the configured output type and sent to the HybridSRListener as
 * a result or failure message. nextSessionID is set at session start and moved past each sent
 * session, so results, re-fuse signals and fusion calls from older sessions are dropped. Filters
 * that wait post onStatus(0, …) back to this object, which reruns fusion.
 */
package com.eltanix.nlu.fuse;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.eltanix.nlu.HybridConstant;
import com.eltanix.nlu.HybridSR;
import com.eltanix.nlu.HybridSRListener;
import com.eltanix.nlu.anaylis.NLpHelper;
import com.eltanix.nlu.sr.IBaseSR;
import com.eltanix.nlu.sr.OnlineSocket;
import com.eltanix.nlu.sr.SRListener;
import com.eltanix.nlu.sr.SRResult;
import com.eltanix.nlu.utils.Map2XML;
import com.eltanix.nlu.utils.NetUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**  
 *
 *  处理结果融合
 *	主要流程
 *		接受识别结果返回上层
 * 		接受 NLP的返回的结果
 * 		组装到SRResult
 */
public class FuseResult implements SRListener,FilterListener{

	private static final String TAG = "FuseResult_HybridSR_PASS";
	
	/**
	 * Filter return codes. SUCCESS means the context's result index is final and should be sent,
	 * HANDLED means stop and wait for another trigger, and PASS lets the next filter decide.
	 */
	public static final int FUSE_SUCCESS = 1;
	public static final int FUSE_HANDLED = 2;
	public static final int FUSE_PASS = 3;
	
	private HybridSRListener listener;
	private OnlineListener onlineListener;
	

	public interface OnlineListener {
		void onSrOver(int decoderType,int error);
	}
	
	private Context context;
	/**
	 * Builds the filters in the order they are consulted and registers this object as each one's
	 * callback, so their delayed re-fuse signals arrive in onStatus(int, Bundle, int). resultNum
	 * sizes the context, which needs slots 0 and 1 because the filters read both.
	 */
	public FuseResult(Context context,HybridSRListener listener,int resultNum){
		int i = 0;
		filters[i++] = new CommonFuseFilter();
		filters[i++] = new SceneFuseFilter();
		filters[i++] = new OnlineFirstFuseFilter();
		this.context =context;
		this.listener = listener;
		fuseContext = new FuseContext(resultNum);
		
		for(i=0;i<filterNum;i++){
			if(filters[i]!=null)
				filters[i].SetCallback(this);
		}
	}
	
	public void setOnlineListener(OnlineListener listener) {
		this.onlineListener=listener;
	}
	
	private int nextSessionID =-1;
	// 模式/类型 0：离线，1：在线；返回 1：BYPASS，2：GOTHROUGH
	public int applyAdvanceSR(IBaseSR interSR,int srmode,String curScene,int sessionID)
	{
		// Starts a session: accepts its ID as the lowest valid one, clears the context, then
		// decides per engine. Mode 0 bypasses a local engine and mode 1 bypasses a remote engine.
		// A remote engine is also bypassed when there is no network, and anything else goes
		// through. curScene is not read here.
		nextSessionID = sessionID;
		fuseContext.init();
		if(srmode ==0 && interSR.getType()==IBaseSR.SR_TYPE_LOCAL)
			return  IBaseSR.CONST_SR_BYPASS;
		else if(srmode ==1 && interSR.getType()==IBaseSR.SR_TYPE_REMOTE)
			return  IBaseSR.CONST_SR_BYPASS;
		else if(interSR.getType()==IBaseSR.SR_TYPE_REMOTE )
		{
			if (!NetUtils.checkNetwork(this.context)) {
				Log.d(TAG, "network is not avaliable "
						+ " online CONST_SR_BYPASS");
				return  IBaseSR.CONST_SR_BYPASS;
			}
		}
		Log.d(TAG, "online and offline all CONST_SR_GOTHROUGH");
		return IBaseSR.CONST_SR_GOTHROUGH;
	}

	@Override
	public synchronized void onStatus(long type, long sessionID, String status) {
		if(listener!=null){
			Log.d(TAG, ">>>>>>>>>>>>> send out  status type=" + type + " status:"+status);
			listener.onResult(type, sessionID, status);
		}
	}
	
	private IFuseFilter filters[] = new IFuseFilter[filterNum];
	private static final int filterNum=3;
	private FuseContext fuseContext;
	
	public synchronized void callFuseProcess(int sessionID){
		if(sessionID < nextSessionID ){
			Log.d(TAG, "callFuseProcess , we have got result["+nextSessionID +"], so drop this result["+sessionID +"]");

			return;
		}

		int i=0;
		for(i=0;i<filterNum;i++){
			if(filters[i]==null)
				continue;
			
			// The first filter returning SUCCESS or HANDLED ends the loop. If all of them pass,
			// nothing is sent and fusion runs again on the next result or re-fuse signal.
			int ret = filters[i].Fuse(fuseContext);
			if(ret == FUSE_SUCCESS){
				SRResult res = fuseContext.getFinal();
				if(listener!=null){
					// A success needs error 0, non-empty text and existing NLU text. Anything else
					// is sent as a failure message with a fixed reply text.
					if(res.getNluText()!=null&&res.getText()!=null&&!res.getText().isEmpty()&&res.getError()==0){
						//Add JSON check
						if(HybridSR.result_type.equals(HybridConstant.VALUE_RESULT_TYPE_JSON))
						{
							try {
								// JSON mode converts the XML NLU text to JSON, and on a parse
								// error the XML text is kept.
								res.setNluText(XML.toJSONObject(res.getNluText()).toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else if(HybridSR.result_type.equals(HybridConstant.VALUE_RESULT_TYPE_PLAIN))
						{
							res.setNluText(res.getText());
						}
						else if(HybridSR.result_type.equals(HybridConstant.VALUE_RESULT_TYPE_CLOUD_JSON))
						{
							// Cloud JSON mode replaces the NLU text with the cloud NLP reply for
							// the recognized text, which may be null or a failure string.
							res.setNluText(getNLPJsonResult(res.getText()));
						}
						if(res.getNluText()!=null&&res.getNluText().contains("<song>"))
						{
						  // Takes the text between the first song tags and swaps in the value
						  // returned by contactMatch.update when the two differ. replace changes
						  // every occurrence of that text, not only the tagged one.
						  String song = res.getNluText().substring(res.getNluText().indexOf("<song>") + "<song>".length(), res.getNluText().indexOf("</song>"));
						  String aftsong = OnlineSocket.contactMatch.update(song, 2);
						  if(!song.equals(aftsong)){
							  res.setNluText(res.getNluText().replace(song,aftsong));
						}
					
						}
						//send to manager
						Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>send out a Result type:" +
								res.getDecoderType() + " text:"+res.getNluText());
						// Removes a bare null between tags while keeping its whitespace, so "<a>
						// null </a>" becomes "<a>  </a>".
						String nluText = res.getNluText() == null ? "" : res.getNluText().replaceAll(">(\\s*)null(\\s*)<", ">$1$2<");
						listener.onResult(HybridConstant.STATE_SR_MSG_Result, res.getSessionID(), nluText);
					}
					else
					{
						Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>send out a Result_FAILED type" +
								res.getDecoderType());
						res.setNluText("没听清，请重说");
						listener.onResult(HybridConstant.STATE_SR_MSG_Result_FAILED, res.getSessionID(), res.getNluText());
					}
				}
				// Moving past the sent session makes any later result or delayed re-fuse signal
				// for it be dropped.
				nextSessionID = res.getSessionID()+1;
				Log.d(TAG, "change sessionID to "+nextSessionID);
				break;
			}else if(ret == FUSE_HANDLED){
				//the fuse result has been sent out;
				Log.d(TAG, "fuse handled so break ,i="+i);
				break;
			}
		}
	}

	@Override
	public synchronized void onResult(SRResult result) {
		Log.d(TAG + "_FUSE", "onResult=" + result.getText() +" type="+result.getDecoderType() +" sessionID:"+result.getSessionID()+",error:"+ result.getError());
		// The online listener hears that the online engine finished before the stale-session
		// check, so it is told even about results that are then dropped.
		if(result.getDecoderType()==IBaseSR.SR_TYPE_REMOTE)//Online SR over
		{
			onlineListener.onSrOver(IBaseSR.SR_TYPE_REMOTE,result.getError());
		}
		
		if(result.getSessionID() < nextSessionID ){
			Log.d(TAG, "onResult, we have got result["+nextSessionID +"], "
					+ "so drop this result["+result.getSessionID()+"]");
			return;
		}
		//input result and do fuse process
		//do NLP analysis
		nlpProcess(result);
		// The decoder type is used as the slot index, matching the filters' use of slot 0 for
		// local and slot 1 for online.
		fuseContext.setResult(result.getDecoderType(), result);
		Log.d(TAG, "will to callFuseProcess");
		callFuseProcess(result.getSessionID());
	}

	private int nlpProcess(SRResult res){

		// Returns -1 and changes nothing when NLU text already exists or there is no text;
		// otherwise it returns 0.
		if(res.getNluText()!=null || res.getText()==null){
			 return -1; //already has nlu text or nothing to analyse
		}
		//do nlp analysis
		Map<String, String> result = null;
		if (res != null && nlphelper != null) {
			// The helper's map gets the decoder type added and is serialized to XML. Its focus is
			// stored on the result, where SceneFuseFilter reads it.
			result = nlphelper.handle(res.getText(), res.getScene());
			result.put("decoderType", res.getDecoderType()+"");
			String xmlResult = Map2XML.mapToXml(result);
			res.setFocus(result.get("focus"));
			//当Focus为 OTHER,但有原始nlutext时，使用原始nlutext
			if (res.getFocus().equals("OTHER") && res.getOriginNluText()!= null) {
				res.setNluText(res.getOriginNluText());
			}
			else
				res.setNluText(xmlResult);
		}
		else if (res != null) {
			res.setNluText(res.getText());
		}
		return 0;
	}
	
	private NLpHelper nlphelper;
	public void setNLP(NLpHelper helper){
		this.nlphelper = helper;
	}

	@Override
	public void onStatus(int msgid, Bundle bundle, int sessionid) {
		Log.d(TAG + "_FUSE", "onStatus = " + msgid + " sessionId=" + sessionid);
		// Message 0 is the re-fuse signal the waiting filters post when their timers end; other
		// IDs are only logged.
		if(msgid==0){
			//fuse filter wait 
			if(sessionid < nextSessionID ){
				Log.d(TAG, " onStatus, we have got result[" + nextSessionID +"], "
						+ "so drop this result["+sessionid +"]");
				return;
			}
			callFuseProcess(sessionid);
		}
	}
	// !!!!!!!!!!NLP ServerAPI!!!!!!!!!!!!!!!!!!
	private static final String URL = "http://nlp.example:8080/NLPService/parser?userid=demo&key=YOUR_API_KEY";
	//这里发送Cloud NLP并取回解析结果
	public String getNLPJsonResult(String onlineText)
	{
		// Posts the recognized text with fixed device fields as a JSON body and returns the
		// formatted reply. It returns null with no network or if reading the body throws
		// IllegalStateException, and a "Cloud NLP failed" text on other failures.
		String strResult = null;
		if (!NetUtils.checkNetwork(this.context))
			return null;
		HttpParams params = new BasicHttpParams();
		params.setParameter("charset", "UTF-8");
//		定义一个HttpClient使用post方法
		
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				10000);
		HttpPost post = new HttpPost(URL);
		
		post.addHeader("Content-Type", "application/json");
		post.addHeader("Accept-Encoding", "UTF-8");
		post.addHeader("charset", "UTF-8");
		
		JSONObject paramsJsonObject = new JSONObject();
			try {
				//设置好JSON字符串
				String custid = "000000";
				String provinceid = "北京市";
				String districtid = "海淀区";
				String locationid = "114.298659,30.566144";
				String modelnumb = "demo";
				paramsJsonObject.put("id", custid + modelnumb);
				paramsJsonObject.put("sessionId", "1");
				paramsJsonObject.put("currentLocationAvailable", 0);
				paramsJsonObject.put("province", provinceid);
				paramsJsonObject.put("city", provinceid);
				paramsJsonObject.put("district", districtid);
				paramsJsonObject.put("time", System.currentTimeMillis() + "");
				paramsJsonObject.put("location", locationid);
				paramsJsonObject.put("follow_up", "0");
				paramsJsonObject.put("requestType", "audio");
				paramsJsonObject.put("text", onlineText);
				paramsJsonObject.put("confidence", 1.0);
				paramsJsonObject.put("batteryPercent", "0");
				paramsJsonObject.put("powerSavingMode", "0");
				Log.d(TAG + "location=", " sendto NLP Server json="+paramsJsonObject.toString());
				post.setEntity(new StringEntity(paramsJsonObject.toString(), "UTF-8"));

				} catch (JSONException e) {
				e.printStackTrace();
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		HttpResponse httpResponse = null;
				try {
					//发送请求并等待响应
					httpResponse = httpClient.execute(post);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}

		//若状态码为200 ok
		if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
			//读返回数据
			HttpEntity result = httpResponse.getEntity();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(result.getContent()));
				String line = "";
				String jsonResult = "";

				// readLine drops the line breaks, so the body is joined into one line before
				// format re-indents it.
				while ((line = br.readLine()) != null) {
					jsonResult += line;
					}
				br.close();
				strResult=format(jsonResult);
				httpClient.getConnectionManager().shutdown();
				return strResult;
				}catch (IllegalStateException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
					strResult = "Cloud NLP failed";
						}
		} else if(httpResponse != null){
			Log.d(TAG,"httpResponse.getStatusLine().getStatusCode()="+httpResponse.getStatusLine().getStatusCode());
			strResult = "Cloud NLP failed http status="+httpResponse.getStatusLine().getStatusCode();
		} else {
			strResult = "Cloud NLP failed";
			Log.d(TAG,"httpResponse =null");
		}
		httpClient.getConnectionManager().shutdown();
		return strResult;
	}

	//简约式格式化 JSON 
	private static  String format(String jsonStr) {
		// Pretty-prints JSON: a line break goes after each brace, bracket and comma outside
		// strings, closing ones go on their own line, and each open level adds one tab. For
		// example {"a":[1,2]} becomes lines "{", tab "a":[, two tabs 1, two tabs 2, tab ], then
		// "}".
		int level = 0;
		StringBuffer jsonFormatStr = new StringBuffer();
		boolean inString = false, escaped = false; // 字符串内的字符原样保留
		for(int i=0;i<jsonStr.length();i++){
			char c = jsonStr.charAt(i);
			if(level>0&&'\n'==jsonFormatStr.charAt(jsonFormatStr.length()-1)){
				jsonFormatStr.append(getLevelStr(level));
			}
			if (c == '"' && !escaped)
				inString = !inString;
			// escaped holds only for the character after an unescaped backslash inside a string,
			// so \" does not end the string.
			escaped = inString && c == '\\' && !escaped;
			// Inside a string every character falls to default and is copied unchanged.
			switch (inString ? ' ' : c) {
			case '{':
			case '[':
				jsonFormatStr.append(c+"\n");
				level++;
				break;
			case ',':
				jsonFormatStr.append(c+"\n");
				break;
			case '}':
			case ']':
				jsonFormatStr.append("\n");
				level--;
				jsonFormatStr.append(getLevelStr(level));
				jsonFormatStr.append(c);
				break;
			default:
				jsonFormatStr.append(c);
				break;
			}
		}
		return jsonFormatStr.toString();
	}
	private static String  getLevelStr(int level){
		StringBuffer levelStr = new StringBuffer();
		for(int levelI = 0;levelI<level;levelI++){
			levelStr.append("\t");
		}
		return levelStr.toString();
	}
}

/*
 * Runs one recognition session over two decoders: a local one fed raw PCM, and a socket one fed
 * Speex-compressed frames. Both report to one FuseResult, which combines their results for the
 * listener. The expected call order is construct, init, optional setParam or uploadDict, startSR,
 * repeated processData, then stopSR. startSR and stopSR send a start marker and an end marker with
 * no audio to both decoders. Each data chunk is split between the local decoder and the
 * encoder-to-socket path. The static fields are shared by every instance.
 */
package com.eltanix.nlu;

import android.content.Context;
import android.util.Log;

import com.eltanix.nlu.anaylis.NLpHelper;
import com.eltanix.nlu.fuse.FuseResult;
import com.eltanix.nlu.sr.IBaseSR;
import com.eltanix.nlu.sr.LocalSR;
import com.eltanix.nlu.sr.SaveLocalVoice;
import com.eltanix.nlu.sr.SocketSR;
import com.eltanix.nlu.sr.SpeechData;
import com.eltanix.nlu.sr.SpeexProcess;
import com.eltanix.nlu.utils.Map2XML;
import com.eltanix.nlu.utils.NlpScene;

public class HybridSR{
	private static final String TAG = "HybridSR_PASS";
	
	private int sessionID = 0;

	private FuseResult fuseResult;
	/**
	 * Sizes both the decoder array and FuseResult. processData addresses slot 0 as the local
	 * decoder and slot 1 as the socket decoder, and its marker loop counts to a literal 2, so
	 * these slots form a fixed layout.
	 */
	private int decoderNum = 2;
	private IBaseSR srDecoders[]= new IBaseSR[decoderNum];
	private NLpHelper nlphelper;
	private SaveLocalVoice localVoice;
	private SpeexProcess speexProcess;
	/**
	 * Counts raw PCM bytes passed to the public processData since the last startSR. It is static,
	 * so every instance adds to the same counter.
	 */
	public static int totalAudioLen = 0;
	private HybridSRListener listener;
	
	public static Context context;
	
	/**
	 * Set through setParam. Only the value "cloud_json" changes testNlp's output; any other value
	 * produces XML.
	 */
	public static String result_type="xml";
	
	/**
	 * fuseResult is built before the decoders because both take it as their result sink.
	 * localVoice is registered with fuseResult as its online listener.
	 */
	public HybridSR(Context context_, HybridSRListener listener)
	{
		HybridSR.context = context_;
		fuseResult = new FuseResult(context_, listener, decoderNum);
		this.listener = listener;
		srDecoders[0] = new LocalSR(fuseResult, context_);
		srDecoders[1] = new SocketSR(fuseResult, context_);
		localVoice = new SaveLocalVoice();
		fuseResult.setOnlineListener(localVoice);
		speexProcess = new SpeexProcess();
	}
	
	/**
	 * Reports success when at least one decoder's init returns 0. Example: the local decoder
	 * returns 0 and the socket decoder fails, so count=1 and the method returns true. The NLP
	 * helper and Speex encoder are set up whatever the decoders return.
	 */
	public boolean init(String resDir)
	{
		int i = 0;
		int ret = 0;
		int count = 0;
		for(i = 0; i < decoderNum; i++){
			ret = srDecoders[i].init(resDir);
			if(ret == 0)
				count++;
		}
		
		nlphelper=new NLpHelper(resDir);
		fuseResult.setNLP(nlphelper);
		
		speexProcess.init();
		
		if(count==0)
			return false;
		else
			return true;
	}

	/**
	 * For each decoder, the value from fuseResult.applyAdvanceSR sets its pass flag, and it
	 * receives the NLP scene id, command and session id before reset. An unrecognised scene maps
	 * to "". The start marker goes out before localVoice and the encoder are started. The return
	 * value is that of processData, which is always 0.
	 */
	public int startSR(int sid, String scene, int mode, String cmd)
	{		
		Log.d(TAG,"startSR sid="+sid+" scene="+scene+" cmd="+cmd);
		sessionID = sid;
		totalAudioLen = 0;
		for(int i = 0; i < decoderNum; i++){
			int res = fuseResult.applyAdvanceSR(srDecoders[i], mode, scene, sid);
			srDecoders[i].setPass(res);
			srDecoders[i].setScene(parseSceneId(scene));
			srDecoders[i].setCmd(cmd);
			srDecoders[i].setSessionID(sid);
			srDecoders[i].reset();
		}
		// 类型 1：开始
		int ret = processData(null, 0, 1);
		
		localVoice.start();
		speexProcess.ready();
		return ret;
	}

	public int processData(byte[] data, int length)
	{
		// Counts the uncompressed length, not the Speex output size.
		totalAudioLen += length;
		// 类型 2：数据
		return processData(data, length, 2);
	}

	public int stopSR()
	{
		Log.d(TAG,"stopSR");
		// Voice saving stops before the end marker is sent.
		localVoice.stop();
		// 类型 3：结束
		return processData(null, 0, 3);
	}

	public int cancelSR()
	{
		Log.d(TAG,"cancelSR do nothing");
		return HybridConstant.STATE_SUCCESS;
	}
	
	/**
	 * With audio, the PCM goes to the encoder. When a frame is ready (spxLen>0), the compressed
	 * bytes go to the socket decoder, the voice saver and the listener. The raw PCM always goes to
	 * the local decoder. With null data or zero length, one marker of the given type goes to both
	 * decoders.
	 */
	private int processData(byte[] data, int length, int type)
	{
		long starttime = System.currentTimeMillis();
		SpeechData speechData= null;
		if(data!=null && length>0){ //分别处理,本地和在线
			// spxLen can be 0 while the encoder is still collecting input, and then the socket
			// path receives nothing for this chunk.
			int spxLen = speexProcess.processData(data, length);	
			if(spxLen>0){
				srDecoders[1].process(new SpeechData(speexProcess.getSpxData(), spxLen, type, sessionID));
				localVoice.processData(speexProcess.getSpxData(),spxLen);
				listener.onSpxAudioData(speexProcess.getSpxData(),spxLen);
			}
			srDecoders[0].process(new SpeechData(data, length, type, sessionID));
			return 0;
		}else {
			// One SpeechData object is passed to both decoders.
			speechData = new SpeechData(data, length, type, sessionID);
			for(int i=0;i<2;i++){
				srDecoders[i].process(speechData);
			}
		}
		Log.d(TAG,"qiwen123 end1 use time=" + (System.currentTimeMillis()-starttime));
		return 0;
	}
	
	public int getSessionID() {
		return sessionID;
	}

	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}
	
	/**
	 * Runs NLP on text without audio, and returns null until init has created nlphelper.
	 */
	public String testNlp(String text,String scene){
		Log.d(TAG+"testNlp", "testnlp"+text+",scene="+scene);
		if(nlphelper==null){
			Log.d(TAG+"testNlp", "nlphelper is null,can't parse text:"+text);
			return null;
		}
			
		if (result_type.equals(HybridConstant.VALUE_RESULT_TYPE_CLOUD_JSON))
			return fuseResult.getNLPJsonResult(text);
		else
			return Map2XML.mapToXml(nlphelper.handle(text,parseSceneId(scene)));
	}
	
	/**
	 * Translates a HybridConstant scene string to an NlpScene id. For example, "cmd_select"
	 * becomes NlpScene.CHOICE. A null or unknown string only logs and returns "".
	 */
	private String parseSceneId(String scene){
		String ret = "";
		if(HybridConstant.PARAM_SR_SCENE_ALL.equals(scene)){
			Log.d(TAG,"start SceneId = ALL");
			ret = NlpScene.ROOT;
		}
		else if(HybridConstant.PARAM_SR_SCENE_CONTACTS.equals(scene)){
			Log.d(TAG,"start SceneId = CONTACT_NAME");
			ret = NlpScene.CONTACT_NAME;
		}
		else if(HybridConstant.PARAM_SR_SCENE_CONFIRM.equals(scene)){
			Log.d(TAG,"start SceneId = CONFIRM");
			ret = NlpScene.CONFIRM;
		}
		else if(HybridConstant.PARAM_SR_SCENE_SELECT.equals(scene)){
			Log.d(TAG,"start SceneId = SELECT");
			ret = NlpScene.CHOICE;
		}
		else if(HybridConstant.PARAM_SR_SCENE_POI.equals(scene)){
			Log.d(TAG,"start SceneId = POI");
			ret = NlpScene.NAVI_DEST;
		}
		else if(HybridConstant.PARAM_SR_SCENE_SMS_COMMAND.equals(scene)){
			Log.d(TAG,"start SceneId = SMS_COMMAND");
			ret = NlpScene.SMS_CMD;
		}
		else if(HybridConstant.PARAM_SR_SCENE_SMS_INPUT.equals(scene)){
			Log.d(TAG,"start SceneId = SMS_INPUT");
			ret = NlpScene.SMS_INPUT;
		}
		else if(HybridConstant.PARAM_SR_SCENE_SMS_CONTACTS.equals(scene)){
			Log.d(TAG,"start SceneId = SMS_CONTACT_NAME");
			ret = NlpScene.SMS_CONTACT_NAME;
		}
		else{
			Log.d(TAG,"Scene ERROR!!!!!!!!!");
		}
		
		return ret;
	}
	/**
	 * Unknown parameters are ignored, and the result is always STATE_SUCCESS. For the server key,
	 * Integer.valueOf throws NumberFormatException when the port part is not a number.
	 */
	public int setParam(String param,String value){
		Log.d(TAG+"FR", "param:"+param+"...value:"+value);
		if(HybridConstant.PARAM_RESULT_TYPE.equals(param)){
			result_type=value;
		}else if(HybridConstant.PARAM_SR_CLOUD_IP_PORT.equals(param)){
			String []s=value.split(":");
			if(s.length==2){
				srDecoders[1].setServerIP_Port(s[0],Integer.valueOf(s[1]));
			}
		}
		return HybridConstant.STATE_SUCCESS;
	}
	/**
	 * Sends the word list to both decoders, ignores their return values and always reports
	 * success.
	 */
	public int uploadDict(String wordlist, int bOnlyUploadToCloud){
		for(int i = 0; i < decoderNum; i++){
			srDecoders[i].uploadDict(wordlist, bOnlyUploadToCloud);
		}
		return HybridConstant.STATE_SUCCESS;
	}
}

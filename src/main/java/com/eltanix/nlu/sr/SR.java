/*
 * Wraps a native speech decoder, reached through one HawkDecoderJni bridge, behind static handles
 * that every SR instance shares. create reads resDir/resource/decoder.conf and gets resource,
 * decoder and result handles. It also starts a background thread that loads tag resources. start
 * chooses decoder scenes from an NlpScene value, appendAudioData feeds audio chunks, and
 * endAudioData reads the result into one shared STTResult stamped with the last accepted scene.
 * uploadDict registers contact, song, singer and app names from a JSON word list, but only after
 * the tag load has finished. The other calls do no native work until create has succeeded.
 */
package com.eltanix.nlu.sr;

import android.annotation.SuppressLint;
import android.util.Log;

import com.eltanix.jni.HawkDecoderJni;
import com.eltanix.jni.STTResult;
import com.eltanix.nlu.HybridConstant;
import com.eltanix.nlu.log.HybridFlow;
import com.eltanix.nlu.utils.NlpScene;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SR 
{
	private static final String TAG = "SR_HybridSR";

	/**
	 * One bridge for the whole process, so instance methods on any SR object drive the same native
	 * decoder.
	 */
	private static HawkDecoderJni decoder = new HawkDecoderJni();
	/**
	 * A zero handle means "not created". resourcePtr is the gate that start, appendAudioData,
	 * endAudioData and uploadLocalDict check before calling native code.
	 */
	private static long resourcePtr;
	private static long decoderPtr;
	private static long resultPtr;
	private  int mSessionId;
	/**
	 * A single object reused by every endAudioData call, so a result a caller keeps is overwritten
	 * by the next call.
	 */
	private static STTResult sttResult = new STTResult();
	/**
	 * The last scene accepted by start, copied onto each result. It starts as ROOT.
	 */
	private static String sceneId=NlpScene.ROOT;

	@SuppressLint("SdCardPath")
	public static synchronized int create(String resDir) 
	{
		Log.d(TAG, "onCreate");
		Log.d(TAG + HybridFlow.CONNECT_SR, "[SR:create] resDir=" + resDir);
		
		// A nonzero resource handle means an earlier create got past initDecoder. The -3 code
		// keeps this case apart from the missing-config code and from the native-failure code 1.
		if(resourcePtr!=0){
			Log.d(TAG, "Rsource has inited ,so return");
			return -3;
		}
		
		// Example: a resDir of "/data/sr" gives "/data/sr/resource/decoder.conf". A missing file
		// returns before any native call.
		String hawkResDir = resDir + "/resource/decoder.conf";
		
		File file = new File(hawkResDir);

		if (file.exists() == false) 
		{
			return HybridConstant.ERROR_RESOURCE_NOT_FOUND;
		}
        
		// initDecoder takes the config file path and returns a resource handle, or 0 on failure.
		// The decoder and tag calls that follow all build on this handle.
		resourcePtr = decoder.initDecoder(hawkResDir);

		if (resourcePtr == 0) 
		{
			Log.e(TAG + HybridFlow.CONNECT_SR, "[SR:create] initResource failed");
			return 1;
		} else
		{
			Log.d(TAG + HybridFlow.CONNECT_SR, "[SR:create] initResource SUCCESS");
		}

		decoderPtr = decoder.createDecoderWithSampleRate(resourcePtr, 16000, 8000);

		if (decoderPtr == 0)
		{
			Log.e(TAG + HybridFlow.CONNECT_SR, "[SR:create] createDecoder failed");
			resourcePtr = 0; // 未完成创建，下次create重新初始化
			return 1;
		} else 
		{
			Log.d(TAG + HybridFlow.CONNECT_SR, "[SR:create] createDecoder SUCCESS");
		}

		// The result handle is created once here and passed to every later getResult call.
		resultPtr = decoder.apiCreateResult();
		if (resultPtr == 0) 
		{
			Log.e(TAG + HybridFlow.CONNECT_SR, "[SR:create] createResult  failed");
			resourcePtr = 0; // 未完成创建，下次create重新初始化
			return 1;
		} else 
		{
			Log.d(TAG + HybridFlow.CONNECT_SR, "[SR:create] createResult SUCCSS");
		}
		
		//在后台线程中加载标签资源
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "start to initTagRes");
				decoder.initTagRes(resourcePtr);
				isInitTagRes=true;
				Log.d(TAG, "end initTagRes");
			}
		}).start();
		
		Log.d(TAG + HybridFlow.CONNECT_SR, "[SR:create] create SUCCESS");
		return 0;
	}

	/**
	 * Returns 0 on success, 1 when the native start fails, or an error constant for an uncreated
	 * decoder or an unknown scene. The session id is stored before any check.
	 */
	public  int start(String scene, int mode, String cmd,int sessionId) {
		Log.d(TAG, "start"+" scene="+scene+" mode="+mode+" cmd="+cmd+" sessionId="+sessionId);
		mSessionId = sessionId;
		if (resourcePtr == 0) {
			return HybridConstant.ERROR_RESOURCE_NOT_FOUND;
		}
		int ret = -1;
		// ROOT and the two SMS scenes start the decoder without a named scene.
		if(NlpScene.ROOT.equals(scene) || NlpScene.SMS_CMD.equals(scene) ||  NlpScene.SMS_INPUT.equals(scene)) {
			Log.d(TAG, "start SceneId = "+scene);
			sceneId = scene;
			ret = decoder.startDecoder(decoderPtr);
		}
		else if(NlpScene.CONTACT_NAME.equals(scene) || NlpScene.SMS_CONTACT_NAME.equals(scene))
		{
			Log.d(TAG, "start SceneId = "+scene+",rbmnum");
			sceneId = scene;
			// ret is overwritten by each native call, so only the final start call decides the
			// return value. Example: for CONTACT_NAME, three startup scenes (rbm, cmd, num) are
			// added, and then the decoder starts with "name".
			ret = decoder.addStartupScene(decoderPtr, "rbm");
			ret = decoder.addStartupScene(decoderPtr, "cmd");
			ret = decoder.addStartupScene(decoderPtr, "num");
			ret = decoder.startDecoderWithScene(decoderPtr, "name");
		}else if(NlpScene.CONFIRM.equals(scene)) {
			Log.d(TAG, "start SceneId = CONFIRM");
			sceneId = scene;
			ret = decoder.addStartupScene(decoderPtr, "rbm");
			ret = decoder.startDecoderWithScene(decoderPtr, "cmd");
		}
		else if(NlpScene.CHOICE.equals(scene)) {
			Log.d(TAG, "start SceneId = SELECT");
			sceneId = scene;
			ret = decoder.addStartupScene(decoderPtr, "rbm");
			ret = decoder.startDecoderWithScene(decoderPtr, "cmd");
		}
		else if(NlpScene.NAVI_DEST.equals(scene)) {//POI
			Log.d(TAG, "start SceneId = POI");
			sceneId = scene;
			ret = decoder.startDecoderWithScene(decoderPtr, "poi");
		}
		else
		{
			// An unknown scene returns before sceneId changes, so results keep the previous scene.
			Log.d(TAG, "start SR_SCENE ERROR!!");
			return HybridConstant.ERROR_SR_INVALID_SCENE;
		}
		// Any nonzero native status is collapsed to 1.
		if (ret != 0) {
			Log.w(TAG + HybridFlow.SR,"[SR:start] startDecoder failed ret="+ret);

			return 1;
		}
		Log.d(TAG + HybridFlow.SR, "[SR:start] startDecoder success");
		return 0;
	}

	/**
	 * Passes the chunk straight to processData and returns its native status. It returns 1 when
	 * create has not succeeded.
	 */
	public int appendAudioData(byte[] audioBytes, int audioLength) {
		if (resourcePtr == 0) {
			Log.d(TAG, "appendAudioDta resourcePtr=0 ERROR!!!!!");
			return 1;
		}
		int i = decoder.processData(decoderPtr, audioBytes, audioLength);
		
		if (i != 0) {
			Log.w(TAG + HybridFlow.SR,"[SR:appendAudioData] decoder.processData FAILED, i="+ i);
		}
		return i;
	}

	public STTResult endAudioData() {
		if (resourcePtr == 0) {
			
			sttResult.setError(HybridConstant.STATE_SR_MSG_Result_FAILED);
			return sttResult;
		}
		int ret = decoder.getResult(decoderPtr, resultPtr, sttResult);
		// A text of "_F" counts as failure even when getResult returned 0. Example: ret 0 with
		// text "_F" becomes -1, and the error is set.
		if(sttResult.getText().equals("_F")){
			ret=-1;
		}
		if (ret == 0) 
		{
			
			Log.d(TAG + HybridFlow.SR, "[SR:endAudioData] decoder.getResult SUCCESS, result="+sttResult.getText());
		} else 
		{
			Log.w(TAG + HybridFlow.SR, "[SR:endAudioData] decoder.getResult FAILED ret=" + ret);
			sttResult.setError(HybridConstant.STATE_SR_MSG_Result_FAILED);
		}
		// The scene is stamped on both the success and failure paths.
		sttResult.setScene(sceneId);	
		
		return sttResult;

	}

	/**
	 * Only logs and returns 0. It leaves the native handles and the current scene unchanged.
	 */
	public int stop() {
		Log.d(TAG + HybridFlow.SR, "[SR:stop]");
		return 0;
	}

	public int destroy()
	{
		// Frees only the decoder handle. The handles are cleared, so start, appendAudioData and
		// endAudioData are refused until create runs again.
		decoder.destroyDecoder(decoderPtr);
		decoderPtr = resourcePtr = 0;
		return 0;
	}
	
	/**
	 * Synchronized, so two uploads never interleave tag creation. The call can block while tag
	 * resources load. A wordlist that is not a JSON object, or that lacks "grm", returns
	 * ERROR_INVALID_PARAM. Errors inside entries are caught further down and still return 0.
	 */
	public synchronized int uploadDict(String wordlist, int bOnlyUploadToCloud){
		
		Log.d(TAG, "uploadDict"+" length:"+wordlist.length()+",uploadToCloud:"+bOnlyUploadToCloud);
		try {
			uploadLocalDict(wordlist);
		} catch (JSONException e) {
			e.printStackTrace();
			return HybridConstant.ERROR_INVALID_PARAM;
		}
		
		return 0;
	}

	/**
	 * Returns silently before create has succeeded. Input shape read here:
	 * {"grm":[{"dictname":"contact","dictcontent":[{"name":"..."}]}]}. The dictname values it acts
	 * on are contact, songs, singers and apps.
	 */
	private void uploadLocalDict(String wordlist) throws JSONException {
		if(resourcePtr==0){
			Log.d(TAG, "localSR resource is not inited");
			return ;
		}
		// Sleeps in 200 ms steps. An interrupt is only logged, so the wait ends only when the
		// loader thread sets the flag.
		while(isInitTagRes==false){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "isInitTagRes =true");
		
		
		JSONObject dict=new JSONObject(wordlist);
		JSONArray grmArray=dict.getJSONArray("grm");
		try{
		// Each array stays null when its dictname is absent, and that tag type is then skipped.
		JSONArray contactArray=null;
		JSONArray songArray=null;
		JSONArray singerArray=null;
		JSONArray appArray=null;
		
		Log.d(TAG, "grmArray len="+grmArray.length());
		for(int i=0;i<grmArray.length();i++){
			JSONObject jsonObject = grmArray.getJSONObject(i);
			String dictname=jsonObject.getString("dictname");
			JSONArray dictcontentArray=jsonObject.getJSONArray("dictcontent");
			
			// Unknown dictnames are ignored. A repeated dictname replaces the earlier array.
			if("contact".equals(dictname))
				contactArray=dictcontentArray;
			else if("songs".equals(dictname))
				songArray=dictcontentArray;
			else if("singers".equals(dictname))
				singerArray=dictcontentArray;
			else if("apps".equals(dictname)){
				appArray=dictcontentArray;
			}
		}
		

		
		
		if(contactArray!=null){
			// Each tag type follows the same order: create, add context, add names, processTag,
			// then destroy, which also runs when an entry fails. The type is skipped entirely if
			// createTagInst returns 0.
			long contactTagInst=decoder.createTagInst(resourcePtr,"_N_","name",30.0f);
			Log.d(TAG, "contact Tag Inst:"+contactTagInst);
			if(contactTagInst != 0){
				String pron="ei3 o1 a3 iao4 ong1";
				String initials="h b d f x";
				decoder.addTagContext(contactTagInst, pron, initials);
				try{
				for(int i=0;i<contactArray.length();i++){
					String name=contactArray.getJSONObject(i).getString("name");
					// A failing add does not stop the loop. Only the first entry's status is
					// logged.
					int ret=decoder.addTextAsTag(contactTagInst, name,0.0f,0);
					if(i==0)
						Log.d(TAG, "add Text[N]:"+name+",status["+ret+"]");
				}
				decoder.processTag(contactTagInst);
				}finally{
				decoder.destoryTagInst(contactTagInst);
				}
			}
		}
		
		if(songArray!=null){
			long songTagInst=decoder.createTagInst(resourcePtr,"_M_","music",30.0f);
			Log.d(TAG, "music Tag Inst:"+songTagInst);
			if(songTagInst != 0){
				String pron="e1 ou3 v3";
				String initials="b g n t f";
				decoder.addTagContext(songTagInst, pron, initials);
				try{
				for(int i=0;i<songArray.length();i++){
					String name=songArray.getJSONObject(i).getString("name");
					int ret=decoder.addTextAsTag(songTagInst, name,0.0f,0);
					if(i==0)
						Log.d(TAG, "add Text[M]:"+name+",status["+ret+"]");
				}
				decoder.processTag(songTagInst);
				}finally{
				decoder.destoryTagInst(songTagInst);
				}
			}
		}
		
		if(singerArray!=null){
			long singerTagInst=decoder.createTagInst(resourcePtr,"_S_","singer",30.0f);
			Log.d(TAG, "singer Tag Inst:"+singerTagInst);
			if(singerTagInst != 0){
				String pron="ing1 ao3 ang4 o1 ian3 ou3 ou3 ia4 ie1 v3";
				String initials="d ch";
				decoder.addTagContext(singerTagInst, pron, initials);
				try{
				for(int i=0;i<singerArray.length();i++){
					String name=singerArray.getJSONObject(i).getString("name");
					int ret=decoder.addTextAsTag(singerTagInst, name,0.0f,0);
					if(i==0)
						Log.d(TAG, "add Text[S]:"+name+",status["+ret+"]");
				}
				decoder.processTag(singerTagInst);
				}finally{
				decoder.destoryTagInst(singerTagInst);
				}
			}
		}
		
		if(appArray!=null){
			long appTagInst=decoder.createTagInst(resourcePtr,"_A_","app",30.0f);
			Log.d(TAG, "app Tag Inst:"+appTagInst);
									
			if(appTagInst != 0){
				String pron="a3 iang1 ang4 ei3 ai1 ia4 ing2 i3 ong4 i4 u1 iao4 ing2 ix3 e5 e1";
				String initials="d vv k q g t z t";
				decoder.addTagContext(appTagInst, pron, initials);
				try{
				for(int i=0;i<appArray.length();i++){
					String name=appArray.getJSONObject(i).getString("name");
					// Names found in setapps are not added, so the first-entry log shows -1 when
					// that name is built in.
					int ret = -1;
					//内置应用名不加入标签
					if(!setapps.contains(name))
					{
						ret=decoder.addTextAsTag(appTagInst, name,0.0f,0);
					}
					if(i==0)
						Log.d(TAG, "add Text[A]:"+name+",status["+ret+"]");
				}
				decoder.processTag(appTagInst);
				}finally{
				decoder.destoryTagInst(appTagInst);
				}
			}
		} 
		
		
		}
		catch(JSONException e){
			Log.e(TAG, "jsonException"+e.getMessage());
			e.printStackTrace();
		}finally{
			Log.d(TAG, "uploadDict 加载通讯录或者音乐完成");
		}
	
	}

	private static String appNames = "收音机,多媒体,导航,电话,语音助手,一点通,车载天气,车载新闻,设置,蓝牙,蓝牙音乐,短信,音乐,360全景,绑定,背景图片,车厂通知,车辆设置,道路救援,呼叫爱车,日历,视频,手机互联,胎压监测,图库,违章查询,系统设置,一键导航,apps,ipod音乐,ipod,hdmi,devtools,路况通";
	/**
	 * Exact-match set of app names that are kept out of the app tag.
	 */
	private static Set<String> setapps = new HashSet<String>(); 
	/**
	 * Volatile, so the write from the loader thread is seen by the thread polling in
	 * uploadLocalDict.
	 */
	private static volatile boolean isInitTagRes=false;
	static{
		
		
		// The list is split on commas with no trimming, so matches must be exact, including case
		// and spacing.
		String []nameArray = appNames.split(",");
		for(String name : nameArray) {
			setapps.add(name);
		}
	}
	
}

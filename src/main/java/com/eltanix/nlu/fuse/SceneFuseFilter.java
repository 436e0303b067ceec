/*
 * Gives a phone-related focus (PHONE or PHONE_name) priority, so a local result with that focus
 * wins at once. An online phone result with no local result yet waits for the remaining time. It
 * is then marked delayed and re-fused through the callback, so the next pass sends it. An online
 * phone result whose rt has reached maxRT, or which was already delayed, is sent directly. Any
 * other case returns FUSE_PASS to the next filter.
 */
package com.eltanix.nlu.fuse;

import android.os.Handler;
import android.util.Log;

import com.eltanix.nlu.sr.SRResult;

/**
 * phone结果拥有最高事物优先级
 * 若离线命中phone，直接使用离线识别结果
 * 如果在线命中为phone 
 * 	  1.离线没有结果，则等待离线结果最长至maxRT，超时后使用在线结果
 *    2.离线已有结果但没有命中phone，交给后续过滤器处理
 * */
public class SceneFuseFilter implements IFuseFilter {
	private static final String TAG = "SceneFuseFilter_HybridSR_PASS";
	
	private final float maxRT = 1.3f;
	
	private FilterListener callback = null;
	private Handler handler = new Handler();
	@Override
	public int Fuse(FuseContext ctx) {
		SRResult onlineResult = ctx.results[1];
		SRResult localResult = ctx.results[0];
		        //离线命中phone 直接使用
			if (localResult != null && ( "PHONE".equals(localResult.getFocus()) || "PHONE_name".equals(localResult.getFocus()))) {
				ctx.setResultIndex(0);
				Log.d(TAG + "_FUSE", "local is PHone,so use local result");
				return FuseResult.FUSE_SUCCESS;
			}
  			//在线命中phone
			if (onlineResult != null && ( "PHONE".equals(onlineResult.getFocus()) || "PHONE_name".equals(onlineResult.getFocus()))) {
		 	                                                    //离线结果也不为空  并且事物也不属于phone相关
				 if(localResult!= null)
				 {
					 Log.d(TAG, "online is phone 离线结果也不为空，但理解不是phone相关，此时不处理 SceneFuse pass");
					 return FuseResult.FUSE_PASS;
				 }
				 //在线rt小于最大容忍接收等待时间且未被延时则等待，超时后设置当前结果为延时结果并重新发送数据 否则直接返回结果
			      if (maxRT > onlineResult.getRt() && !onlineResult.getIsDelay())
			      {
				//（最大RT - 在线rt）* 录音时长 = 剩下的等待时间
				int wait_ms =(int) ((maxRT - onlineResult.getRt()) * onlineResult.getVoiceDuration());
				// With rt 0.8 and a duration of 2000 the wait is about 1000, truncated. A wait of
				// zero or less, as with a zero duration, skips the timer and the filter passes.
				if(wait_ms>0){
					Log.d(TAG + "_FUSE", "online Result is PHOne so "
							+ " : will wait localResult for timeout:"+wait_ms);
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							if(callback!=null){
								Log.d(TAG, "wait over,reSend a online Result after"+wait_ms+"ms");
								// The delay flag is set only when the timer fires, so the re-fuse
								// pass reaches the branch that sends the online result.
								onlineResult.setIsDelay(true);
								callback.onStatus(0, null, onlineResult.getSessionID());
							}
						}
					}, wait_ms);
					return FuseResult.FUSE_HANDLED;
				}
				
								
				}
	    	  else
	    	  {
	    		  ctx.setResultIndex(1);
	    		  Log.d(TAG + "_FUSE", "online result is Phone ,but rt > maxRT"
	    		  		+ ",so use onlline result rt:" + onlineResult.getRt()
	    		  		+" maxRT:"+ maxRT 
						+ " isdelay:"+onlineResult.getIsDelay());
				return FuseResult.FUSE_SUCCESS;
				
	    	 }
			}
			Log.d(TAG, "SceneFuse PASS");
			return FuseResult.FUSE_PASS;
	}

	@Override
	public void SetCallback(FilterListener callback) {
		this.callback = callback;
	}

}

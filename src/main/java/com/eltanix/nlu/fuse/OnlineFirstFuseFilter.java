/*
 * Prefers the online result, which is used as soon as it is present. A local result on its own is
 * used if its rt is at least maxRT or it was already delayed. Otherwise it is marked delayed and a
 * timer re-sends a fuse signal for its session through the callback. The next pass then takes the
 * local result, unless the online result arrived first.
 */
package com.eltanix.nlu.fuse;

import android.os.Handler;
import android.util.Log;

import com.eltanix.nlu.sr.SRResult;

/**
 * 当在线结果到达时，直接使用在线结果；
 * 当离线结果到达后，其rt大于预设的最大RT（因为在线命中率高，离线命中率低），或者已经被延时，
 * 则使用离线结果，否则延时等待在线到达，超时后重新发送消息，使用离线结果
 */
public class OnlineFirstFuseFilter implements IFuseFilter {

	private static final String TAG = "OnlineFristFilter_HybridSR_PASS";
	
	private float maxRT = 1.3f;
	private Handler handler = new Handler();

	@Override
	public int Fuse(FuseContext ctx) {
		SRResult onlineResult = ctx.results[1];
		SRResult localResult = ctx.results[0];
		
		// 如果在线结果到了，则融合的结果为在线。
		if (onlineResult != null) {
			ctx.setResultIndex(1);
			Log.d(TAG + "_FUSE", "online first,use online Result");
			return FuseResult.FUSE_SUCCESS;
		}
		
		// 本地结果到了,但是在线结果没有到
		// 如果rt > maxRT,直接发，因为已经等不了online,怕出现卡顿
		// 如果rt < maxRT：
		//  1）标记该本地结果延时，isDelay = true
		//  2）另外计算等待时间，等待时间 = （最大RT - 本地实际rt）* 录音时长
		//  3）等待一段时间后重新发送onStatus，此时本地结果已被标记为延时，
		//     因此会走通FUSE_SUCCESS，返回上层，变成延时的本地结果。
		if (localResult != null) {
			
			if (maxRT <= localResult.getRt() || localResult.getIsDelay() ){
				ctx.setResultIndex(0);
				Log.d(TAG + "_FUSE", "Local result come and rt >maxRT or isDelay so ,use local result"
						+",rt:" + localResult.getRt()
						+ "Maxrt=" + maxRT
						+ " isdelay:"+localResult.getIsDelay());
				return FuseResult.FUSE_SUCCESS;
			}
			else {
				// Because the flag is set now, any fusion pass for this session before the timer
				// fires, still without an online result, sends the local result at once.
				localResult.setIsDelay(true);
				
				//计算等待时间，即该本地结果的延时，等待时间 = （最大RT - 本地实际rt）* 录音时长
				int wait_ms =(int) ((maxRT - localResult.getRt()) * localResult.getVoiceDuration());
				
				// Wait = (maxRT − rt) × voice duration, in the units of getVoiceDuration. With rt
				// 0.8 and a duration of 2000 this is about 1000, truncated to an int. The runnable
				// runs on the Looper of the thread that built this filter's Handler.
				Log.d(TAG + "_FUSE", "OnlineResult not come , wait wait_ms=" + wait_ms);
				if(wait_ms>=0){
					Log.d(TAG + "_FUSE", "[OnlineFristFuseFilter:Fuse] : will wait for onlineResult timeout:"+wait_ms);
					localResult.setIsDelay(true);
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							if(callback != null){
								Log.d(TAG, "wait over,reSend a local Result after"+wait_ms+"ms");
								callback.onStatus(0, null, localResult.getSessionID());
							}
						}
						
					}, wait_ms);
					return FuseResult.FUSE_HANDLED;
				}
			}
		}
		Log.d(TAG, "OnlineFirstFuse PASSed");
		return FuseResult.FUSE_PASS;
	}

	private FilterListener callback;
	public void SetCallback(FilterListener callback) {
		this.callback = callback;
	}
}

/*
 * Decides fusion from the error codes alone, reading slot 0 as the local result and slot 1 as the
 * online one. A failed result whose counterpart has not arrived returns FUSE_HANDLED so the caller
 * waits for the other. When both are present and at least one failed, it sets the result index and
 * returns FUSE_SUCCESS. Every other case returns FUSE_PASS so the next filter decides, including
 * both succeeding or a single result with error 0.
 */
package com.eltanix.nlu.fuse;

import android.util.Log;

import com.eltanix.nlu.sr.SRResult;

/**
 * 通用融合处理类，根据在线和离线结果的错误状态进行融合
 */
public class CommonFuseFilter implements IFuseFilter {

	private static final String TAG = "CommonFuseFilter_HybridSR_PASS";

	@Override
	public int Fuse(FuseContext ctx) {
		SRResult onlineResult = ctx.results[1];
		SRResult localResult = ctx.results[0];
		
		//当只有一个结果的时候  
		
		//当离线结果到达时，其error !=0 ，并且在线结果为空，说明应该是在线结果没有返回，
		//此时，如果在线结果到达后应返回在线结果，因此返回FUSE_HANDLED，
		if (localResult != null && localResult.getError() != 0
				&& onlineResult == null) {
			Log.d(TAG, "localResult come but error,"
					+ "and onlineResult not come,so retrun handled");
			return FuseResult.FUSE_HANDLED;
		}
       //在线结果到达但error不为0，且离线结果还没有到达，等待离线结果
		if (onlineResult != null && onlineResult.getError() != 0
				&& localResult == null) {
			Log.d(TAG, "onlineResult come but error,"
					+ "and offlineResult not come,so retrun handled");
			return FuseResult.FUSE_HANDLED;
		}

		  //本地和远程结果都不为空，且error都不为0  直接输出本地error
		if (onlineResult != null && localResult != null
				&& onlineResult.getError() != 0
				&& localResult.getError() != 0) {
			// Both failed, so the local result (index 0) is sent, and its own error code goes
			// upward.
			ctx.setResultIndex(0);

			Log.d(TAG + "_FUSE",
					"online and local result both error ,get the local error result ,return success error=,["
							+ localResult.getError() + "]");
			return FuseResult.FUSE_SUCCESS;
		}

		   //远程结果不为空，且error不为0  本地结果不为空，且error=0 使用本地结果 
		if (onlineResult != null && localResult != null
				&& onlineResult.getError() != 0
				&& localResult.getError() == 0) 
		{
			ctx.setResultIndex(0);
			Log.d(TAG + "_FUSE", "online failed," + "use local result online error=,["
					+ onlineResult.getError() + "]");
			return FuseResult.FUSE_SUCCESS;
		}

		//本地结果不为空，且error！=0  远程结果不为空，且error =0   -----  使用远程结果
		if (onlineResult != null && localResult != null
				&& localResult.getError() != 0
				&& onlineResult.getError() == 0) 
		{
			ctx.setResultIndex(1);
			Log.d(TAG + "_FUSE", "[local result failed,use online result,["
					+ localResult.getError() + "]");
			return FuseResult.FUSE_SUCCESS;
		}

		Log.d(TAG, "Commomfuse pass");
		return FuseResult.FUSE_PASS;
	}
	private FilterListener callback;
	public void SetCallback(FilterListener callback){
		this.callback = callback;
	}
}

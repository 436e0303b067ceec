/*
 * Pairs four native decoder calls with a callback path: onResultCallback passes each error code
 * and message unchanged to the Listener given to the constructor. Unlike the other classes in this
 * package, it loads no native library itself.
 */
package com.eltanix.jni;

public class HawkDecoderAnsyJni {
    private static final String TAG = "HawkDecoderAnsyJni_HybridSR_PASS";
	private Listener listener;
	
    public HawkDecoderAnsyJni(Listener listener){
    	this.listener = listener;
    };
	
	public interface Listener {
		void onResultCallback(int errorCode, String message);
	}
	
	/**
	 * Calls the listener directly, so a null listener from the constructor makes this throw
	 * NullPointerException.
	 */
	public void onResultCallback(int errorCode, String message){
		listener.onResultCallback(errorCode, message);
	}
	
	public native int api_init_decoder(String configFile);
	public native int api_start_decode(int errorCode);
	public native int api_stop_decoder(int errorCode);
	public native int api_process_data(byte[] buffer, int length);
}

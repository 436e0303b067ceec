/*
 * Declares native bindings in the "Decode" library, which loads when the class is initialized.
 * Most instance methods take a long handle as their first argument, and several methods return
 * long values of the same type. getResult takes two longs and an STTResult object. The three
 * static methods take no handle. The class keeps no Java-side state, so the caller must hold every
 * returned long and pass it back.
 */
package com.eltanix.jni;

public class HawkDecoderJni {
	static {
		System.loadLibrary("Decode");
	}

	public native long initDecoder(String configFile);
	public native void unitDecoderRes(long handle);
	public native long createDecoder(long res);
	public native long createDecoderWithSampleRate(long res, int sampleRate,
			int channelCount);
	public native void destroyDecoder(long handle);
	public native int addStartupScene(long handle, String scene);
	public native int startDecoder(long handle);
	public native int startDecoderWithScene(long handle, String scene);
	public native int processData(long handle, byte[] buff, int length);
	public native long apiCreateResult();
	public native int getResult(long handle, long result, STTResult cresult);
	public native int setBeam(long handle, int angle, int distance, int mode);
	public native long createTagInst(long handle, String tag, String info,
			float score);
	public native int addTextAsTag(long handle, String tagInst, float score,
			int pos);
	public native int addTagContext(long handle, String tagInst, String context);
	public native int processTag(long handle);
	public native int destoryTagInst(long handle);
	public native int initTagRes(long handle);
	public native int freeTagRes(long handle);
	public native static int initSignalHandler(); // 初始化SIGSEG信号处理程序
	public native static int isEncryptFile(String filename);
	public native static String processFile(String filename);
}

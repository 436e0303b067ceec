/*
 * Exposes static native calls in the "Decode" library for audio in byte buffers and in whole
 * files. init takes a sample-rate value and a compression-level value from the fields below. The
 * encode and decode methods return data lengths, as their doc comments state. The only Java state
 * is the public int fields, so any other state lives on the native side.
 */
package com.eltanix.jni;

public class Speex {
	static {
		System.loadLibrary("Decode");
	}
	/**
	 * The values are the plain numbers 8 and 16, not counts in hertz. These fields are public and
	 * non-final, so any code can reassign them.
	 */
	public static int SAMPLE_RATE_8k = 8;
	public static int SAMPLE_RATE_16k = 16;

	/**
	 * There are eleven levels, 0 through 10, and each field holds its own level number.
	 */
	public static int COMPRESS_LEVEL_0 = 0;
	public static int COMPRESS_LEVEL_1 = 1;
	public static int COMPRESS_LEVEL_2 = 2;
	public static int COMPRESS_LEVEL_3 = 3;
	public static int COMPRESS_LEVEL_4 = 4;
	public static int COMPRESS_LEVEL_5 = 5;
	public static int COMPRESS_LEVEL_6 = 6;
	public static int COMPRESS_LEVEL_7 = 7;
	public static int COMPRESS_LEVEL_8 = 8;
	public static int COMPRESS_LEVEL_9 = 9;
	public static int COMPRESS_LEVEL_10 = 10;

	public static native void init(int sampleRate, int compressLevel);

	public static native boolean encodeFile(String inputRawFile,
			String outFilePath);

	public static native boolean decodeFile(String encodedInputFile,
			String outOriginOutputPath);

	/**
	 * @param inPCM
	 *            原始PCM音频
	 * @param outEncoded
	 *            编码后的音频
	 * @return 编码后的音频数据长度
	 */
	public static native int encode(byte[] inPCM, byte[] outEncoded);

	/**
	 * @param inPCM
	 *            原始PCM音频
	 * @param outEncoded
	 *            编码后的音频
	 * @return 编码后的音频数据长度
	 */
	public static native int encode2(byte[] inPCM, byte[] outEncoded);

	/**
	 * @param audioOriginIn
	 *            编码后的音频数据
	 * @param encodeAudioDataLength
	 *            编码后的音频数据长度
	 * @param audioOutOriginOut
	 *            原始PCM音频数据
	 * @return 原始PCM音频总长度
	 */
	public static native int decode(byte[] audioOriginIn,
			int encodeAudioDataLength, byte[] audioOutOriginOut);

	public static native void release();
}

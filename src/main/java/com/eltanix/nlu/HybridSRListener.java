package com.eltanix.nlu;

/**
 * The caller's callbacks: status and results (type 206 result, 2070 failure, 2030 resource
 * status ...), and each block of Speex-encoded audio.
 */
public interface HybridSRListener {

	void onResult(long type, long sessionID, String text);

	void onSpxAudioData(byte[] data, int length);
}

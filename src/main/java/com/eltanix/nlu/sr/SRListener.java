/*
 * Callback contract for recognizer status updates and for final SRResult values.
 */
package com.eltanix.nlu.sr;

public interface SRListener {

	public void onStatus(long type, long nSession, String status);
	
    public void onResult(SRResult result);
}

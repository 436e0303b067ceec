/*
 * Declares three native methods from the "Decode" library, which loads when the class is
 * initialized.
 */
package com.eltanix.jni;

public class ContactMatch {
	static {
		System.loadLibrary("Decode");
	}

	public native int init(String filename);
	public native int add(String contact, int number);
	public native String update(String contact, int mode);
}

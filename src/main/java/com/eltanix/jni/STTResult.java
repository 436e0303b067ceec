package com.eltanix.jni;

/**
 * One decoder result; the native getResult fills text and error through the setters.
 */
public class STTResult {
	private String text;
	private int error;
	private String scene;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}
}

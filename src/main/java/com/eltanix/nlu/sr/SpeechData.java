package com.eltanix.nlu.sr;

/**
 * One chunk of a session: type 1 start, 2 audio, 3 end. The bytes are copied, because the
 * producers reuse their buffers while chunks wait in the decoders' queues.
 */
public class SpeechData {
	private byte[] data;
	private int length;
	private int type;
	private int sessionId;

	public SpeechData(byte[] data, int length, int type, int sessionId) {
		this.data = data == null ? null : java.util.Arrays.copyOf(data, length);
		this.length = length;
		this.type = type;
		this.sessionId = sessionId;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSessionId() {
		return sessionId;
	}
}

package com.eltanix.standin;

import com.eltanix.jni.HawkDecoderJni;
import com.eltanix.jni.STTResult;
import com.eltanix.jni.Speex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the cloud speech recognizer that OnlineSocket streams to. It speaks the same
 * protocol: request header lines, "HTTP/1.1 200 OK" at once, then a chunked body whose first
 * chunk is the form header, then Speex frames, ended by a chunk holding only CRLF. The frames are
 * decoded with Speex and recognized by the stand-in engine (HawkDecoderJni on decoder.conf);
 * the answer is one line of the recognizer's XML.
 */
public class CloudAsrServer {
	private final ServerSocket server;
	private final HawkDecoderJni engine = new HawkDecoderJni();
	private final long decoder;

	public CloudAsrServer(String decoderConf) throws IOException {
		long res = engine.initDecoder(decoderConf);
		if (res == 0)
			throw new IOException("stand-in engine: no model at " + decoderConf);
		decoder = engine.createDecoderWithSampleRate(res, 16000, 1);
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					Thread session = new Thread(() -> serve(socket), "cloud-asr-session");
					session.setDaemon(true);
					session.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "cloud-asr");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (!readLine(in).isEmpty()) {
				// request header lines
			}
			out.write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			readChunk(in); // the form header
			ByteArrayOutputStream spx = new ByteArrayOutputStream();
			byte[] chunk;
			while ((chunk = readChunk(in)) != null && !(chunk.length == 2 && chunk[0] == '\r' && chunk[1] == '\n')) {
				spx.write(chunk);
			}
			String text = recognize(spx.toByteArray());
			String answer = "_F".equals(text) ? "<eltanix><state>1</state></eltanix>"
					: "<eltanix><state>0</state><transcribedResult><trascirbedSentence><list><word><value>" + text
							+ "</value><weight>90</weight></word></list></trascirbedSentence></transcribedResult></eltanix>";
			out.write((answer + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			while (readChunk(in) != null) {
				// the closing boundary and the last chunk
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private synchronized String recognize(byte[] spx) {
		byte[] pcm = new byte[spx.length * 20 + 640];
		int length = Speex.decode(spx, spx.length, pcm);
		STTResult result = new STTResult();
		engine.startDecoder(decoder);
		engine.processData(decoder, pcm, length);
		engine.getResult(decoder, 0, result);
		return result.getText();
	}

	/** One chunk's data; null at the last (empty) chunk or the end of the stream. */
	private static byte[] readChunk(DataInputStream in) throws IOException {
		String size = readLine(in);
		if (size.isEmpty())
			return null;
		int length = Integer.parseInt(size.trim(), 16);
		if (length == 0)
			return null;
		byte[] data = new byte[length];
		in.readFully(data);
		readLine(in);
		return data;
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}
}

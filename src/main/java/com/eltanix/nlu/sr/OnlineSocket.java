/*
 * Streams audio to a recognition server over a raw socket as a chunked HTTP multipart POST, and
 * hands parsed XML results to a Listener. start only resets session counters; the first
 * appendAudioData connects through checkConnection, which writes the request header and the
 * form-data part header and then submits a ReadDataRunnable to a shared single-thread executor.
 * Each appendAudioData call sends one chunk, and endAudioData marks the finish state and writes
 * the closing boundary and the zero-length chunk. The caller's thread and the reader share
 * isSocketConnected, errID, state and the stream fields. uploadDic loads contact and song names
 * into a static ContactMatch that rewrites recognized text.
 */
package com.eltanix.nlu.sr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.eltanix.jni.ContactMatch;
import com.eltanix.nlu.HybridConstant;
import com.eltanix.nlu.log.HybridFlow;
import com.eltanix.nlu.utils.NlpScene;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online speech recognition operation
 */
public class OnlineSocket {

	// Logging
	private static final String TAG = "OnlineSocket_HybridSR_PASS";

	// State
	private static final int SR_STATE_FINISH = 6;

	// HTTP Protocol used
	private static final String opcodeStr = "transcribe_audio";
	/**
	 * Separates multipart parts: it appears in the Content-Type header, opens the single form-data
	 * part in sendheader and, with trailing hyphens, closes the body in endAudioData.
	 */
	private static final String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
	private static final String lineEnd = "\r\n";
	private static final String twoHyphens = "--";
	
	private int port = 0;
	private String ip;
	private Listener listener;
	
	private String kid;

	/**
	 * Replaced on every new connection; each ReadDataRunnable captures the value current when it
	 * is built, so a reader can tell whether a reconnect has happened since.
	 */
	private Socket socket;
	
	private int sessionID = 0;

	private BufferedReader socketBufferReader;
	private String sceneId = NlpScene.ROOT;
	private InputStream in;
	private DataOutputStream dos;
	private long startTime = 0;
	private long endTime = 0;
	private int totalVoiceBytes = 0;
	/**
	 * Set true only after both headers are sent, cleared by write failures, connect failures and
	 * reader errors; the reader loop runs only while it stays true.
	 */
	private boolean isSocketConnected = false;
	/**
	 * Once nonzero, appendAudioData returns it without sending anything; only start resets it to
	 * 0.
	 */
	private int errID = 0;
	/**
	 * Set to 0 by start and to SR_STATE_FINISH by endAudioData; the reader checks it to decide
	 * whether a read timeout ends the session.
	 */
	private int state = 0;
	private String mac; // Save MAC address
	/**
	 * Static, so every instance adds names to and reads from the same matcher.
	 */
	public static ContactMatch contactMatch = new ContactMatch();
	/**
	 * When true, checkConnection opens a .spx file and appendAudioData copies each buffer into it
	 * before sending.
	 */
	private boolean saveOnlineData = false;
	@SuppressLint("SdCardPath")
	private String saveOnlineDataPath = "/mnt/sdcard/eltanix/voiceOnline/";
	private FileOutputStream fos;
	private Context context;
	/**
	 * Static single-thread executor, so readers from all instances run one at a time in submission
	 * order; a new reader waits until the previous run returns.
	 */
	private static ExecutorService threadPool = Executors
			.newSingleThreadExecutor();

	public OnlineSocket(Context context, String ip, int port, String kid) {
		this.ip = ip;
		this.port = port;
		this.kid = kid;
		this.context = context;
		contactMatch.init("");
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public int getTotalVoiceBytes() {
		return this.totalVoiceBytes;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Does not open a connection; that happens lazily on the first appendAudioData. Clearing
	 * isSocketConnected forces a fresh socket even if an earlier one is still open, and the old
	 * reader keeps its own captured connection.
	 */
	public int start(String sceneId, int sampleRate, String arpa, int sessionID) {
		this.sessionID = sessionID;
		this.startTime = System.currentTimeMillis();
		this.totalVoiceBytes = 0;
		this.isSocketConnected = false;
		this.errID = 0;
		this.state = 0;

		this.sceneId = sceneId;

		Log.d(TAG + HybridFlow.TSP_FUSE,
				"start online speech recognition sceneId= + [" + this.sceneId
						+ "]");

		return 0;
	}
	
	/**
	 * Returns the stored errID after an earlier connect or HTTP error, -1 if connecting fails, and
	 * otherwise 0 even when the write fails, since that failure is reported only through the
	 * listener.
	 */
	public int appendAudioData(byte[] data, int dataLen) {
		if (this.errID != 0) {
			Log.d(TAG,
					"errID !=0 return errID :" + errID);
			return this.errID;
		}
		if (checkConnection(true) != 0) {
			return -1;
		}
		if (saveOnlineData) {
			try {
				if (null != fos) {
					fos.write(data, 0, dataLen);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.w(TAG + HybridFlow.SR,
						"[OnlineSocket:appendAudioData] write to the voice file failed");
			}
		}
		
		// Counts the bytes before the send, so they are included even if the write below fails.
		this.totalVoiceBytes += dataLen;

		try {
			if (null != dos) {
				// Chunked framing: hex size line, payload, CRLF; a dataLen of 640 gives "280\r\n",
				// then 640 bytes, then "\r\n".
				dos.writeBytes(Integer.toHexString(dataLen) + lineEnd);
				dos.write(data, 0, dataLen);
				dos.writeBytes(lineEnd);
				dos.flush();
			} else {
				Log.d(TAG, "write data ERROR");
			}
		} catch (Exception e) {
			// Clearing the flag makes the next append reconnect, and closing the socket makes the
			// reader's blocked readLine throw so its loop ends.
			isSocketConnected = false;
			Log.d(TAG + HybridFlow.TSP_FUSE, "send data to server io exception："
					+ e.toString());
			Socket failed = socket; // 发送失败的连接不再使用，关闭后其读线程随之结束
			try {
				if (failed != null) {
					failed.close();
				}
			} catch (IOException e1) {
				Log.d(TAG, "Close IO Exception");
			}
			if (listener != null) {
				listener.onASRStatus(HybridConstant.ERROR_ONLINE_WRITE_SOCKET_DATA, "send data failed");
			}
		}
		return 0;
	}

	/*
	 * Upload recording data, end decoding and get results
	 */
	public int endAudioData() {
		
		Log.d(TAG, "end audio data and get result from online dos=" + dos);
		
		// Passing false means no new connection is opened here; if none was made, or it has
		// dropped, a result failure is reported and -1 returned.
		if (checkConnection(false) != 0) {
			Log.d(TAG, "no any data have send to online server");
			if(listener != null){
				Log.d(TAG, "STATE_SR_MSG_GET_Result_FAILED1,no any data have send to online server");
				listener.onASRStatus(HybridConstant.STATE_SR_MSG_Result_FAILED,
						"not connection when end audio data");
				
			}
			return -1;
		}

		// After this, the reader treats a read timeout as the end of the session rather than
		// retrying.
		this.state = SR_STATE_FINISH;
		DataOutputStream dos = this.dos; // 读线程结束时会置空this.dos
		try {
			if (null != dos) {
				// A chunk of size 2 ("2\r\n") holding the CRLF that ends the audio part, followed
				// by that chunk's own terminating CRLF.
				dos.writeBytes(Integer.toHexString(("\r\n").getBytes().length)
						+ lineEnd);
				dos.writeBytes(lineEnd);
				dos.writeBytes(lineEnd);
				dos.flush();
				// Next chunk carries the closing delimiter "--" + boundary + "--\r\n"; its byte
				// length becomes the hex size line.
				dos.writeBytes(Integer.toHexString((twoHyphens + boundary + twoHyphens
						+ lineEnd).getBytes().length)
						+ lineEnd);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				dos.writeBytes(lineEnd);
				dos.flush();
				// The zero-size chunk ends the chunked body, and the blank line after it ends the
				// empty trailer.
				dos.writeBytes("0\r\n");
				dos.writeBytes(lineEnd);
				dos.flush();
				Log.d(TAG, "write end to Sever success");
			}
		} catch (IOException e) {
			e.printStackTrace();
			isSocketConnected = false;
			if (listener != null) {
				listener.onASRStatus(HybridConstant.ERROR_ONLINE_WRITE_SOCKET_DATA, "send data failed in end audio data");
			}
		}
		try {
			if (null != fos) {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns 0 only if nothing, including the reader thread, has cleared the connection flag
		// by now.
		return this.isSocketConnected ? 0 : -1;
	}
/**
 * Contact songs  init  ContactMatch   grm
 * @param dict
 * @return  state
 */
	public int uploadDic(String dict) {
		// Expects {"grm":[{"dictname":..., "dictcontent":[{"name":...}]}]}; entries with other
		// dictnames are ignored.
		try {
			JSONObject json = new JSONObject(dict);
			JSONArray grmArray = json.getJSONArray("grm");
			JSONArray contactArray = null;
			JSONArray songArray = null;
			Log.d(TAG, "grmArray len=" + grmArray.length());
			for (int i = 0; i < grmArray.length(); i++) {
				JSONObject jo = grmArray.getJSONObject(i);
				String grammarName = jo.getString("dictname");
				JSONArray dictArray = jo.getJSONArray("dictcontent");
				// If several entries share a dictname, the last one wins.
				if ("contact".equals(grammarName)) { // If the name of a contact
														// set grammar
					contactArray = dictArray;
				} else if ("songs".equals(grammarName)) { // If the name of
															// singing the
															// grammar
					songArray = dictArray;
				}
			}

			// retStatus is only logged for the first item of each list; the method returns 0
			// whatever add reports.
			int retStatus = 0;
			if(contactArray != null){
			    Log.d(TAG, "contact Tag Inst:");
			    for(int i = 0; i < contactArray.length(); i++){
			        String text = contactArray.getJSONObject(i).getString("name");
			        // Tag 1 marks contact names and tag 2 marks song names.
			        retStatus = contactMatch.add(text, 1);
			        if(i==0){
			            Log.d(TAG, "add contact Text[N]:" + text + ",status[" + retStatus + "]");
			        }
			    }
			}
			if(songArray != null){
			    Log.d(TAG, "music Tag Inst:");
			    for(int i = 0; i < songArray.length(); i++){
			        String text = songArray.getJSONObject(i).getString("name");
			        retStatus = contactMatch.add(text, 2);
			        if(i==0){
			            Log.d(TAG, "add song Text[M]:" + text + ",status[" + retStatus + "]");
			        }
			    }
			}
		} catch (JSONException e) {
			Log.e(TAG, "jsonException" + e.getMessage());
			e.printStackTrace();
			// A missing key or malformed JSON returns -1, but names added before the failure stay
			// in the shared matcher.
			return -1;
		}finally{
            Log.d(TAG, "uploadDict contact and song over");
        }
		return 0;
	}
/**
 * Set up server IP  PORT
 * @param ip  port
 */
	public void setServerIP_Port(String ip, int port) {
		// Takes effect only when checkConnection next opens a socket.
		this.ip = ip;
		this.port = port;
	}

	/**
	 * With canCreate false it only reports the current state; with true it opens and primes a
	 * connection if none is marked open. Returns 0 when connected, -1 otherwise.
	 */
	private int checkConnection(boolean canCreate) {
		if (!canCreate && !isSocketConnected) {
			Log.d(TAG, "newConn isSocketConnected =false");
			return -1;
		}
		if (isSocketConnected) {
			return 0;
		}
		long milis = System.currentTimeMillis();
		Log.d(TAG + HybridFlow.TSP_FUSE, "attempt to connect server:" + ip + ":" + port);
		// build header
		try {
			socket = new Socket(ip, port);
			// 15-second read timeout; the reader relies on SocketTimeoutException to poll the
			// finish state while waiting.
			socket.setSoTimeout(15000);
			in = socket.getInputStream();
			dos = new DataOutputStream(socket.getOutputStream());
			socketBufferReader = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			// Declaring chunked transfer means every later write must be framed as a chunk; the
			// blank line appended last ends the header block.
			StringBuffer header = new StringBuffer();
			header.append("POST /QianYuSrv/uploader?aaa=1 HTTP/1.1").append(
					lineEnd);
			header.append("Connection: keep-alive").append(lineEnd);
			header.append("Content-Type:multipart/form-data;boundary="
					+ boundary).append(lineEnd);
			header.append("Transfer-Encoding:chunked").append(lineEnd);
			header.append("Cache-Control:no-cache").append(lineEnd);
			header.append("Pragma:no-cache").append(lineEnd);
			header.append("User-Agent: Java/1.x").append(lineEnd);
			header.append("Host:" + ip + ":" + port).append(lineEnd);
			header.append("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2").append(lineEnd);
			header.append("apikey:YOUR_API_KEY")
					.append(lineEnd);
			header.append(lineEnd);
			Log.d(TAG, "connect success");
			if (null != dos) {
				dos.writeBytes(header.toString());
				dos.flush();
				// Sends the part header as the first chunk, before any audio.
				sendheader(dos);
			}
			// Must be set before the reader is submitted, because its loop runs only while the
			// flag is true; the runnable captures socket and socketBufferReader on this thread
			// when constructed.
			isSocketConnected = true;
			threadPool.execute(new ReadDataRunnable());
			if (saveOnlineData) {
			    Log.d(TAG,"create spx file");
				try {
					File file = new File(saveOnlineDataPath);
					file.mkdirs();
					// Names the file from tenths of seconds modulo 1000000; 1234567891234 ms gives
					// 12345678912, then 678912, so "678912.spx".
					fos = new FileOutputStream("/mnt/sdcard/eltanix/voice/"+System.currentTimeMillis()/100%1000000+".spx");
				} catch (IOException e) {
					e.printStackTrace();
					Log.w(TAG + HybridFlow.SR,
							"create the voice file failed");
				}
			}
		} catch (UnknownHostException e) {
			Log.d(TAG, "UnknownHost:" + e.toString());
			isSocketConnected = false;
			// Storing the error makes later appends return it without retrying until start clears
			// it.
			this.errID = HybridConstant.ERROR_ONLINE_UNKNOWN_HOST;
			if (listener != null) {
				listener.onASRStatus(HybridConstant.ERROR_ONLINE_UNKNOWN_HOST, "unknown host");
			}
		} catch (IOException e) {
			Log.d(TAG, "ioexception when connect socket to server:" + e.toString());
			isSocketConnected = false;
			this.errID = HybridConstant.ERROR_ONLINE_CONNECT_FAILED;
			if (listener != null) {
				listener.onASRStatus(HybridConstant.ERROR_ONLINE_CONNECT_FAILED, "connect server failed");
			}
		}
		if (this.isSocketConnected) {
			Log.d(TAG + HybridFlow.TSP_FUSE, "connect success ,time used in ms:"
					+ (System.currentTimeMillis() - milis));
		}
		return this.isSocketConnected ? 0 : -1;
	}

	/*
	 * Sent a packet header information
	 */
	private void sendheader(DataOutputStream dos) throws IOException {
		// Builds the Content-Disposition line for the single form-data part and sends it, with the
		// opening delimiter, as one chunk.
		String httpTime = String.valueOf(System.currentTimeMillis());
		// Millisecond time modulo 2147483647 keeps the id within the positive int range.
		String httpEntryID = String.valueOf(new Date().getTime() % 2147483647);
		StringBuffer params = new StringBuffer("Content-Disposition: form-data;");
		params.append("name=\"" + "nullfilename" + "STREAMING_AMR\";");
		params.append("opcode=\"" + OnlineSocket.opcodeStr + "\";");
		params.append("tmp_entry_id=\"" + httpEntryID + "\";");
		params.append("filename=\"" + "test-name" + "\";");
		params.append("type=\"" + "34" + "\";");
		params.append("time=\"" + httpTime + "\";");
		params.append("reqid=\"" + "12345" + "\";");
		params.append("latitude=\"" + "102.34" + "\";");
		params.append("location=\"" + "98.76" + "\";");
		params.append("language=\"" + "chinese" + "\";");
		params.append("uId=\"" + getMac() + "\";");
		params.append("sessionid=\"" + "TEST-SESSION1111111" + "\";");
		params.append("ver=\"" + "hybridsr-1.0.0" + "\";");
		params.append("kId=\"" + kid + "\";");
		params.append("aId=\"" + SharedConstants.VALUE_PARAM_ELTANIX_APP_ID + "\";");
		params.append("grammarname=\"" + "null" + "\";");
		params.append("contentId=\"" + "session:2" + "\";"); // always to 2
		params.append("sceneId=\"" + "music" + "\";");
		params.append("srsr=\"1\";");

		params.append("\r\n");
		String sent = twoHyphens + boundary + lineEnd;
		if (null != dos) {
			// sent a packet
			dos.writeBytes(Integer
					.toHexString((sent + params.toString() + "\r\n").getBytes().length));
			dos.writeBytes("\r\n");
			dos.writeBytes(sent);
			dos.writeBytes(params.toString());
			// This CRLF is the blank line separating the part headers from the audio data.
			dos.writeBytes("\r\n");
			dos.writeBytes("\r\n");
			dos.flush();
		}
	}

	/*
	 * Callback interface
	 */
	public static interface Listener {
		/*
		 * ASR recognition results callback interface
		 */
		void onASRResult(String text, String nlp, int confidence, String sceneID);

		/*
		 * Status notification ASR recognition interface
		 */
		void onASRStatus(int status, String msg);
	}

	/*
	 * Get the ASR recognition results, and vice versa online interface
	 */
	private class ReadDataRunnable implements Runnable {
		/**
		 * Becomes true once endAudioData has set the finish state; after that a single read
		 * timeout ends the loop.
		 */
		private boolean isFinish = false;
		// 本线程读取的连接；重连后，新连接不由本线程读取或关闭
		private final Socket connection = socket;
		/**
		 * Captured with the connection, so this reader keeps reading its own stream after a
		 * reconnect replaces the shared field.
		 */
		private final BufferedReader reader = socketBufferReader;

		@Override
		public void run() {
			Log.d(TAG, "ReadDataRunnable start reading ...");
			String ret = null;
			if (socket == null) {
				Log.d(TAG, "not connect to server,socket is null");
				return;
			}
			try {
				// The first line must be the HTTP status line; any line without "200", or end of
				// stream, counts as an HTTP error and skips the loop.
				ret = reader.readLine();// Reading OK response
				Log.d(TAG, "ReadDataRunnable read a line =" + ret);
				if (null == ret || !ret.contains("200")) { // socket HTTP
															// protocol err
					Log.d(TAG, "Error:Http Response Code Is :" + ret);
					errID = HybridConstant.ERROR_ONLINE_HTTP;
					if (listener != null) {
						listener.onASRStatus(HybridConstant.ERROR_ONLINE_HTTP, "err code:");
					}
					isSocketConnected = false; // 不再读取，关闭连接
				}
			} catch (IOException e1) {
				if(listener != null){
					listener.onASRStatus(HybridConstant.ERROR_ONLINE_HTTP, "err code:");
				}
				Log.d(TAG, "socketBufferReader.readLine() ioException " + e1);
				e1.printStackTrace();
				errID = HybridConstant.ERROR_ONLINE_HTTP;
				isSocketConnected = false; // 不再读取，关闭连接
			}
			while (isSocketConnected) { // As long as a connection has not
										// terminated
				if (state == SR_STATE_FINISH) {
					Log.d(TAG,
							"send finish,if this time got timeout,will exit read data thread");
					isFinish = true;
				}
				try {
					ret = reader.readLine();
					if (ret == null) {
						break;
					}
					// A nonzero return means the line was not a result (headers, chunk sizes), so
					// reading continues; 0 means a result or failure was delivered and the loop
					// breaks, giving one result per connection.
					if (0 != parseVCGResult(ret)) // Parse the results
						continue;
				} catch (SocketTimeoutException e) {
					Log.d(TAG, "read data from server timeout:" + isFinish);
					// Keep waiting until sending has finished, then report the timeout to a listener and stop
					if(!isFinish){
						continue;
					}
					if (null != listener) {
						listener.onASRStatus(HybridConstant.STATE_SR_MSG_Result_FAILED, "get result timeout");
					}
				} catch (IOException e2) {
					Log.d(TAG, "ioexception:read data from server failed "
							+ e2.getMessage());
					e2.printStackTrace();
				}
				break;
			} 
			Log.d(TAG, "ReadDataThread Over");
			try {
				if (connection != socket) { // 已重连：只关闭本线程的旧连接
					connection.close();
					return;
				}
				// Nulling the shared fields makes later writes in appendAudioData and endAudioData
				// skip sending on this connection.
				if (in != null) {
					in.close();
					in = null;
				}
				if (dos != null) {
					dos.close();
					dos = null;
				}
				if (socketBufferReader != null) {
					socketBufferReader.close();
					socketBufferReader = null;
				}
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (IOException e) {
				Log.d(TAG, "Close IO Exception");
				e.printStackTrace();
			}
		}
		/*
		 * Parse result
		 */
		private int parseVCGResult(String result) {
			// Returns -1 to keep reading for lines that are not result XML, and 0 once a result or
			// a failure has gone to the listener.
			if (result == null)
				return -1;
			if (!result.contains("<eltanix>"))
				return -1;
			if (listener == null) // 无人接收结果：结束读取并关闭连接
				return 0;
			Log.d(TAG + HybridFlow.TSP_FUSE,
					" vcg result length:"
							+ result.length() + " vcg result:" + result);
			

			try {
				// The whole line must be one complete XML document.
				Document document = DocumentHelper.parseText(result);
				Element rootElt = document.getRootElement();
				Log.d(TAG, "rootElt=" + rootElt.getName());
				// A state of "0" means success; the word path below throws NullPointerException if
				// any element is missing, which the catch reports as a format failure.
				if (rootElt.element("state") != null
						&& rootElt.elementText("state").equals("0")) {
					Element wordElt = rootElt.element("transcribedResult")
							.element("trascirbedSentence").element("list")
							.element("word");
					String text = wordElt.elementText("value");
					// Contact-name scenes pass mode 4 to the matcher and every other scene passes
					// mode 1.
					if(NlpScene.CONTACT_NAME.equals(sceneId) || NlpScene.SMS_CONTACT_NAME.equals(sceneId)){
					    text = contactMatch.update(text, 4);
					}else{
					    text = contactMatch.update(text, 1);
					}
					int confidence = Integer.parseInt(wordElt
							.elementText("weight"));
					Log.d(TAG, "get result:" + text + ",confidence:"
							+ confidence);
					// Upload data to get the result of the time
					endTime = System.currentTimeMillis();
					// nlpres holds a nested XML document as text; it is passed as the nlp string
					// only when its own status is "0", otherwise the plain text result is sent.
					Element nlpresElt = wordElt.element("nlpres");
					if (null != nlpresElt) {
						Document docResult = DocumentHelper
								.parseText(nlpresElt.getStringValue());
						Element nlpElt = docResult.getRootElement();
						if (nlpElt.element("status") != null
								&& nlpElt.elementText("status").equals("0")) {
							Log.d(TAG, "onASRResult nlp="
									+ nlpresElt.getStringValue());
							// add callback
							listener.onASRResult(text,
									nlpresElt.getStringValue(), confidence, sceneId);
							return 0;
						}
					}
					Log.d(TAG, "onASRResult text:" + text + "isNlp= false");
					// Only on the plain-text path a leading "#p" is stripped, so "#pabc" becomes
					// "abc".
					if(text.startsWith("#p")){
					    text = text.substring(2);
					}
					listener.onASRResult(text, null, confidence, sceneId);
				} else {
					Log.d(TAG,
							"STATE_SR_MSG_GET_Result_FAILED2,result is mepty");
					listener.onASRStatus(HybridConstant.STATE_SR_MSG_Result_FAILED, "result is mepty");
				}
			} catch (DocumentException | NullPointerException | NumberFormatException e) {
				e.printStackTrace();
				Log.d(TAG,
						"STATE_SR_MSG_GET_Result_FAILED,Parse vcg xml Result Exception");
				listener.onASRStatus(HybridConstant.STATE_SR_MSG_Result_FAILED, "result is format is failed");
			}
			return 0;
		}

	}
/**
 * Get mac address
 * @return mac
 */
	private String getMac() {
		// Only a real address is cached; the fixed fallback is not, so later calls try the Wi-Fi
		// service again.
		if (null != mac) {
			return mac;
		}
		try {
			if(null == context){
				return "00:11:22:33:44:55";
			}
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(null == wm){
				return "00:11:22:33:44:55";
			}
			WifiInfo info = wm.getConnectionInfo();
			if(null == info){
				return "00:11:22:33:44:55";
			}
			String m =  info.getMacAddress(); 
			if(null == m){
				return "00:11:22:33:44:55";
			}
			mac = m;
			return mac;
		} catch (Throwable e) {
			// Any failure, such as a missing permission, yields the same fixed fallback string.
			return "00:11:22:33:44:55";
		}
	}
}

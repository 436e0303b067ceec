/*
 * Runs a local recognizer on a background thread. process receives SpeechData chunks (type 1
 * start, 2 audio, 3 end), queues them in speechList and wakes the worker; a start chunk also
 * submits an SRRunnable to a single static executor. The runnable drains the queue for its own
 * session, batches audio into the SR engine, and at the end chunk flushes the buffer, finalises
 * the utterance and passes a fresh SRResult to the listener. Decoding only happens after init has
 * returned 0 and while pass is not CONST_SR_BYPASS.
 */
package com.eltanix.nlu.sr;

import android.content.Context;
import android.util.Log;

import com.eltanix.jni.STTResult;
import com.eltanix.nlu.HybridConstant;
import com.eltanix.nlu.log.HybridFlow;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalSR  implements IBaseSR {
    private final static String TAG = "LocalSR_HybridSR_PASS";
    private SR sr;
    private SRListener listener;
    private SRResult srResult;
    private String srCmd;

    private List<SpeechData> speechList = new LinkedList<>();
    private boolean isDecodeAudioData;
    /**
     * Static, so every LocalSR instance shares one worker thread and sessions run strictly one
     * after another, in submission order.
     */
    private static ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private String srScene;
    private int pass = 0;
    private int sessionID = 0;
    private long startTime = 0;
    private boolean isInitResourceFinish = false;
    /**
     * Monitor the worker waits on when the queue is empty; process notifies it after each add.
     */
    private Object lock = new Object();

    public LocalSR(SRListener listener, Context context) {
        srResult = new SRResult();
        this.listener = listener;
        sr = new SR();
        srScene = "ALL";
        srResult.setDecoderType(SR_TYPE_LOCAL);
    }

    @Override
    public int init(String path) {
        int ret = sr.create(path);
        Log.d(TAG + HybridFlow.TSP_DECODE, "init local resource ret=" + ret);
        // isInitResourceFinish is set only on 0; the -3 branch below returns 0 to the caller
        // without touching the flag.
        if (ret == 0) {
            isInitResourceFinish = true;
            listener.onStatus(HybridConstant.RESOURCE_INIT_SUCCESS, 0L, "资源加载完成");
        } else if (ret == HybridConstant.ERROR_RESOURCE_NOT_FOUND) {
            listener.onStatus(HybridConstant.RESOURCE_INIT_SUCCESS, 0L, "没有找到离线识别资源文件");
        }
        // -3: resource already created
        if (ret == -3) {
            listener.onStatus(HybridConstant.RESOURCE_INIT_HAS_SUCCESS, 0L, "资源已经加载完成");
            return 0;
        }
        return ret;
    }

    @Override
    public void process(SpeechData data) {

        if (data == null) {
            return;
        }

        // When decoding is off, an end chunk still yields a result through the shared srResult,
        // carrying STATE_SR_RESULT_BYPASS and the current sessionID.
        if ((data.getType() == 3) && (this.pass == CONST_SR_BYPASS || !isInitResourceFinish)) {
            srResult.setError(HybridConstant.STATE_SR_RESULT_BYPASS);
            srResult.setSessionID(sessionID);
            Log.d(TAG, "End data,ByPASS or is Not InitedResource,so return a error result :" + srResult.getText() + " errorid:" + srResult.getError());
            listener.onResult(srResult);
            return;
        } else if (this.pass == CONST_SR_BYPASS || !isInitResourceFinish) {
            if (data.getType() == 1) {
                Log.d(TAG, "Start Data,byPAss or is not initedRessource ,so return");
            }

            return;
        }

        // A start chunk launches a worker bound to the sessionID, scene and cmd current at this
        // moment, so later setter calls affect only the next session; mode is always 0.
        if (data.getType() == 1) {
            Log.d(TAG + HybridFlow.TSP_DECODE, "local sr start");
            srResult.init();
            threadPool.execute(new SRRunnable(sessionID, srScene, 0, srCmd));
        }

        // The start chunk is queued too, so the worker meets type 1 first and calls sr.start.
        // Because the worker's wait times out after 2 s, a notify that arrives before it waits
        // only delays it.
        synchronized (speechList) {
            speechList.add(data);
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    @Override
    public int getType() {
        return SR_TYPE_LOCAL;
    }

    @Override
    public void setPass(int pass) {
        this.pass = pass;
    }

    @Override
    public void setSessionID(int sid) {
        this.sessionID = sid;
    }

    @Override
    public int uploadDict(String dict, int type) {
        return this.sr.uploadDict(dict, type);
    }

    @Override
    public void setServerIP_Port(String ip, int port) {
    }

    public void setScene(String scene) {
        srScene = scene;
    }

    public void setCmd(String cmd){
        srCmd = cmd;
    }

    /**
     * Clears only the shared result; chunks already queued stay queued.
     */
    public void reset(){
        srResult.init();
    }

    private class SRRunnable implements Runnable {
        private int sessionId;
        private String scene;
        private int mode;
        /**
         * Holds audio not yet given to the engine; since mDecodeBytes caps a session's total at
         * MAX_DECODE_BYTES, cacheDataLen stays within this buffer.
         */
        private byte[] cacheData = new byte[MAX_DECODE_BYTES];
        private int cacheDataLen;
        private int mDecodeBytes = 0;
        private String cmd;

        public SRRunnable(int sessionId,String scene, int mode, String cmd) {
            this.scene =scene;
            this.mode = mode;
            this.cmd = cmd;
            this.sessionId = sessionId;
        }

        @Override
        public void run() {

            isDecodeAudioData = true;
            mDecodeBytes = 0;
            startTime = System.currentTimeMillis();
            // The loop leaves by break after an end chunk, or by return when a newer session's
            // chunk reaches the head.
            while (isDecodeAudioData || speechList.size() > 0) {

                if (speechList.size() == 0) {
                    synchronized (lock) {
                        try {
                            lock.wait(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                SpeechData speechData = null;

                // Peek only: the chunk is removed below once its session is known, so a newer
                // session's chunk stays queued for its own runnable.
                synchronized (speechList) {
                    if (speechList.size() > 0) {
                        speechData = speechList.get(0);
                    }
                }

                if (speechData == null) {
                    continue;
                }

                int type = speechData.getType();
                int asid = speechData.getSessionId();

                // Chunks from older sessions are discarded. A newer session's chunk ends this
                // runnable and is left in place; the next task on the single-thread executor can
                // start only after this one returns.
                if (asid == this.sessionId) {
                    synchronized (speechList) {
                        if (speechList.size() > 0) {
                            speechList.remove(0);
                        }
                    }
                } else if (asid < this.sessionId) {
                    synchronized (speechList) {
                        if (speechList.size() > 0) {
                            speechList.remove(0);
                        }
                        continue;
                    }
                } else {
                    return;
                }

                mDecodeBytes += speechData.getLength();

                // Cap the decoded audio: truncate this chunk and treat it as the end of speech
                if (mDecodeBytes >= MAX_DECODE_BYTES) {
                    listener.onStatus(HybridConstant.STATE_SR_MSG_SPEECH_TIMEOUT, 0L, "");
                    // Any chunk that reaches the cap, including a start chunk, becomes an end
                    // chunk, so the loop finalises and breaks.
                    speechData.setType(3);
                    type = 3;
                    // Example with MAX_DECODE_BYTES 320000: the total was 316000, and a 6400-byte
                    // chunk brings it to 322400, giving 320000 - 322400 + 6400 = 4000, so only the
                    // first 4000 bytes are decoded.
                    int last_audio_len = MAX_DECODE_BYTES - mDecodeBytes + speechData.getLength();
                    speechData.setLength(last_audio_len);
                    mDecodeBytes = MAX_DECODE_BYTES;
                }

                int ret = 0;

                if (type == 2) {
                    ret = processData(speechData.getData(), speechData.getLength());
                } else if (type == 1) {
                    ret = startDecode();
                } else if (type == 3) {
                    ret = getASRResult(speechData.getData(), speechData.getLength());
                }
                speechData = null;
                if (type == 3) {
                    break;
                }
            }
        }

        private int startDecode() {
            Log.d(TAG + HybridFlow.TSP_DECODE, "[SRRunnable:startDecode] sessionId:" + sessionId);
            return sr.start(this.scene,this.mode, this.cmd,this.sessionId);
        }

        /**
         * Accumulates audio and calls appendAudioData only once 32000 bytes are buffered; for
         * example, 1280-byte chunks flush on every 25th. It returns -1 while it is only buffering,
         * so -1 here does not signal a failed append.
         */
        private int processData(byte[] data, int len) {
            int ret = -1;
            if (data != null && len > 0) {
                System.arraycopy(data, 0, cacheData, cacheDataLen, len);
                cacheDataLen += len;
                if (cacheDataLen >= DECODE_BATCH_SIZE) {
                    ret = sr.appendAudioData(cacheData, cacheDataLen);
                    if (ret != 0) {
                        Log.d(TAG, "SRRunnable:processData Failed ret=" + ret);
                    }
                    cacheDataLen = 0;
                }
            }
            return ret;
        }

        /**
         * Flushes the buffered remainder, closes the utterance and reports it in a new SRResult of
         * its own.
         */
        private int getASRResult(byte[] data, int len) {
            // This local shadows the field, so reset() and the bypass path in process never touch
            // the result delivered here.
            SRResult srResult = new SRResult(); // 每次会话一个结果，不与下一会话共用
            Log.d(TAG, "endDecode getASRResult...");
            if (data != null && len > 0) {
                System.arraycopy(data, 0, cacheData, cacheDataLen, len);
                cacheDataLen += len;
            }
            if (cacheDataLen > 0) {
                int ret = sr.appendAudioData(cacheData, cacheDataLen);
                if (ret != 0) {
                    Log.d(TAG, "SRRunnable:processData,Failed");
                }
                cacheDataLen = 0;
            }

            // This must follow the final append so that the buffered remainder is included in the
            // recognised text.
            STTResult sttResult = sr.endAudioData();
            srResult.setError(sttResult.getError());
            srResult.setDecoderType(getType());
            srResult.setText(sttResult.getText());
            srResult.setSessionID(this.sessionId);
            srResult.setStartTime(startTime);
            srResult.setScene(sttResult.getScene());
            srResult.setSrDuration(System.currentTimeMillis() - startTime);
            // Treats 16 bytes as one unit of voice duration. For example, 160000 bytes give 10000;
            // with srDuration 2500, the ratio is 0.25. A session of zero counted bytes divides by
            // 0.0f, giving an infinite or NaN ratio rather than an exception.
            srResult.setVoiceDuration(mDecodeBytes / 16);
            srResult.setRt(srResult.getSrDuration() / (mDecodeBytes / 16.0f));
            Log.d(TAG, "SRRuannable:getASRResult:text=" + sttResult.getText());
            listener.onResult(srResult);
            return 0;
        }
    }
}

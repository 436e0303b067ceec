/*
 * Streams speech chunks to a remote recognizer through OnlineSocket and reports the outcome to an
 * SRListener. process() queues each SpeechData in speechList and wakes a background SRRunnable,
 * which is submitted on every start chunk. The runnable takes chunks in arrival order, skips those
 * of older sessions, and maps start, data and end chunks onto onlineSR.start, appendAudioData and
 * endAudioData. The recognition outcome arrives later through the Listener callbacks onASRResult
 * and onASRStatus. Both fill the one shared srResult and pass it to the listener. In bypass mode
 * nothing is sent, and an end chunk produces a bypass error result at once.
 */
package com.eltanix.nlu.sr;

import android.content.Context;
import android.util.Log;

import com.eltanix.nlu.HybridConstant;
import com.eltanix.nlu.HybridSR;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketSR implements IBaseSR, OnlineSocket.Listener
{
    private static final String TAG = "SocketSR_HybridSR_PASS";
    private OnlineSocket onlineSR;
    private String scene = "ALL";
    private SRListener listener;
    private int pass;
    private SRResult srResult = new SRResult();

    private int sessionID = 0;
    private List<SpeechData> speechList = new LinkedList<>();
    private boolean isDecodeAudioData;
    private Object lock = new Object();
    /**
     * Static and single-threaded, so runnables from every instance run one after another; a new
     * session's runnable starts only after the previous one returns.
     */
    private static ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private int totalDataLength;

    public SocketSR(SRListener listener, Context applicationContext)
    {
        this.listener = listener;
        // The endpoint is fixed at construction; setServerIP_Port can redirect it later.
        onlineSR = new OnlineSocket(applicationContext,"api.asr-cloud.example",80, "43");
        onlineSR.setListener(this);
        // srResult is reused for every session and cleared with init() on each start chunk, so a
        // listener that keeps the reference sees it overwritten.
        srResult.setDecoderType(SR_TYPE_REMOTE);
    }

    @Override
    public int init(String resDir)
    {
        Log.d(TAG, "init ");
        return 0;
    }

    @Override
    public void process(SpeechData speechData)
    {
        if (speechData == null)
        {
            return;
        }
        // type 1 = start, 2 = data, 3 = end; pass == 1 means the cloud decoder is bypassed
        if (speechData.getType() == 3 && pass == CONST_SR_BYPASS)
        {
            // In bypass mode the end chunk completes the session immediately, without any runnable
            // or socket traffic.
            srResult.setError(HybridConstant.STATE_SR_RESULT_BYPASS);
            Log.d(TAG, "endProcess by pass error:" + srResult.getError() + " text:" + srResult.getText());
            listener.onResult(srResult);
            return;
        }
        if (pass == CONST_SR_BYPASS)
        {
            // Every other chunk in bypass mode is dropped; start is only logged.
            if (speechData.getType() == 1)
            {
                Log.d(TAG,"start Data byPASS ");
            }
            return;
        }
        if (speechData.getType() == 1)
        {
            // The start chunk resets the result and byte count and launches a runnable bound to
            // the current sessionID and scene; the chunk is still queued below so the runnable
            // calls startDecode.
            srResult.init();
            totalDataLength = 0;
            threadPool.execute(new SRRunnable(sessionID,scene,0,""));
        }
        // Locks are taken as speechList then lock; the notify ends the runnable's 200 ms wait
        // early.
        synchronized (speechList)
        {
            speechList.add(speechData);
            synchronized (lock)
            {
                lock.notify();
            }
        }
    }

    @Override
    public void setScene(String scene)
    {
        this.scene = scene;
    }

    @Override
    public void setCmd(String cmd)
    {
    }

    @Override
    public int getType()
    {
        return SR_TYPE_REMOTE;
    }

    @Override
    public void setPass(int pass)
    {
        this.pass = pass;
    }


    @Override
    public void setSessionID(int sid)
    {
        sessionID = sid;
        srResult.setSessionID(sessionID);
    }

    @Override
    public int uploadDict(String wordlist, int bOnlyUploadToCloud)
    {
        onlineSR.uploadDic(wordlist);
        return 0;
    }

    @Override
    public void onASRResult(String result, String nlpText, int confidence, String sceneID)
    {
        // Session id -1 marks the session as finished until setSessionID assigns the next one.
        sessionID = -1;
        srResult.setText(result);
        srResult.setOriginNluText(nlpText);
        // Confidence arrives as an integer divided by 100, e.g. 85 becomes 0.85.
        srResult.setConfidence((float) (confidence/100.0));
        srResult.setScene(sceneID);
        srResult.setSrDuration(onlineSR.getEndTime() - onlineSR.getStartTime());
        srResult.setVoiceDuration(onlineSR.getTotalVoiceBytes() / 16);
        // Real-time factor: with srDuration 500 and HybridSR.totalAudioLen 32000, the divisor is
        // 2000 and rt is 0.25.
        srResult.setRt(srResult.getSrDuration() / (HybridSR.totalAudioLen / 16.0f));
        listener.onResult(srResult);
    }

    @Override
    public void onASRStatus(int status, String msg)
    {
        // Only a non-finish status produces an error result; on finish, reporting is left to
        // onASRResult.
        if (status != HybridConstant.STATE_SR_RECOGNIZE_FINISH)
        {
            srResult.setError(status);
            Log.d(TAG, "Online sr failed , return a error result error=" + srResult.getError() + " text:" + srResult.getText());
            listener.onResult(srResult);
        }
    }


    /**
     * Consumes speechList for one session; its fields snapshot the session id, scene, mode and
     * command at submission time.
     */
    private class SRRunnable implements Runnable
    {

        private String scene;
        private int mode;
        private String cmd;
        private int sessionId;

        public SRRunnable(int sessionID, String scene,int mode,String cmd)
        {
            this.scene = scene;
            this.mode = mode;
            this.cmd = cmd;
            this.sessionId = sessionID;
        }

        @Override
        public void run()
        {
            isDecodeAudioData = true;
            SpeechData speechData;
            mDecodeBytes = 0;

            // The loop ends only through the break on an end chunk or the return on a newer
            // session's chunk.
            while (isDecodeAudioData || speechList.size() > 0)
            {


                if (speechList.size() == 0)
                {
                    synchronized (lock)
                    {
                        try
                        {
                            // The 200 ms timeout makes the thread re-check the queue even if no
                            // notify arrives.
                            lock.wait(200);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                speechData = null;
                synchronized (speechList)
                {
                    if (speechList.size() > 0)
                    {
                        // The head is only peeked here, so a chunk of a newer session stays queued
                        // for that session's runnable.
                        speechData = speechList.get(0);
                    }

                }
                if (speechData == null)
                {
                    continue;
                }

                int type = speechData.getType();
                int asid = speechData.getSessionId();

                // drop data of older sessions, stop when a newer session starts
                if (asid != sessionId) {
                    if (asid < sessionId)
                    {
                        synchronized (speechList)
                        {
                            if (speechList.size() > 0)
                            {
                                speechList.remove(0);
                            }

                        }
                        continue;
                    }
                    else
                    {
                        // A newer session ends this runnable and leaves its chunk at the head of
                        // the queue.
                        return;
                    }
                }
                synchronized (speechList)
                {
                    if (speechList.size() > 0)
                    {
                        speechList.remove(0);
                    }

                }
                mDecodeBytes += speechData.getLength();
                int ret = 0;


                if (speechData.getType() == 2)
                {
                    ret = processData(speechData.getData(), speechData.getLength());
                }

                else if (speechData.getType() == 1)
                {
                    Log.d(TAG, "socket_start");
                    ret = startDecode();
                }
                else if (speechData.getType() == 3)
                {

                    Log.d(TAG, "socket_end");
                    ret = getASRResult(speechData.getData(), speechData.getLength());
                }

                speechData = null;

                // A non-zero step result is reported through onStatus, e.g. -1 from a data chunk
                // with null data or zero length.
                if (ret != 0)
                {
                    listener.onStatus(ret, 0, "");
                }
                if (type == 3)
                {
                    break;
                }

            }

        }

        /**
         * Holds the bytes flushed at end of stream; an end chunk longer than MAX_DECODE_BYTES
         * minus cacheDataLen makes arraycopy throw IndexOutOfBoundsException.
         */
        private byte[] cacheData = new byte[MAX_DECODE_BYTES];
        private int cacheDataLen;

        private int processData(byte[] data, int length)
        {
            if (data != null && length > 0)
            {
                totalDataLength += length;

                // A failed append is only logged and still returns 0, so it never reaches
                // onStatus.
                int ret = onlineSR.appendAudioData(data, length);
                if (ret != 0)
                {
                    Log.d(TAG, "SRRunnable:processData,failed");
                }
                return 0;
            }
            else
            {
                return -1;
            }
        }

        /**
         * Sends any audio carried in the end chunk, then closes the stream; the result arrives
         * later through onASRResult or onASRStatus.
         */
        private int getASRResult(byte[] data, int length)
        {
            totalDataLength += length;
            if (data != null && length > 0)
            {
                System.arraycopy(data, 0, cacheData, cacheDataLen, length);
                cacheDataLen += length;
            }

            if (cacheDataLen > 0)
            {
                int ret = onlineSR.appendAudioData(cacheData, cacheDataLen);
                if (ret != 0)
                {
                    Log.d(TAG, "SrRunnable processData,failed");
                }
                cacheDataLen = 0;
            }
            Log.d(TAG,"End processData,wait for Asyn result callback... socket reading");
            onlineSR.endAudioData();

            return 0;
        }

        private int mDecodeBytes = 0;

        private int startDecode()
        {
            Log.d(TAG, "[SRRunnable:startDecode] sessionId:" + sessionId);
            // Re-initialises the shared result and tags it with decoder type, scene and session
            // before the socket session opens.
            srResult.init();
            srResult.setDecoderType(getType());
            srResult.setScene(scene);
            srResult.setSessionID(sessionID);
            return onlineSR.start(scene, mode, cmd,sessionId);
        }


    }

    @Override
    public void setServerIP_Port(String ip, int port)
    {
        onlineSR.setServerIP_Port(ip, port);
    }

    @Override
    public void reset()
    {
        // Clears only the shared result; queued chunks and a running runnable are untouched.
        srResult.init();
    }
}

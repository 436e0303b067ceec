/*
 * Encodes raw audio into Speex frames with the native codec. init() configures the encoder, and
 * ready() drops any leftover bytes before a new stream. processData() encodes only whole 640-byte
 * frames and carries the remainder into the next call. getSpxData() exposes the output buffer,
 * whose valid length is processData's return value.
 */
package com.eltanix.nlu.sr;

import android.util.Log;

import com.eltanix.jni.Speex;

public class SpeexProcess
{
    private static final String TAG = "SpeexProcess_PASS";

    /**
     * Staging area for the carried remainder plus new input; both together must fit in 320000
     * bytes.
     */
    private byte[] tmpWillSpxAudioData = new byte[320000];
    private byte[] rawVoiceBuffer = new byte[320*2];
    private byte[] compressedVoiceBuffer = new byte[204];

    private byte[] tailPartialAudioCache = new byte[320*2];
    private int tailPartialAudioCacheLength = 0;
    private byte[] spxAudioCache = new byte[320000];

    public void init()
    {
        Log.d(TAG, "init");
        Speex.init(Speex.SAMPLE_RATE_16k, Speex.COMPRESS_LEVEL_8);
    }

    public void ready()
    {
        Log.d(TAG, "ready");
        tailPartialAudioCacheLength = 0;
    }

    public int processData(byte[] audioData, int audioDataLength)
    {
        if (audioData != null && audioDataLength > 0)
        {
            // encode whole 640-byte frames, keep the remainder for the next call
            System.arraycopy(tailPartialAudioCache, 0, tmpWillSpxAudioData, 0, tailPartialAudioCacheLength);
            System.arraycopy(audioData, 0, tmpWillSpxAudioData, tailPartialAudioCacheLength, audioDataLength);
            int tmpWillSpxAudioDataLength = tailPartialAudioCacheLength + audioDataLength;
            // Example: a 100-byte remainder plus 1500 new bytes gives 1600; 1600 % 640 keeps 320
            // for later and encodes 1280 as two frames.
            tailPartialAudioCacheLength = tmpWillSpxAudioDataLength % (320*2);
            System.arraycopy(tmpWillSpxAudioData, tmpWillSpxAudioDataLength - tailPartialAudioCacheLength, tailPartialAudioCache, 0,
                    tailPartialAudioCacheLength);

            tmpWillSpxAudioDataLength -= tailPartialAudioCacheLength;

            int spxAudioCurrentLength = 0;
            for (int i = 0; i < tmpWillSpxAudioDataLength; i += 320*2)
            {
                System.arraycopy(tmpWillSpxAudioData, i, rawVoiceBuffer, 0, 320*2);
                int count = Speex.encode2(rawVoiceBuffer, compressedVoiceBuffer);
                // Output is written from offset 0 on every call, so the caller must consume
                // getSpxData() before calling again.
                System.arraycopy(compressedVoiceBuffer, 0, spxAudioCache, spxAudioCurrentLength, count);
                spxAudioCurrentLength += count;
            }

            return spxAudioCurrentLength;
        }
        // Null or empty input returns -1 and leaves the carried remainder as it was.
        return -1;
    }

    public byte[] getSpxData() { return spxAudioCache; }
}

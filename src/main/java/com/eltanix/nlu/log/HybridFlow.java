/*
 * Holds string suffixes for log tags that mark a processing stage; LocalSR, for example, appends
 * TSP_DECODE to its tag on decode-stage log lines.
 */
package com.eltanix.nlu.log;

public class HybridFlow {
    //语音识别
    public final static String CONNECT_SR="_CONNECTSR";
    public final static String SR="_ASR";
    //语音唤醒
    public final static String CONNECT_SW="_CONNECTSW";
    public final static String SW="_WAKEUP";
    //语音
    public final static String CONNECT_TTS="_CONNECTTTS";
    public final static String TTS="_SPEEKTTS";
    //语义
    public final static String TSP_DECODE="_EltanixTSP";
    public final static String TSP_FUSE="_FUSE";
}

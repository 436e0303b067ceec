/*
 * Declares the contract for a speech recognizer that is initialised from a resource path and then
 * fed audio chunk by chunk through process, along with constants shared by implementations.
 */
package com.eltanix.nlu.sr;

public interface IBaseSR {
    /**
     * Values for setPass: LocalSR drops all audio while CONST_SR_BYPASS is set, and reports a
     * bypass error on the end chunk.
     */
    public final static int CONST_SR_BYPASS=1;
    public final static int CONST_SR_GOTHROUGH=2;

    public final static int SR_TYPE_LOCAL = 0;
    public final static int SR_TYPE_REMOTE = 1;
    /**
     * Byte counts: LocalSR hands audio to its engine in batches of at least DECODE_BATCH_SIZE and
     * cuts a session off at MAX_DECODE_BYTES.
     */
    public final static int DECODE_BATCH_SIZE = 2 * 16000;
    public final static int SILENCE_TIMEOUT_BYTES = 10 * 16000;
    public final static int MAX_DECODE_BYTES = 20 * 16000;

    int init(String path);
    void process(SpeechData data);
    int getType();
    void setPass(int bypass);
    void setSessionID(int id);
    int uploadDict(String dictname, int type);
    void setScene(String name);
    void setCmd(String name);
    void reset();
    void setServerIP_Port(String serverip, int port);
}

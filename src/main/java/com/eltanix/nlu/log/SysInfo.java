/*
 * Builds a one-line description of the calling thread's name, id, state and priority for logging;
 * because it reads Thread.currentThread() on each call, the text always describes whichever thread
 * invoked it.
 */
package com.eltanix.nlu.log;

public class SysInfo {
    public final static String showThreadInfo(){
        StringBuilder sbInfo=new StringBuilder();
        sbInfo.append("^^^^^^^^^^^^^^^^^^^^^^^currentThread: name=").append(Thread.currentThread().getName());
        sbInfo.append(" id=").append(Thread.currentThread().getId());
        sbInfo.append(" state=").append(Thread.currentThread().getState());
        sbInfo.append(" Priority=").append(Thread.currentThread().getPriority());
        return sbInfo.toString();
    }
}

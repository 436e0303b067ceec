/*
 * Holds fixed four-character string codes, one per dialog scene such as edit, confirm, choice,
 * contact name or SMS input; the class has no state or behaviour beyond these shared values.
 */
package com.eltanix.nlu.utils;

/**
 * @Description: Define the dialog status
 */
public class NlpScene {

    public final static String ROOT = "0000";
    public final static String EDIT = "1000";
    public final static String CONFIRM = "3000";
    public final static String CHOICE = "3100";
    public final static String CONTACT_NAME = "2500";
    public final static String SMS_CONTACT_NAME = "2501";
    public final static String NAVI_DEST = "0101";
    public final static String SMS_CMD = "2600";
    public final static String CANCEL = "2700";
    public final static String SMS_INPUT = "2800";
    /**
     * Unlike every other code here, this one is made of letters rather than digits.
     */
    public final static String MUSIC_NAME = "XXXX";
}

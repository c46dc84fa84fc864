package com.aldelin.sgcp.bean.platformmsg;

/**
 * The kinds of platform message, the codes the inbox filter sends as messageTypes. 0 is a message
 * a user wrote (compose sends "0"); the others are the system's reminders.
 */
public class PlatformMessageType {
    public static final int GENERAL_MESSAGE = 0;
    public static final int NEED_DO_ISSUE_REMIND = 1;
    public static final int SERIOUS_ISSUE_REMIND = 2;
    public static final int ISSUE_FEEDBACK_REMIND = 3;
    public static final int RECTIFICATIVE_PERSON_REMIND = 4;
    public static final int POSITIVEINFO_REMIND = 5;
    public static final int IDLEYOUTH_REMIND = 6;
    public static final int ELDERLY_PEOPLE_REMIND = 7;
    public static final int DAILYDIRECTORY_START_REMIND = 8;
    public static final int STATED_REPORT_REPORT_REMIND = 9;
    public static final int STATED_RUSHTO_REPORT_REMIND = 10;
    public static final int STATED_REPORT_BACK_REMIND = 11;
    public static final int UN_STATED_REPORT_REPORT_REMIND = 12;
    public static final int UN_STATED_REPORT_BACK_REMIND = 13;
    public static final int SIGN_FILE_REMIND = 14;
    public static final int SHARED_FILE_REMIND = 15;
    public static final int EVALUATE_REPORT_REMIND = 16;
    public static final int EVALUATE_BACK_REMIND = 17;
}

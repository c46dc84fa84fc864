package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * The home badges' counts: issues waiting for this user and unread platform messages.
 */
public class GetMsgNum implements Serializable {
    private static final long serialVersionUID = 1L;

    private int myNeedDoNum;
    private int personnelMessageNum;

    public int getMyNeedDoNum() {
        return myNeedDoNum;
    }

    public int getPersonnelMessageNum() {
        return personnelMessageNum;
    }
}

package com.aldelin.sgcp.bean.platformmsg;

import com.aldelin.sgcp.bean.User;

import java.io.Serializable;
import java.util.List;

/**
 * A platform message as the inbox/outbox lists and the detail actions return it. readState 0 is
 * unread; sendType 1 marks a message that can't be answered; receiverType is "role", "org" or
 * "user"; sendDate is "yyyy-MM-dd HH:mm:ss".
 */
public class PlatformMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    private String sendDate;
    private String senderName;
    private User sender;
    private String receiverNames;
    private String receiverType;
    private int readState;
    private Boolean hasAttachFiles = false;
    private Integer sendType;
    private List<PlatformMessagesAttachFile> pmAttachFiles;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getSenderName() {
        return senderName;
    }

    public User getSender() {
        return sender;
    }

    public String getReceiverNames() {
        return receiverNames;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public int getReadState() {
        return readState;
    }

    public Boolean getHasAttachFiles() {
        return hasAttachFiles;
    }

    public Integer getSendType() {
        return sendType;
    }

    public List<PlatformMessagesAttachFile> getPmAttachFiles() {
        return pmAttachFiles;
    }
}

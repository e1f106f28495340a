/*
 * Only content and params have setters here; no other field is assigned in this class, so their
 * getters return null, 0 or false.
 */
package com.vivo.push.model;

import java.util.Map;

/**
 * Stand-in for the vivo push SDK's notification message (the push service is not part of this
 * project): the fields the push SDK reads.
 */
public class UPSNotificationMessage {
    private int targetType;
    private String tragetContent;
    private String title;
    private String content;
    private int notifyType;
    private String purePicUrl;
    private String iconUrl;
    private String coverUrl;
    private String skipContent;
    private int skipType;
    private boolean showTime;
    private long msgId;
    private Map<String, String> params;

    public int getTargetType() {
        return targetType;
    }

    public String getTragetContent() {
        return tragetContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public String getPurePicUrl() {
        return purePicUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public int getSkipType() {
        return skipType;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public long getMsgId() {
        return msgId;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}

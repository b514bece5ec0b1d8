/*
 * Holds one customer-service chat message as three strings: icon, time and content. Each starts as
 * an empty string, so a getter returns null only if a setter was given null.
 */
package com.brivibex.caiyuntong.bean;

/**
 * 一条客服聊天消息
 */
public class ChatModel {

    private String icon = "";//头像
    private String time = "";//时间
    private String content = "";//内容

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Tags a chat-list row with an int type and an untyped payload, both as public fields with no
 * checks.
 */
package com.brivibex.caiyuntong.bean;

/**
 * 聊天列表的一项：type 1001 对方（客服），1002 自己；object 为 ChatModel
 */
public class ItemModel {

    public int type;
    public Object object;

    public ItemModel(int type, Object object) {
        this.type = type;
        this.object = object;
    }
}

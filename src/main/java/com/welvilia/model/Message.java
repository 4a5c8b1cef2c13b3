/*
 * Holds one stored message row: the nickname it belongs to, its raw type, a category number
 * derived from that type, its text and a time string.
 */
package com.welvilia.model;

import app.model.ActionEvent;

public class Message {

    private Long id;
    private String nickname;
    private int type;
    /**
     * The category of type as given by ActionEvent.categoryOf; rows from before the column existed
     * hold -1 until DaoHelper.updateMessage fills them.
     */
    private int newtype;
    private String text;
    private String time;

    public Message() {
    }

    public Message(Long id) {
        this.id = id;
    }

    /**
     * Derives newtype from type, so callers creating a message need not compute the category
     * themselves.
     */
    public Message(Long id, String nickname, int type, String text, String time) {
        this.id = id;
        this.nickname = nickname;
        this.type = type;
        this.newtype = ActionEvent.categoryOf(type);
        this.text = text;
        this.time = time;
    }

    /**
     * Takes newtype as given and does not check it against type.
     */
    public Message(Long id, String nickname, int type, int newtype, String text, String time) {
        this.id = id;
        this.nickname = nickname;
        this.type = type;
        this.newtype = newtype;
        this.text = text;
        this.time = time;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNewtype() {
        return newtype;
    }

    public void setNewtype(int newtype) {
        this.newtype = newtype;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}

package com.welvilia.model;

/**
 * Entity mapped to table "MESSAGE_DELAY": a sender and the time of its delayed message.
 */
public class MessageDelay {

    private Long id;
    private String user;
    private long time;

    public MessageDelay() {
    }

    public MessageDelay(Long id) {
        this.id = id;
    }

    public MessageDelay(Long id, String user, long time) {
        this.id = id;
        this.user = user;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}

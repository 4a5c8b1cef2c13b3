package com.welvilia.model;

/**
 * Entity mapped to table "LOG": one stored log line.
 */
public class Log {

    private Long id;
    private String text;

    public Log() {
    }

    public Log(Long id) {
        this.id = id;
    }

    public Log(Long id, String text) {
        this.id = id;
        this.text = text;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}

/*
 * Holds one recording's metadata row: file name, user and nickname, a type, duration, creation and
 * modification dates, size, and two integer state fields, status and uploadtype, that DaoHelper
 * sets and queries.
 */
package com.welvilia.model;

import java.util.Date;

public class Recording {

    private Long id;
    private String filename;
    private String username;
    private String nickname;
    /**
     * Boxed, so it may be null; DaoHelper filters recordings by this value.
     */
    private Integer type;
    private Long duration;
    /**
     * DaoHelper.recordingExist compares it for exact equality, and recordings of a given type and
     * status are sorted newest first by it.
     */
    private Date date;
    /**
     * DaoHelper uses it to sort the recordings of a type oldest first.
     */
    private Date modifydate;
    private Long size;
    /**
     * A plain int, so it is never null; DaoHelper.clearUpload resets it to 0, and queries filter
     * on it together with type.
     */
    private int status;
    /**
     * DaoHelper.clearUpload sets it to -1; the migration that added this column gave existing rows
     * 1.
     */
    private int uploadtype;

    public Recording() {
    }

    public Recording(Long id) {
        this.id = id;
    }

    /**
     * Constructor without uploadtype; it fills in 1, the same value existing rows received when
     * the column was added.
     */
    public Recording(Long id, String filename, String username, String nickname, Integer type, Long duration,
                     Date date, Date modifydate, Long size, int status) {
        this.id = id;
        this.filename = filename;
        this.username = username;
        this.nickname = nickname;
        this.type = type;
        this.duration = duration;
        this.date = date;
        this.modifydate = modifydate;
        this.size = size;
        this.status = status;
        this.uploadtype = 1;
    }

    /**
     * Sets every field from its arguments, uploadtype included.
     */
    public Recording(Long id, String filename, String username, String nickname, Integer type, Long duration,
                     Date date, Date modifydate, Long size, int status, int uploadtype) {
        this.id = id;
        this.filename = filename;
        this.username = username;
        this.nickname = nickname;
        this.type = type;
        this.duration = duration;
        this.date = date;
        this.modifydate = modifydate;
        this.size = size;
        this.status = status;
        this.uploadtype = uploadtype;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getDuration() {
        return this.duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getModifydate() {
        return this.modifydate;
    }

    public void setModifydate(Date modifydate) {
        this.modifydate = modifydate;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Long getSize() {
        return this.size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getUploadtype() {
        return this.uploadtype;
    }

    public void setUploadtype(int uploadtype) {
        this.uploadtype = uploadtype;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}

package com.welvilia.storage.model;

/**
 * A Google Drive file resource as the Drive v3 API returns it in JSON.
 */
public class CloudFile {
    private String id;
    private String name;
    private Long size;
    private String thumbnailLink;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }
}

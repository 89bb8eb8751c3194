package com.zalnetia.iot.model;

/**
 * One announcement in the user's language, built by ApiPost.getAnnouncement (not Gson).
 */
public class AnnouncementModel {

    private final String id;
    private final String title;
    private final String content;

    public AnnouncementModel(String id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

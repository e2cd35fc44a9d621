package com.me.apm.notification.server.bean;

/**
 * What an in-app notification shows: title and content (resource keys or text), the link and
 * the icon. Stored as JSON (title, content, url, imagePath).
 */
public class InAppNotificationDetails {

    private String title;
    private String content;
    private String url;
    private String imagePath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public String toString() {
        return "InAppNotificationDetails[title=" + title + ", content=" + content + ", url=" + url + ", imagePath=" + imagePath + "]"; // No I18N
    }
}

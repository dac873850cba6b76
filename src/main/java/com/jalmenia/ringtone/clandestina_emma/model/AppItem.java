package com.jalmenia.ringtone.clandestina_emma.model;

/**
 * Plain holder with no checks, so any field may be null. AppListAdapter treats a null or empty
 * imageUrl as having no image.
 */
public class AppItem {
    private String bannerPath;
    private String imageUrl;
    private String link;
    private String subtitle;
    private String title;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String str) {
        this.link = str;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String str) {
        this.imageUrl = str;
    }

    public String getBannerPath() {
        return this.bannerPath;
    }

    public void setBannerPath(String str) {
        this.bannerPath = str;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String str) {
        this.title = str;
    }
}

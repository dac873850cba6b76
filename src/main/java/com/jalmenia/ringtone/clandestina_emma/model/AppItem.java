/*
 * Holds one entry of the app list with unchecked accessors, so any field may be null.
 * AppListAdapter uses only title and imageUrl, and treats a null or empty imageUrl as having no
 * icon.
 */
package com.jalmenia.ringtone.clandestina_emma.model;

public class AppItem {
    private String packageName;
    private String imageUrl;
    private String description;
    private String denyCountry;
    private String title;

    public String getDenyCountry() {
        return denyCountry;
    }

    public void setDenyCountry(String denyCountry) {
        this.denyCountry = denyCountry;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

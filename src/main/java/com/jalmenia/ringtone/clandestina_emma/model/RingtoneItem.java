/*
 * Holds one audio entry. RingtoneAdapter reads it to draw a row, and the state flags can be
 * changed between binds. With Java defaults, the ints start at 0, the booleans at false and the
 * strings at null.
 */
package com.jalmenia.ringtone.clandestina_emma.model;

public class RingtoneItem {
    private String audioPath;
    /**
     * Its parity picks the row background: even indexes get the even colour and odd ones the odd
     * colour.
     */
    private int colorIndex;
    private String coverFileName;
    /**
     * RingtoneAdapter.onItemMoved rewrites this to the list position plus one, and the title shows
     * it in playlist mode.
     */
    private int orderNumber;
    /**
     * While this is true the row shows a stop icon and the selected background instead of the
     * parity colour.
     */
    private boolean playing;
    private boolean repeating;
    /**
     * This decides whether the row's settings container is shown and which settings icon is drawn.
     */
    private boolean settingsOpen;
    private String title;
    private String author;

    public String getAuthor() {
        return author;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getAudioPath() {
        return this.audioPath;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public int getColorIndex() {
        return this.colorIndex;
    }

    public void setCoverFileName(String coverFileName) {
        this.coverFileName = coverFileName;
    }

    public void setSettingsOpen(boolean settingsOpen) {
        this.settingsOpen = settingsOpen;
    }

    public String getCoverFileName() {
        return this.coverFileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrderNumber() {
        return this.orderNumber;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public boolean isRepeating() {
        return this.repeating;
    }

    public boolean isSettingsOpen() {
        return this.settingsOpen;
    }
}

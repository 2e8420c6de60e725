/*
 * Mutable holder for one history row, filled by DatabaseHelper's searches and by insertHistory.
 */
package com.ixlatra.welshindonesiantranslator.data;

public class HistoryItem {
    private int id;
    private String inputText;
    private String translateText;
    private long createdDate;
    private String fromLanguage;
    private String toLanguage;
    /**
     * 1 marks a recent entry and 2 a favorite, matching the history_type filters in
     * DatabaseHelper.
     */
    private int historyType;
    /**
     * Only searchHistory fills image and pronunciation; items from the paged searches and from
     * insertHistory leave them null.
     */
    private byte[] image;
    String pronunciation;

    public long getCreatedDate() {
        return createdDate;
    }

    public String getFromLanguage() {
        return fromLanguage;
    }

    public int getId() {
        return id;
    }

    public byte[] getImage() { return image; }

    public String getInputText() {
        return inputText;
    }

    public String getPronunciation() { return pronunciation; }

    public String getToLanguage() {
        return toLanguage;
    }

    public String getTranslateText() {
        return translateText;
    }

    public int getHistoryType() {
        return historyType;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setFromLanguage(String fromLanguage) {
        this.fromLanguage = fromLanguage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(byte[] image) {this.image = image;}

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setToLanguage(String toLanguage) {
        this.toLanguage = toLanguage;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }
}

/*
 * Holds one row of the word table as mapped by DatabaseHelper's word searches. setWordMemorized
 * needs only getId from it. No memorized flag is kept, so the caller knows a word's state from the
 * searchMemorizedWords filter that returned it.
 */
package com.ixlatra.welshindonesiantranslator.data;

public class WordItem {
    int id;
    String inputText;
    String translateText;
    String fromLanguage;
    String toLanguage;
    int lessonId;
    /**
     * Both word searches read image and pronunciation from the row, so these fields hold stored
     * values, or null when the column is empty.
     */
    byte[] image;
    String pronunciation;

    public String getTranslateText() {
        return translateText;
    }

    public String getFromLanguage() { return fromLanguage; }

    public int getId() {
        return id;
    }

    public byte[] getImage() { return image; }

    public String getInputText() {
        return inputText;
    }

    public int getLessonId() { return lessonId; }

    public String getPronunciation() { return pronunciation; }

    public String getToLanguage() {
        return toLanguage;
    }

    // the created date is not kept on word items
    public void setCreatedDate(long createdDate) {
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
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

    public void setLessonId(int lessonId) { this.lessonId = lessonId; }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setToLanguage(String toLanguage) {
        this.toLanguage = toLanguage;
    }


}

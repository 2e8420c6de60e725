/*
 * Reads and writes a few app settings and a game score in one private SharedPreferences file. Each
 * value has a get/set pair with its own key and default. Every setter writes with commit(), which
 * saves synchronously, so the new value is stored when the setter returns.
 */
package com.ixlatra.welshindonesiantranslator;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private SharedPreferences prefs = null;

    public AppPreferences(Context context) {
        // UpdateLessonActivity opens the same file name directly to read its FROM_LANGUAGE key, so
        // renaming the file here would separate the two.
        prefs = context.getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
    }

    public float getSpeechRate() {
        // With nothing stored the rate is 1.0.
        return prefs.getFloat("preference_speech_rate", 1.0f);
    }

    public void setSpeechRate(float speechRate) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("preference_speech_rate", speechRate);
        editor.commit();
    }

    public boolean isAutoSlide() {
        return prefs.getBoolean("setting_auto_slide", false);
    }

    public void setAutoSlide(boolean isAutoSlide) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("setting_auto_slide", isAutoSlide);
        editor.commit();
    }

    public boolean isAutoSpeak() {
        return prefs.getBoolean("setting_auto_speak", true);
    }

    public void setAutoSpeak(boolean isAutoSpeak) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("setting_auto_speak", isAutoSpeak);
        editor.commit();
    }


    public int getFlashcardInterval() {
        // Defaults to 6 when no interval has been saved.
        return prefs.getInt("setting_flashcard_interval", 6);
    }

    public void setFlashcardInterval(int times) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("setting_flashcard_interval", times);
        editor.commit();
    }

    public void setMatchGameHighScore(int seconds) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("MATCH_GAME_HIGH_SCORE", seconds);
        editor.commit();
    }

    public int getMatchGameHighScore() {
        // With no score stored this returns Integer.MAX_VALUE, so any stored number of seconds is
        // smaller than the default.
        return prefs.getInt("MATCH_GAME_HIGH_SCORE", Integer.MAX_VALUE);
    }

}

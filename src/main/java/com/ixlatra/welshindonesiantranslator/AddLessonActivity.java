package com.ixlatra.welshindonesiantranslator;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.Lesson;
import com.ixlatra.welshindonesiantranslator.data.WordItem;
import com.ixlatra.welshindonesiantranslator.quiz.DefinitionView;

import java.util.Date;

/**
 * Screen for creating a lesson. It is UpdateLessonActivity started without a LESSON_ID, so it
 * starts empty and keeps its word rows; only saving differs: the lesson is created first, then
 * every filled row is saved into it, and the screen goes back to the lessons list.
 */
public class AddLessonActivity extends UpdateLessonActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update_lesson, menu);
        // there is no lesson to delete yet
        menu.findItem(R.id.action_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_save) {
            return super.onOptionsItemSelected(item);
        }
        TextInputEditText lessonNameInput = findViewById(R.id.edt_lesson_name);
        String name = lessonNameInput.getText().toString().trim();
        DatabaseHelper lessonStore = new DatabaseHelper(this);
        if ("".contentEquals(name)) {
            lessonNameInput.requestFocus();
            return true;
        }
        // as in UpdateLessonActivity, a name that is already taken saves nothing
        if (lessonStore.findLessonByName(name) != null) {
            return true;
        }
        Lesson lesson = lessonStore.createLesson(name);
        LinearLayout definitionContainer = findViewById(R.id.ll_definitions);
        for (int i = 0; i < definitionContainer.getChildCount(); i++) {
            WordItem wordItem = ((DefinitionView) definitionContainer.getChildAt(i)).getSelectedItem();
            if (wordItem.getInputText() != null && !"".contentEquals(wordItem.getInputText())
                    && wordItem.getTranslateText() != null && !"".contentEquals(wordItem.getTranslateText())) {
                lessonStore.saveWord(lesson.getId(), wordItem.getInputText(), wordItem.getTranslateText(), wordItem.getFromLanguage(), wordItem.getToLanguage(), new Date().getTime(), null);
            }
        }
        finish();
        return true;
    }
}

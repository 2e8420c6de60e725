/*
 * Edits one lesson and its words. onCreate loads the lesson given by the LESSON_ID extra and
 * builds a DefinitionView row for each of its words, and the add button appends empty rows.
 * definitionRows mirrors the rows in definitionContainer and is what the save action reads. Saving
 * renames or creates the lesson, writes each complete row through DatabaseHelper and opens
 * YourLessonsActivity. Deleting a row or the whole lesson goes through a confirmation dialog,
 * whose reference is kept so lifecycle callbacks can dismiss it.
 */
package com.ixlatra.welshindonesiantranslator;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.Lesson;
import com.ixlatra.welshindonesiantranslator.data.WordItem;
import com.ixlatra.welshindonesiantranslator.quiz.DefinitionDeleteListener;
import com.ixlatra.welshindonesiantranslator.quiz.DefinitionView;

import java.util.ArrayList;
import java.util.Date;

public class UpdateLessonActivity extends AppCompatActivity implements DefinitionDeleteListener {
    private Toolbar toolbar;
    private DatabaseHelper lessonStore;
    private SharedPreferences preferences;
    private TextInputEditText lessonNameInput;
    private FloatingActionButton addDefinitionButton;
    private Lesson lesson;
    AlertDialog confirmDialog;
    private AlertDialog deleteLessonDialog;
    private ArrayList<WordItem> definitions;
    private LinearLayout definitionContainer;
    private ScrollView scrollView;
    private ArrayList<DefinitionView> definitionRows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_lesson);
        toolbar = findViewById(R.id.toolbar);
        lessonNameInput = findViewById(R.id.edt_lesson_name);
        preferences = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        lessonStore = new DatabaseHelper(this);
        addDefinitionButton = findViewById(R.id.fab_add_definition);
        definitionContainer = findViewById(R.id.ll_definitions);
        scrollView = findViewById(R.id.sv_definitions);
        definitionRows = new ArrayList<>();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With no extra the id is 0. If findLessonById returns null, the title and name field stay
        // unset and saving creates a new lesson.
        int lessonId = getIntent().getIntExtra("LESSON_ID", 0);

        lesson = lessonStore.findLessonById(lessonId);
        if (lesson != null) {
            getSupportActionBar().setTitle(lesson.getName());
            lessonNameInput.setText(lesson.getName());
        }
        definitions = lessonStore.searchWordsInLesson("", lessonId);
        for (WordItem definition : definitions) {
            DefinitionView definitionView = new DefinitionView(this, null, definition);
            // Each row reports its delete action back to this activity through onDefinitionDelete.
            definitionView.deleteListener = this;
            definitionContainer.addView(definitionView);
            definitionRows.add(definitionView);
        }
        // event add new definition row
        addDefinitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new row copies the source language of the last row. With no rows it uses the
                // saved FROM_LANGUAGE preference when that is non-blank, and otherwise leaves the
                // language empty.
                String fromLanguage = "";
                if (definitionRows.size() > 0) {
                    fromLanguage = definitionRows.get(definitionRows.size() - 1).getSelectedItem().getFromLanguage();
                } else {
                    if (preferences.getString("FROM_LANGUAGE", null) != null && !"".equals(preferences.getString("FROM_LANGUAGE", "").trim())) {
                        fromLanguage = preferences.getString("FROM_LANGUAGE", "");
                    }
                }
                DefinitionView definitionView = new DefinitionView(UpdateLessonActivity.this, null, fromLanguage);
                definitionView.deleteListener = UpdateLessonActivity.this;
                definitionContainer.addView(definitionView);
                definitionRows.add(definitionView);
                // Posting the scroll makes it run after the new row has been laid out, so it
                // reaches the real bottom.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update_lesson, menu);
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        // the built-in lessons 1 and 2 cannot be deleted, nor a lesson that was not found
        if (lesson == null || lesson.getId() == 1 || lesson.getId() == 2) {
            deleteItem.setVisible(false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any dialog still showing is dismissed here, so it does not outlive the destroyed
        // activity's window.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (deleteLessonDialog != null && deleteLessonDialog.isShowing()) {
            deleteLessonDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save) {
            String name = lessonNameInput.getText().toString();
            // A blank or all-space name saves nothing and only moves focus to the name field.
            if (!"".contentEquals(name.trim())) {
                // The lesson is looked up again in the store. If it no longer exists, the code
                // falls through to the create path under the typed name.
                Lesson existingLesson = lesson == null ? null : lessonStore.findLessonById(lesson.getId());
                if (existingLesson != null) {
                    lessonStore.renameLesson(lesson.getId(), name.trim());
                } else {
                    Lesson lessonCheck = lessonStore.findLessonByName(name.trim());
                    if (lessonCheck != null) {
                        // Another lesson already has this name, so the action ends here without
                        // saving any rows or leaving the screen.
                        return true;
                    } else {
                        lesson = lessonStore.createLesson(name.trim());
                    }
                }
                // Rows with a null or empty source or target text are skipped. Every other row is
                // passed to saveWord with the current time in milliseconds; a row loaded from the
                // database first gets its edited source text, so saveWord updates it in place.
                for (DefinitionView definitionView : definitionRows) {
                    WordItem wordItem = definitionView.getSelectedItem();
                    if (!(wordItem.getInputText() != null && !"".contentEquals(wordItem.getInputText()))) {
                        continue;
                    }
                    if (!(wordItem.getTranslateText() != null && !"".contentEquals(wordItem.getTranslateText()))) {
                        continue;
                    }

                    ContentValues values = new ContentValues();
                    values.put("input_text", wordItem.getInputText());
                    lessonStore.getWritableDatabase().update("word", values, "id = ?", new String[] {String.valueOf(wordItem.getId())});
                    lessonStore.saveWord(lesson.getId(), wordItem.getInputText(), wordItem.getTranslateText(), wordItem.getFromLanguage(), wordItem.getToLanguage(), new Date().getTime(), wordItem.getPronunciation());
                }


                // CLEAR_TOP closes the activities above an existing YourLessonsActivity in the
                // task, including this editor.
                intent = new Intent(this, YourLessonsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


            } else {
                lessonNameInput.requestFocus();
            }
            return true;
        } else if (id == R.id.action_delete) {
            AlertDialog.Builder deleteRecordWarning = new AlertDialog.Builder(this);
            // lesson is non-null here, because onCreateOptionsMenu hides the delete item when it
            // is null.
            deleteRecordWarning.setMessage(String.format(getString(R.string.remove_lesson), lesson.getName()));
            deleteRecordWarning.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // After deleting, the screen is left through onBackPressed.
                    // YourLessonsActivity reloads its lessons in onStart when it is shown again.
                    lessonStore.deleteLesson(lesson.getId());
                    onBackPressed();
                }
            });
            deleteRecordWarning.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The reference is stored so that onDestroy can dismiss the dialog if it is still
            // showing.
            deleteLessonDialog = deleteRecordWarning.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the word-delete dialog is dismissed on pause. The lesson-delete dialog stays until
        // onDestroy.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onDefinitionDelete(final DefinitionView definitionView) {
        final WordItem wordItem = definitionView.getSelectedItem();
        // A row without an item has nothing to delete, so no dialog is shown.
        if (wordItem == null) return;
        AlertDialog.Builder deleteRecordWarning = new AlertDialog.Builder(this);
        deleteRecordWarning.setMessage(String.format(getString(R.string.remove_history), wordItem.getInputText()));
        deleteRecordWarning.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The word is deleted from the database immediately, without waiting for save.
                // Removing the row from definitionRows as well keeps a later save from writing it
                // back.
                lessonStore.deleteWord(wordItem.getId());
                definitionContainer.removeView(definitionView);
                definitionRows.remove(definitionView);
                dialog.dismiss();
            }
        });
        deleteRecordWarning.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        confirmDialog = deleteRecordWarning.show();
    }
}

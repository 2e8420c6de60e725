/*
 * Lists all stored lessons and offers a button to add one. The list is rebuilt from
 * DatabaseHelper.getAllLessons() in every onStart, so returning from the add or edit screens shows
 * the current data. The layout is a two-column grid in landscape and a single column otherwise.
 * onDestroy asks the adapter to dismiss any menus it opened.
 */
package com.ixlatra.welshindonesiantranslator;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.Lesson;
import com.ixlatra.welshindonesiantranslator.lesson.LessonAdapter;
import com.ixlatra.welshindonesiantranslator.util.VolumeUtils;

import java.util.ArrayList;

public class YourLessonsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    RecyclerView lessonList;
    private FloatingActionButton addLessonButton;
    LessonAdapter adapter;
    private DatabaseHelper lessonStore;
    ArrayList<Lesson> lessons;

    private RecyclerView.LayoutManager linearLayoutManager;
    private RecyclerView.LayoutManager gridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_lessons);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.your_lessons));

        lessonList = findViewById(R.id.lesson_list);
        addLessonButton = findViewById(R.id.fab_add_lesson);
        lessonStore = new DatabaseHelper(this);
        addLessonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen. The new lesson appears here because onStart reloads the
                // list when this screen is shown again.
                Intent intent = new Intent(YourLessonsActivity.this, AddLessonActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Only the adapter built in the latest onStart is asked to dismiss its menus.
            adapter.dismissMenus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start copies the lessons into a fresh list and builds a new adapter, replacing the
        // previous one and its data.
        ArrayList<Lesson> lessonData = lessonStore.getAllLessons();
        lessons = new ArrayList<>();
        lessons.addAll(lessonData);
        adapter = new LessonAdapter(this, lessons);

        // Orientation is checked on every start. For example, rotating to landscape recreates the
        // activity, and this then picks the two-column grid.
        linearLayoutManager = new LinearLayoutManager(this);
        gridLayoutManager = new GridLayoutManager(this, 2);
        if (VolumeUtils.isLandscape(this)) {
            lessonList.setLayoutManager(gridLayoutManager);
        } else {
            lessonList.setLayoutManager(linearLayoutManager);
        }
        lessonList.setAdapter(adapter);
    }
}

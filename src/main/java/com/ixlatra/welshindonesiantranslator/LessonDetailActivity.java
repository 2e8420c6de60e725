/*
 * Shows one lesson's name, word count and a flash-card slider of its words, and offers six
 * practice activities and an edit action for that lesson. onCreate reads the lesson id from the
 * launching intent, fills a spinner with every lesson and preselects the matching one, then draws
 * the lesson directly. Picking another spinner entry replaces the lesson field and redraws the
 * screen through showLesson. The lessonId field is the shared state: each practice tile and the
 * edit menu item read it at click time, so they open whichever lesson is shown at that moment.
 * When a lesson has no words, the slider and the practice tiles are hidden.
 */
package com.ixlatra.welshindonesiantranslator;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.Lesson;
import com.ixlatra.welshindonesiantranslator.data.WordItem;
import com.ixlatra.welshindonesiantranslator.lesson.FlashCardAdapter;
import com.ixlatra.welshindonesiantranslator.util.VolumeUtils;
import com.smarteist.autoimageslider.SliderView;

import java.util.List;

public class LessonDetailActivity extends androidx.appcompat.app.AppCompatActivity {
    private DatabaseHelper database;
    private Toolbar toolbar;
    /**
     * Id of the lesson on screen. It starts as the LESSON_ID extra and is replaced by showLesson
     * on each spinner pick.
     */
    private int lessonId;
    /**
     * The Lesson being shown. The spinner listener assigns it before calling showLesson, which
     * takes the name from this field instead of looking the id up again.
     */
    private Lesson lesson;

    private TextView lessonNameText;
    private TextView lessonDescText;

    private LinearLayout learningLayout;
    private LinearLayout memoryCardLayout;
    private LinearLayout matchGameLayout;
    private LinearLayout testLayout;
    private LinearLayout writeLayout;
    private LinearLayout listeningLayout;

    private SliderView lessonSlider;

    private FlashCardAdapter sliderAdapter;

    /**
     * All lessons, in the order the database returns them. A spinner position indexes straight
     * into this list because the spinner entries are built from it in the same order.
     */
    private List<Lesson> lessons;

    private Spinner lessonSpinner;

    /**
     * Redraws the screen for the given id: the name comes from the lesson field, the description
     * from the word count, and the slider cards from searchWordsInLesson for this id. Callers must
     * first set lesson to the matching Lesson, and sliderAdapter must already exist.
     */
    private void showLesson(int id) {
        lessonId = id;

        String name = lesson.getName();
        lessonNameText.setText(name);
        int count = database.countWordsInLesson(lessonId);

        lessonDescText.setText(String.format(getString(R.string.learning_title_definition), count));

        List<WordItem> words = database.searchWordsInLesson("", lessonId);
        sliderAdapter.setCards(words);

        // The non-empty branch shows all six tiles as well as the slider, because an earlier
        // lesson with no words may have hidden them.
        if (words.size() == 0) {
            lessonSlider.setVisibility(View.GONE);
            learningLayout.setVisibility(View.GONE);
            memoryCardLayout.setVisibility(View.GONE);
            writeLayout.setVisibility(View.GONE);
            matchGameLayout.setVisibility(View.GONE);
            testLayout.setVisibility(View.GONE);
            listeningLayout.setVisibility(View.GONE);
        } else {
            lessonSlider.setVisibility(View.VISIBLE);
            learningLayout.setVisibility(View.VISIBLE);
            memoryCardLayout.setVisibility(View.VISIBLE);
            writeLayout.setVisibility(View.VISIBLE);
            matchGameLayout.setVisibility(View.VISIBLE);
            testLayout.setVisibility(View.VISIBLE);
            listeningLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);

        database = new DatabaseHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lessonSlider = findViewById(R.id.lessonSlider);

        learningLayout = findViewById(R.id.ll_learning);
        memoryCardLayout = findViewById(R.id.ll_memorycard);
        matchGameLayout = findViewById(R.id.ll_matchgame);
        testLayout = findViewById(R.id.ll_test);
        writeLayout = findViewById(R.id.ll_write);
        listeningLayout = findViewById(R.id.ll_listening);

        lessonNameText = findViewById(R.id.tv_lesson_name);
        lessonDescText = findViewById(R.id.tv_lesson_desc);

        lessonSpinner = findViewById(R.id.lesson_spinner);

        // When the extra is missing, the id falls back to 0 and is looked up like any other id.
        lessonId = getIntent().getIntExtra("LESSON_ID", 0);

        lesson = database.findLessonById(lessonId);
        String name = lesson.getName();
        lessons = database.getAllLessons();
        String[] lessonNames = new String[lessons.size()];
        // Spinner position of the launched lesson. It stays 0, the first entry, if no lesson has a
        // matching id. Example: lessons with ids 3, 7 and 9 and lessonId 7 give selected 1.
        int selected = 0;
        for(int num = 0; num < lessons.size(); num++) {
            lessonNames[num] = lessons.get(num).getName();
            if (lessons.get(num).getId() == lessonId) selected = num;
        }
        ArrayAdapter<String> lessonNamesAdapter = new ArrayAdapter<String>(this, R.layout.spinner_custom_color, lessonNames);
        lessonNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lessonSpinner.setAdapter(lessonNamesAdapter);

        // Preselect the launched lesson so the spinner shows it rather than the first entry.
        lessonSpinner.setSelection(selected);
        lessonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The field is updated first because showLesson reads the lesson name from it.
                lesson = lessons.get(i);
                showLesson(lesson.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The first draw repeats showLesson's steps inline because sliderAdapter, which showLesson
        // needs, is only created a few lines below.
        lessonNameText.setText(name);
        int count = database.countWordsInLesson(lessonId);
        lessonDescText.setText(String.format(getString(R.string.learning_title_definition), count));

        List<WordItem> words = database.searchWordsInLesson("", lessonId);

        // The adapter is created and attached to the slider before any cards are set. The
        // indicator is white for the current card and gray for the others.
        sliderAdapter = new FlashCardAdapter(this);
        lessonSlider.setSliderAdapter(sliderAdapter);
        lessonSlider.setAutoCycleDirection(2);
        lessonSlider.setIndicatorSelectedColor(Color.WHITE);
        lessonSlider.setIndicatorUnselectedColor(Color.GRAY);
        sliderAdapter.setCards(words);

        // With no words, the slider and all six tiles are hidden. Otherwise only the slider is set
        // visible here, and the tiles keep the visibility set by the layout.
        if (words.size() == 0) {
            lessonSlider.setVisibility(View.GONE);
            learningLayout.setVisibility(View.GONE);
            memoryCardLayout.setVisibility(View.GONE);
            writeLayout.setVisibility(View.GONE);
            matchGameLayout.setVisibility(View.GONE);
            testLayout.setVisibility(View.GONE);
            listeningLayout.setVisibility(View.GONE);
        } else {
            lessonSlider.setVisibility(View.VISIBLE);
        }

        // Each tile runs VolumeUtils.fadeIn on itself and then opens its activity with lessonId.
        // The id is read when the tile is tapped, so a lesson chosen later in the spinner is the
        // one passed. Every tile adds the CLEAR_TOP and NEW_TASK flags to its launch.
        learningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VolumeUtils.fadeIn(getApplicationContext(), learningLayout);

                Intent intent = new Intent(LessonDetailActivity.this, LearningActivity.class);
                intent.putExtra("LESSON_ID", lessonId);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        memoryCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VolumeUtils.fadeIn(getApplicationContext(), memoryCardLayout);

                Intent intent = new Intent(LessonDetailActivity.this, MemoryCardActivity.class);
                intent.putExtra("LESSON_ID", lessonId);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        matchGameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VolumeUtils.fadeIn(getApplicationContext(), matchGameLayout);

                Intent intent = new Intent(LessonDetailActivity.this, MatchGameActivity.class);
                intent.putExtra("LESSON_ID", lessonId);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        testLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VolumeUtils.fadeIn(getApplicationContext(), testLayout);

                Intent intent = new Intent(LessonDetailActivity.this, TestActivity.class);
                intent.putExtra("LESSON_ID", lessonId);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        writeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VolumeUtils.fadeIn(getApplicationContext(), writeLayout);

                Intent intent = new Intent(LessonDetailActivity.this, LearnWritingActivity.class);
                intent.putExtra("LESSON_ID", lessonId);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        listeningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VolumeUtils.fadeIn(getApplicationContext(), listeningLayout);

                Intent intent = new Intent(LessonDetailActivity.this, ListeningActivity.class);
                intent.putExtra("LESSON_ID", lessonId);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lesson_detail, menu);
        return true;
    }

    /**
     * The edit item opens UpdateLessonActivity for the lesson currently shown. The toolbar up
     * arrow, enabled in onCreate, behaves like the back button, and any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_edit:
                Intent intent = new Intent(this, UpdateLessonActivity.class);
                intent.putExtra("LESSON_ID", lessonId);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Runs a multiple-choice quiz over every word of one lesson in shuffled order. Each word gets a
 * fresh choice view placed in the content layout, and that view reports its result back through
 * onAnswered. onAnswered updates the tallies and either shows the next word or the finish screen,
 * which holds a verdict text and a pie chart. Restarting reshuffles the same loaded list instead
 * of querying again.
 */
package com.ixlatra.welshindonesiantranslator;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.WordItem;
import com.ixlatra.welshindonesiantranslator.quiz.ChoiceTestView;
import com.ixlatra.welshindonesiantranslator.quiz.OnAnswerListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the answer listener so each question view can report back here.
 */
public class LearningActivity extends AppCompatActivity implements OnAnswerListener {

    private Toolbar toolbar;
    private LinearLayout contentLayout, finishLayout;
    private Button restartButton;
    private TextView progressText, resultText;
    private int lessonId, currentIndex;
    private DatabaseHelper wordDatabase;
    private ArrayList<WordItem> words;
    private ImageView closeButton;
    private ScrollView scrollView;
    private AdView adView;

    PieChart chart;
    ArrayList chartEntries;
    PieData chartData;
    PieDataSet chartDataSet;

    private int correctCount = 0;
    private int incorrectCount = 0;

    /**
     * The chart and its truncated centre percentage are built the same way as in the writing
     * drill, for example 7 correct of 10 giving "70 %".
     */
    private void showResultChart() {
        chartEntries = new ArrayList<>();
        chartEntries.add(new PieEntry((float) correctCount, 0));
        chartEntries.add(new PieEntry((float) incorrectCount, 1));

        chartDataSet = new PieDataSet(chartEntries, getString(R.string.learning_write_result));

        chartData = new PieData(chartDataSet);
        chart.setData(chartData);

        chartDataSet.setColors(ColorTemplate.JOYFUL_COLORS);
        chartDataSet.setSliceSpace(2);
        chartDataSet.setValueTextColor(Color.WHITE);
        chartDataSet.setValueTextSize(10);
        chartDataSet.setSliceSpace(5);

        int percent = (int) (correctCount * 100.0 / (correctCount + incorrectCount));
        String centeredText = String.format("%d %%", percent);
        chart.setCenterText(centeredText);
    }

    /**
     * Old question views are removed first, so exactly one is shown. With no words the content
     * stays empty and the progress text is not updated.
     */
    private void showCurrentItem() {
        contentLayout.removeAllViews();
        if (words.size() == 0)
            return;
        ChoiceTestView choiceTestView = new ChoiceTestView(this, null, wordDatabase, true);
        choiceTestView.answerListener = this;
        contentLayout.addView(choiceTestView);
        choiceTestView.showQuestion(words.get(currentIndex));
        progressText.setText(String.format(getString(R.string.learning_write_progress), currentIndex + 1, words.size()));
    }

    private void showFinish() {
        finishLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        progressText.setText(getString(R.string.learning_finish));
        // The poor verdict appears only when correct answers are strictly fewer, so a 3 to 3 tie
        // gets the good message.
        resultText.setText(getString((correctCount < incorrectCount) ? R.string.learning_write_result_bad : R.string.learning_write_result_good));
        showResultChart();
    }

    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Reuses the list loaded in onCreate and shuffles it in place, so the order differs from the
     * previous run.
     */
    private void restart() {
        correctCount = 0;
        incorrectCount = 0;
        finishLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        currentIndex = 0;
        Collections.shuffle(words);
        showCurrentItem();
    }

    @Override
    public void onAnswered(boolean result) {
        if (result)
            correctCount++;
        else
            incorrectCount++;
        if (currentIndex < words.size() - 1) {
            currentIndex++;
            showCurrentItem();
        } else
            showFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);
        initAds();
        wordDatabase = new DatabaseHelper(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        contentLayout = findViewById(R.id.ll_learning_content);
        finishLayout = findViewById(R.id.ll_finish_learning);
        restartButton = findViewById(R.id.btn_restart);
        progressText = findViewById(R.id.tv_progress);
        resultText = findViewById(R.id.tv_result);
        scrollView = findViewById(R.id.sv_learning_content);
        lessonId = getIntent().getIntExtra("LESSON_ID", 1);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        words = wordDatabase.searchWordsInLesson("", lessonId);
        Collections.shuffle(words);
        currentIndex = 0;
        // The chart view is looked up after the first question is shown, which works because it is
        // only used in showFinish, reached later through a user's answer.
        showCurrentItem();
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restart();
            }
        });
        chart = findViewById(R.id.pieResult);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }
}

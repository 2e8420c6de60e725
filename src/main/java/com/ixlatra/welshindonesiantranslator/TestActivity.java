/*
 * Runs a timed vocabulary quiz over one lesson's words and ends with a pie chart of the score.
 * onCreate loads and shuffles the lesson's words, shows the first question and starts a 10 ms
 * timer loop on a main-thread Handler. Each question randomly uses one of two quiz views. Answers
 * reach onAnswered either from the view, as its OnAnswerListener, or from the next button;
 * onAnswered moves to the next word or, after the last one, stops the timer and calls showResult.
 * restartTest resets the counters, reshuffles the words and starts the loop again.
 */
package com.ixlatra.welshindonesiantranslator;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.WordItem;
import com.ixlatra.welshindonesiantranslator.quiz.ChoiceTestView;
import com.ixlatra.welshindonesiantranslator.quiz.ChooseAnswerView;
import com.ixlatra.welshindonesiantranslator.quiz.OnAnswerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class TestActivity extends AppCompatActivity implements OnAnswerListener {
    private AdView adView;
    private DatabaseHelper database;
    private Toolbar toolbar;
    private ImageView closeButton;
    private Button nextButton;
    private ArrayList<WordItem> words;
    /**
     * Index into words of the question on screen, from 0 to words.size() - 1.
     */
    private int questionIndex;
    private int correctCount = 0;
    private int mistakeCount = 0;
    private LinearLayout finishLayout;
    private LinearLayout questionContainer;
    private Button restartButton;
    private LinearLayout timerLayout;
    private TextView progressText;
    private TextView correctText;
    private TextView mistakeText;
    private TextView timerText;
    private TextView resultText;
    /**
     * Timer state: elapsedHundredths runs from 0 to 99 and carries into elapsedSeconds.
     */
    private int elapsedSeconds = 0;
    private int elapsedHundredths = 0;
    private Handler handler = new Handler();
    /**
     * Shows the time, adds one hundredth, then posts itself again after 10 ms, so it runs until
     * removeCallbacks is called. For example, 3 seconds and 7 hundredths is shown as "3,07 s".
     * Each tick waits at least 10 ms after the previous one has run.
     */
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            timerText.setText(String.format("%d,%02d s", elapsedSeconds, elapsedHundredths));
            elapsedHundredths++;
            if (elapsedHundredths == 100) {
                elapsedHundredths = 0;
                elapsedSeconds++;
            }
            handler.postDelayed(timerTick, 10);
        }
    };
    private int lessonId;

    private ChoiceTestView choiceTestView;
    private ChooseAnswerView chooseAnswerView;

    PieChart resultChart;
    PieDataSet chartDataSet;
    PieData chartData;
    ArrayList chartEntries;

    /**
     * Builds a two-slice chart, correct answers first, and puts the score in the centre. The
     * percentage is truncated: 7 correct and 3 mistakes give 70, and 2 of 3 give 66. "%%" prints a
     * literal percent sign. It is called only from showResult, after at least one answer, so the
     * total is never zero.
     */
    private void buildResultChart() {
        chartEntries = new ArrayList<PieEntry>();
        chartEntries.add(new PieEntry(correctCount, 0));
        chartEntries.add(new PieEntry(mistakeCount, 1));

        chartDataSet = new PieDataSet(chartEntries, getString(R.string.learning_write_result));
        chartData = new PieData(chartDataSet);

        resultChart.setData(chartData);

        chartDataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.JOYFUL_COLORS);
        chartDataSet.setSliceSpace(2);
        chartDataSet.setValueTextColor(Color.WHITE);
        chartDataSet.setValueTextSize(10);
        chartDataSet.setSliceSpace(5);

        int percentage = (int)(correctCount * 100.0 / (correctCount + mistakeCount));
        resultChart.setCenterText(String.format("%d %%", percentage));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Initialize the Google Mobile Ads SDK
        loadAds();

        database = new DatabaseHelper(this);



        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        closeButton = findViewById(R.id.iv_close);
        nextButton = findViewById(R.id.btn_next_question);
        finishLayout = findViewById(R.id.ll_finish_test);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        questionContainer = findViewById(R.id.ll_learning_content);
        restartButton = findViewById(R.id.btn_restart);
        timerLayout = findViewById(R.id.ll_timer);
        progressText = findViewById(R.id.tv_test_progress);
        correctText = findViewById(R.id.tv_correct);
        mistakeText = findViewById(R.id.tv_mistake);
        timerText = findViewById(R.id.tv_timer);
        resultText = findViewById(R.id.tv_result);

        // The lesson id is 0 when the intent carries no LESSON_ID.
        lessonId = getIntent().getIntExtra("LESSON_ID", 0);
        words = database.searchWordsInLesson("", lessonId);
        // Shuffled here and again on restart, so the question order changes on each run.
        Collections.shuffle(words);
        questionIndex = 0;
        showNextQuestion();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The answer is read when the fade-in ends, not at the click itself; whichever
                // quiz view field is non-null holds the current question.
                Animation anim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_in);
                v.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        boolean correct;
                        if (choiceTestView != null) {
                            correct = choiceTestView.isCorrect();
                        } else {
                            correct = chooseAnswerView.isCorrect();
                        }
                        onAnswered(correct);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartTest();
            }
        });

        resultChart = findViewById(R.id.pieResult);

        // Starts the timer loop; onAnswered stops it after the last word, and onDestroy stops it
        // when the activity ends.
        handler.postDelayed(timerTick, 10);

        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdFailedToLoad(int errorCode) {}

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClicked() {}

            @Override
            public void onAdLeftApplication() {}
        });
    }

    /**
     * Initialises the Mobile Ads SDK; the completion callback is empty, and the banner request in
     * onCreate does not wait for it.
     */
    private void loadAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    private void showNextQuestion() {
        // 0 shows a ChooseAnswerView and 1 a ChoiceTestView, each chosen about half the time.
        final int random = new Random().nextInt(2);

        questionContainer.removeAllViews();
        // Past the end of the list, nothing is shown and the next button is hidden; with an empty
        // lesson this happens on the first call.
        if (questionIndex < words.size()) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
            return;
        }

        if (random == 1) {
            ChoiceTestView view = new ChoiceTestView(this, null, database, false);
            view.answerListener = this;
            questionContainer.addView(view);
            view.showQuestion(words.get(questionIndex));
            // After this, exactly one of the two view fields is set; the next button relies on
            // that to ask the right view for its answer.
            choiceTestView = view;
            chooseAnswerView = null;
        } else {
            ChooseAnswerView view = new ChooseAnswerView(this, null);
            view.answerListener = this;
            questionContainer.addView(view);
            view.showQuestion(words.get(questionIndex));
            chooseAnswerView = view;
            choiceTestView = null;
        }

        // Progress is 1-based: with 20 words, the first question is shown as 1 of 20.
        progressText.setText(String
                .format(getString(R.string.learning_test_progress),
                        questionIndex + 1, words.size()));
    }

    private void showResult() {
        questionContainer.setVisibility(View.GONE);
        finishLayout.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);

        buildResultChart();
        correctText.setText(String
                .format(getString(R.string.learning_test_result_correct),
                        correctCount));
        mistakeText.setText(String
                .format(getString(R.string.learning_test_result_mistake),
                        mistakeCount));

        // A tie counts as a good result.
        resultText.setText(correctCount < mistakeCount ? getString(R.string.learning_write_result_bad)
                : getString(R.string.learning_write_result_good));
    }

    /**
     * Resets counters and views for a new run. The timer loop was removed when the previous run
     * ended, so posting it here starts a single loop.
     */
    private void restartTest() {
        choiceTestView = null;
        chooseAnswerView = null;
        finishLayout.setVisibility(View.GONE);
        questionContainer.setVisibility(View.VISIBLE);

        Collections.shuffle(words);
        questionIndex = 0;
        mistakeCount = 0;
        correctCount = 0;
        showNextQuestion();

        elapsedSeconds = 0;
        elapsedHundredths = 0;
        handler.postDelayed(timerTick, 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting timer so it does not keep running after the activity is
        // destroyed.
        handler.removeCallbacks(timerTick);
    }

    /**
     * Counts the answer, then shows the next question while any remain; at index size - 1 the run
     * ends, the timer stops and the result is shown.
     */
    @Override
    public void onAnswered(boolean isCorrect) {
        if (isCorrect) {
            correctCount++;
        } else {
            mistakeCount++;
        }

        if (questionIndex < words.size() - 1) {
            questionIndex++;
            showNextQuestion();
        } else {
            nextButton.setVisibility(View.GONE);
            handler.removeCallbacks(timerTick);
            showResult();
        }
    }
}

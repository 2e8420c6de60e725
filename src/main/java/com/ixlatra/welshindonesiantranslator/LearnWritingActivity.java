/*
 * Runs a typing drill for one lesson. The lesson's words are shuffled and dealt out in rounds of
 * at most six, and the learner must type the translation of the word shown. Every edit of the
 * answer field is checked, and a match moves on to the next word. The round's words, the unused
 * words, both counters and the answered flag are shared by all handlers. The first word only
 * appears once the speech engine reports back from initialisation. At the end of a round a result
 * dashboard with a pie chart is shown, from which the next round or, once every word is used, a
 * full restart begins.
 */
package com.ixlatra.welshindonesiantranslator;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.ixlatra.welshindonesiantranslator.util.VolumeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class LearnWritingActivity extends AppCompatActivity {

    private TextView correctText, incorrectText, wordText, definitionText, progressText, hintText, correctCountText, mistakeCountText;
    private EditText answerInput;
    private Button nextButton, restartButton;
    /**
     * roundSize is the size of the round just dealt, answeredCount sums those sizes each time a
     * round's results are shown, and lessonWordCount is the lesson total taken from the database
     * for the end-of-lesson check.
     */
    private int lessonId, currentIndex, correctCount, incorrectCount, answeredCount, lessonWordCount, roundSize;
    private LinearLayout questionLayout, dashboardLayout;
    private DatabaseHelper wordDatabase;
    /**
     * allWords stays as loaded and is only read, to refill remainingWords on restart, while
     * remainingWords loses the words of each dealt round and currentWords holds the round being
     * played.
     */
    private ArrayList<WordItem> currentWords, allWords, remainingWords;
    /**
     * answered becomes true once a hint is shown for the current word, so a later correct typing
     * earns no point; it is reset when a word or round changes.
     */
    private boolean answered, ttsReady = false;
    private TextToSpeech tts;
    private ImageView closeButton, speakButton, hintIcon, correctIcon, mistakeIcon;
    private AdView adView;

    PieChart pieChart;
    ArrayList pieEntries;
    PieData pieData;
    PieDataSet pieDataSet;

    /**
     * Used by the speak button; unlike speakWord it tolerates an empty round and tells the user
     * when the device is silent. If the language is unsupported or its data is missing, it shows a
     * message and opens the engine's data installer, ignoring any failure to start it.
     */
    private void speakWordWithFeedback(float tempo) {
        if (currentWords.size() == 0)
            return;
        WordItem wordItem = currentWords.get(currentIndex);
        Locale languageResult = new Locale(wordItem.getFromLanguage());
        if (tts.isLanguageAvailable(languageResult) == TextToSpeech.LANG_NOT_SUPPORTED || tts.isLanguageAvailable(languageResult) == TextToSpeech.LANG_MISSING_DATA) {
            Toast.makeText(this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
            try {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            } catch (Exception e) {
            }
        } else {
            tts.setLanguage(languageResult);
            tts.setSpeechRate(tempo);
            // When the volume is silent a notice is shown instead of speaking.
            if (VolumeUtils.isSilent(LearnWritingActivity.this))
                Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
            else if (Build.VERSION.SDK_INT >= 21)
                tts.speak(wordItem.getInputText(), TextToSpeech.QUEUE_FLUSH, null, null);
            else
                tts.speak(wordItem.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Called automatically from showCurrentWord, which only calls it when the round is non-empty,
     * so no empty check is made here; with the volume silent it stays quiet without a message.
     */
    private void speakWord(float tempo) {
        WordItem wordItem = currentWords.get(currentIndex);
        Locale languageResult = new Locale(wordItem.getFromLanguage());
        if (tts.isLanguageAvailable(languageResult) == TextToSpeech.LANG_NOT_SUPPORTED || tts.isLanguageAvailable(languageResult) == TextToSpeech.LANG_MISSING_DATA) {
            Toast.makeText(this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
            try {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tts.setLanguage(languageResult);
            tts.setSpeechRate(tempo);
            if (!VolumeUtils.isSilent(LearnWritingActivity.this)) {
                if (Build.VERSION.SDK_INT >= 21)
                    tts.speak(wordItem.getInputText(), TextToSpeech.QUEUE_FLUSH, null, null);
                else
                    tts.speak(wordItem.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * The engine initialises asynchronously. onInit marks it ready unless it reported ERROR, and
     * then shows the current word in both cases. Because onCreate never calls showCurrentWord
     * itself, this callback is what first fills the question views.
     */
    private void initTts() {
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR)
                    ttsReady = true;
                if (currentWords.size() > 0)
                    showCurrentWord();
            }
        });
    }

    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Fills the word, keeps the translation hidden until a hint is asked, shows progress as a
     * one-based position (index 2 of 6 reads as 3 of 6), speaks the word when the engine is ready
     * and refreshes both counters.
     */
    private void showCurrentWord() {
        if (currentWords.size() > 0) {
            WordItem wordItem = currentWords.get(currentIndex);
            wordText.setText(wordItem.getInputText());
            definitionText.setText(wordItem.getTranslateText());
            definitionText.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            progressText.setText(String.format(getString(R.string.learning_writing_progress), currentIndex + 1, currentWords.size()));
            if (ttsReady)
                speakWord(1.0f);
            correctCountText.setText(String.valueOf(correctCount));
            mistakeCountText.setText(String.valueOf(incorrectCount));
        }
    }

    /**
     * Advances only within the round; the caller shows results instead when the last word is
     * matched. answered is cleared so the new word can score.
     */
    private void nextWord() {
        if (currentIndex < currentWords.size() - 1) {
            currentIndex++;
            showCurrentWord();
            answered = false;
        }
    }

    private void showResults() {
        questionLayout.setVisibility(View.GONE);
        dashboardLayout.setVisibility(View.VISIBLE);
        correctText.setText(String.format(getString(R.string.correct_answer_count), correctCount));
        incorrectText.setText(String.format(getString(R.string.incorrect_answer_count), incorrectCount));
        // For a lesson the database counts as 14 words, rounds of 6, 6 and 2 bring answeredCount
        // to 6, 12 and 14, and only after the third round does the next button give way to
        // restart.
        answeredCount += roundSize;
        // All words of the lesson have been used: only a restart is possible
        if (answeredCount == lessonWordCount) {
            nextButton.setVisibility(View.GONE);
            restartButton.setVisibility(View.VISIBLE);
        }
        hintText.setVisibility(View.GONE);
        hintIcon.setVisibility(View.GONE);
        correctIcon.setVisibility(View.GONE);
        mistakeIcon.setVisibility(View.GONE);
        correctCountText.setVisibility(View.GONE);
        mistakeCountText.setVisibility(View.GONE);
        showResultChart();
    }

    /**
     * Builds a two-slice chart of correct against incorrect answers for the round just finished.
     */
    private void showResultChart() {
        pieEntries = new ArrayList<>();
        pieEntries.add(new PieEntry((float) correctCount, 0));
        pieEntries.add(new PieEntry((float) incorrectCount, 1));

        pieDataSet = new PieDataSet(pieEntries, getString(R.string.learning_write_result));

        pieData = new PieData(pieDataSet);
        pieChart.setData(pieData);

        pieDataSet.setColors(ColorTemplate.JOYFUL_COLORS);
        pieDataSet.setSliceSpace(2);
        pieDataSet.setValueTextColor(Color.WHITE);
        pieDataSet.setValueTextSize(10);
        // This second call replaces the slice space of 2 set above, so slices are drawn 5 apart.
        pieDataSet.setSliceSpace(5);

        // The percentage is truncated: 4 correct and 2 wrong give 400 / 6 = 66.67, shown as 66. If
        // both counts are zero the division yields NaN, which the int cast turns into 0.
        int percent = (int) (correctCount * 100.0 / (correctCount + incorrectCount));
        // The doubled percent sign prints a literal one, giving text such as "66 %".
        String centeredText = String.format("%d %%", percent);
        pieChart.setCenterText(centeredText);
    }

    /**
     * Starts another round from the words not yet used. It resets the per-round counters but keeps
     * answeredCount, so the end-of-lesson check still sees earlier rounds.
     */
    private void startNextRound() {
        answered = false;
        currentIndex = 0;
        correctCount = 0;
        incorrectCount = 0;
        currentWords.clear();
        // Shuffling and then taking from the front picks up to six random words; with 2 left, both
        // are taken and roundSize becomes 2.
        Collections.shuffle(remainingWords);
        int count = 0;
        for (WordItem item : remainingWords) {
            currentWords.add(item);
            count++;
            if (count == 6)
                break;
        }
        // Removal runs after the dealing loop, because removing from remainingWords while
        // iterating over it would throw a ConcurrentModificationException.
        for (WordItem item : currentWords)
            remainingWords.remove(item);
        roundSize = currentWords.size();
        if (currentWords.size() > 0)
            showCurrentWord();
        questionLayout.setVisibility(View.VISIBLE);
        dashboardLayout.setVisibility(View.GONE);
        definitionText.setVisibility(View.GONE);
        hintIcon.setVisibility(View.VISIBLE);
        correctIcon.setVisibility(View.VISIBLE);
        mistakeIcon.setVisibility(View.VISIBLE);
        correctCountText.setVisibility(View.VISIBLE);
        mistakeCountText.setVisibility(View.VISIBLE);
        // The progress text is set to position 1 even when the round is empty and showCurrentWord
        // was skipped.
        progressText.setText(String.format(getString(R.string.learning_writing_progress), 1, currentWords.size()));
    }

    /**
     * Starts the lesson over. It refills remainingWords from allWords, resets answeredCount and
     * swaps restart back to next, then deals the first round the same way startNextRound does.
     */
    private void restartGame() {
        answered = false;
        currentIndex = 0;
        correctCount = 0;
        incorrectCount = 0;
        answeredCount = 0;
        nextButton.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.GONE);
        currentWords.clear();
        remainingWords.clear();
        remainingWords.addAll(allWords);
        Collections.shuffle(remainingWords);
        int count = 0;
        for (WordItem item : remainingWords) {
            currentWords.add(item);
            count++;
            if (count == 6)
                break;
        }
        for (WordItem item : currentWords)
            remainingWords.remove(item);
        roundSize = currentWords.size();
        questionLayout.setVisibility(View.VISIBLE);
        dashboardLayout.setVisibility(View.GONE);
        definitionText.setVisibility(View.GONE);
        hintIcon.setVisibility(View.VISIBLE);
        correctIcon.setVisibility(View.VISIBLE);
        mistakeIcon.setVisibility(View.VISIBLE);
        correctCountText.setVisibility(View.VISIBLE);
        mistakeCountText.setVisibility(View.VISIBLE);
        progressText.setText(String.format(getString(R.string.learning_writing_progress), 1, currentWords.size()));
        if (currentWords.size() > 0)
            showCurrentWord();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_writing);
        initAds();
        wordDatabase = new DatabaseHelper(this);
        closeButton = findViewById(R.id.iv_close);
        speakButton = findViewById(R.id.iv_speak);
        correctCountText = findViewById(R.id.tv_current_correct);
        mistakeCountText = findViewById(R.id.tv_current_mistake);
        hintIcon = findViewById(R.id.iv_show_hint);
        correctIcon = findViewById(R.id.iv_correct);
        mistakeIcon = findViewById(R.id.iv_mistake);
        answeredCount = 0;
        // Falls back to lesson 1 when the launching intent carries no lesson id.
        lessonId = getIntent().getIntExtra("LESSON_ID", 1);
        allWords = wordDatabase.searchWordsInLesson("", lessonId);
        remainingWords = new ArrayList<>();
        currentWords = new ArrayList<>();
        remainingWords.addAll(allWords);
        Collections.shuffle(remainingWords);
        // Each round takes up to six words that have not been asked yet
        int count = 0;
        for (WordItem item : remainingWords) {
            currentWords.add(item);
            count++;
            if (count == 6)
                break;
        }
        for (WordItem item : currentWords)
            remainingWords.remove(item);
        roundSize = currentWords.size();
        // The total comes from a separate count query, and showResults compares it against the
        // summed round sizes.
        lessonWordCount = wordDatabase.countWordsInLesson(lessonId);
        wordText = findViewById(R.id.tv_word);
        definitionText = findViewById(R.id.tv_definition);
        hintText = findViewById(R.id.tv_show_hint);
        answerInput = findViewById(R.id.edt_definition);
        questionLayout = findViewById(R.id.rl_game_content);
        dashboardLayout = findViewById(R.id.ll_dashboard);
        nextButton = findViewById(R.id.btn_next);
        correctText = findViewById(R.id.tv_correct_answer);
        incorrectText = findViewById(R.id.tv_incorrect_answer);
        restartButton = findViewById(R.id.btn_restart);
        progressText = findViewById(R.id.tv_learning_progress);
        currentIndex = 0;
        correctCount = 0;
        incorrectCount = 0;
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Showing the hint counts the current word as a mistake
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                definitionText.setVisibility(View.VISIBLE);
                answerInput.setVisibility(View.GONE);
                // The Handler is created on the main thread during a click, so after 2000 ms the
                // translation is hidden again and the input returns on that same thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        definitionText.setVisibility(View.GONE);
                        answerInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);
                // Only the first hint for a word adds a mistake; repeated hints are free, but the
                // word can no longer earn a correct point.
                if (!answered)
                    incorrectCount++;
                answered = true;
            }
        });
        // Same behaviour as tapping the hint text, plus a fade animation on the icon.
        hintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VolumeUtils.fadeIn(getApplicationContext(), hintIcon);
                definitionText.setVisibility(View.VISIBLE);
                answerInput.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        definitionText.setVisibility(View.GONE);
                        answerInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);
                if (!answered)
                    incorrectCount++;
                answered = true;
            }
        });
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (currentWords.size() == 0)
                    return;
                WordItem word = currentWords.get(currentIndex);
                String sInput = s.toString().toLowerCase().trim();
                String sAnswer = word.getTranslateText().toLowerCase().trim();
                if (sInput.contentEquals(sAnswer)) {
                    if (!answered)
                        correctCount++;
                    // Matching the round's last word ends the round instead of advancing.
                    if (currentIndex < currentWords.size() - 1)
                        nextWord();
                    else
                        showResults();
                    // Clearing the field happens after advancing, so the listener runs again
                    // against the next word already in place.
                    answerInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNextRound();
            }
        });
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartGame();
            }
        });
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakWordWithFeedback(1.0f);
                VolumeUtils.fadeIn(getApplicationContext(), speakButton);
            }
        });
        pieChart = findViewById(R.id.pieResult);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {

            }
        });
        // Initialised last so the views and currentWords exist before onInit can call
        // showCurrentWord.
        initTts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech engine; tts is always set because initTts runs in onCreate.
        tts.shutdown();
    }
}

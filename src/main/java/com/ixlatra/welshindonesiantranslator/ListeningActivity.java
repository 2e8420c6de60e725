/*
 * Runs a listening spelling drill over one lesson's words: the current word is spoken by
 * text-to-speech and the learner types it, with the input checked on every text change. Words are
 * shuffled into a pool and dealt in rounds of up to six. A matching entry moves through
 * roundWords, and after the last word of a round showResults shows the counts and a pie chart on a
 * dashboard. The Next button deals another round from what is left of the pool; once completed
 * equals the lesson's word count, the Restart button refills the pool from lessonWords. The first
 * word only appears and is spoken when the text-to-speech callback runs, because onCreate deals
 * the first round but never calls showCurrentWord itself.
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

public class ListeningActivity extends AppCompatActivity {
    private ImageView closeIcon;
    private TextView wordText;
    private TextView hintText;
    private TextView progressText;
    private EditText wordInput;
    private TextView correctText;
    private TextView incorrectText;
    private Button nextButton;
    private Button restartButton;
    private ImageView speakIcon;

    private TextView currentCorrectText;
    private TextView currentMistakeText;
    private ImageView hintIcon;
    private ImageView correctIcon;
    private ImageView mistakeIcon;

    private LinearLayout gameContent;
    private LinearLayout dashboard;

    private DatabaseHelper database;

    /**
     * Set once a hint is used on the current word. It stops a second mistake from being counted
     * for the same word and stops a correct answer from scoring. It is cleared for each new word
     * and each new round.
     */
    private boolean hintUsed = false;

    private int lessonId;

    /**
     * Shuffled words not yet dealt in the current pass through the lesson.
     */
    private ArrayList<WordItem> wordPool;
    /**
     * Every word of the lesson as loaded in onCreate. restartAll refills the pool from this list.
     */
    private ArrayList<WordItem> lessonWords;
    /**
     * Words of the current round, at most six. currentIndex points into this list.
     */
    private ArrayList<WordItem> roundWords;

    private int currentIndex;
    private int correctCount;
    private int mistakeCount;
    /**
     * Lesson word count from the database. It is compared with completed to decide when the whole
     * lesson has been covered.
     */
    private int lessonTotal;
    private int roundSize;
    /**
     * Total words in all finished rounds of this pass. Example: a lesson of 14 words is dealt in
     * rounds of 6, 6 and 2, so completed goes 6, 12, 14, and the third results screen offers
     * Restart instead of Next.
     */
    private int completed;

    private TextToSpeech tts;
    /**
     * True only after the engine reports an init status other than ERROR. Until then
     * showCurrentWord skips the automatic speech.
     */
    private boolean ttsReady = false;

    /**
     * Speaks the current word in a locale built from its source-language code. If the engine lacks
     * data or support for that locale, a toast is shown and the system voice-data installer is
     * launched; a failed launch is only printed. Unlike speakCurrentWord, this method skips speech
     * without any message when the device is silent, so automatic playback stays quiet.
     */
    private void speakWord(float rate) {
        WordItem word = roundWords.get(currentIndex);
        Locale locale = new Locale(word.getFromLanguage());
        if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA || tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(ListeningActivity.this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
            try {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tts.setLanguage(locale);
            tts.setSpeechRate(rate);
            if (!VolumeUtils.isSilent(this)) {
                // API 21 and later use the four-argument speak; older versions use the
                // three-argument form. Both calls flush anything still queued.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    tts.speak(word.getInputText(), TextToSpeech.QUEUE_FLUSH, null, null);
                else
                    tts.speak(word.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    PieChart pieChart;
    ArrayList pieEntries;
    PieDataSet pieDataSet;
    PieData pieData;

    /**
     * Builds a two-slice chart, correct answers and then mistakes, with the share of correct
     * answers in the centre. The divisor is cast to double so the division keeps its fraction, and
     * the int cast then truncates it. Example: 4 correct and 2 mistakes give 400 / 6.0 = 66.67,
     * shown as 66 %.
     */
    private void showResultChart() {
        pieEntries = new ArrayList<>();
        pieEntries.add(new PieEntry(correctCount, 0));
        pieEntries.add(new PieEntry(mistakeCount, 1));
        pieDataSet = new PieDataSet(pieEntries, getString(R.string.learning_write_result));
        pieData = new PieData(pieDataSet);
        pieChart.setData(pieData);
        pieDataSet.setColors(ColorTemplate.JOYFUL_COLORS);
        pieDataSet.setSliceSpace(2);
        pieDataSet.setValueTextColor(Color.WHITE);
        pieDataSet.setValueTextSize(10f);
        pieDataSet.setSliceSpace(5f);
        pieChart.setCenterText(String.format("%d %%", (int)(correctCount * 100 / (double)(mistakeCount + correctCount))));
    }

    /**
     * Puts the answer into wordText but keeps it hidden behind the hint prompt. It then updates
     * the progress label (index 0 of a six-word round shows as 1 of 6) and the live counters, and
     * speaks the word if the engine is ready. It does nothing for an empty round.
     */
    private void showCurrentWord() {
        if (roundWords.size() > 0) {
            WordItem word = roundWords.get(currentIndex);
            wordText.setText(word.getInputText());

            wordText.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);

            progressText.setText(String.format(getString(R.string.learning_writing_progress), currentIndex + 1, roundWords.size()));

            if (ttsReady) speakWord(1.0f);

            currentCorrectText.setText(String.valueOf(correctCount));
            currentMistakeText.setText(String.valueOf(mistakeCount));
        }
    }

    /**
     * Ends a round: the game view is swapped for the dashboard, the final counts are written, the
     * round size is added to completed, and the in-game hint and counter controls are hidden.
     */
    private void showResults() {
        gameContent.setVisibility(View.GONE);
        dashboard.setVisibility(View.VISIBLE);

        correctText.setText(String.format(getString(R.string.correct_answer_count), correctCount));
        incorrectText.setText(String.format(getString(R.string.incorrect_answer_count), mistakeCount));

        completed += roundSize;

        // This is an equality test, so Next is hidden and Restart shown only when the finished
        // rounds add up exactly to the lesson's word count.
        if (completed == lessonTotal) {
            nextButton.setVisibility(View.GONE);
            restartButton.setVisibility(View.VISIBLE);
        }

        hintText.setVisibility(View.GONE);
        hintIcon.setVisibility(View.GONE);
        correctIcon.setVisibility(View.GONE);
        mistakeIcon.setVisibility(View.GONE);
        currentCorrectText.setVisibility(View.GONE);
        currentMistakeText.setVisibility(View.GONE);

        showResultChart();
    }

    /**
     * Starts the Mobile Ads SDK with a completion callback that does nothing. The banner request
     * is made separately in onCreate.
     */
    private void loadAds(){
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    private AdView adView;

    /**
     * The engine is created with the application context and initialises asynchronously. Its
     * callback shows the current word even if init failed, so the word is still displayed and
     * hints still work, just without speech.
     */
    private void initTts() {
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR) {
                    ttsReady = true;
                }
                if (roundWords.size() > 0) {
                    showCurrentWord();
                }
            }
        });
    }

    /**
     * Deals the next round from the remaining pool. Counters and the hint flag are reset, the pool
     * is reshuffled, and up to six words are copied into roundWords and then removed from the
     * pool, so no word repeats within a pass.
     */
    private void startNewRound() {
        hintUsed = false;
        currentIndex = 0;
        correctCount = 0;
        mistakeCount = 0;

        roundWords.clear();

        Collections.shuffle(wordPool);

        // a round takes at most six words from the remaining pool
        int counter = 0;
        // Takes the first six shuffled words, or fewer when the pool is smaller. A pool of 4 gives
        // a round of 4 and leaves the pool empty.
        for(WordItem item : wordPool) {
            roundWords.add(item);
            counter++;

            if (counter == 6) {
                break;
            }
        }

        // Removal happens in a second loop because removing from wordPool while a for-each loop
        // walks it would throw ConcurrentModificationException.
        for(WordItem item : roundWords) {
            wordPool.remove(item);
        }

        roundSize = roundWords.size();

        if (roundWords.size() > 0) {
            showCurrentWord();
        }

        gameContent.setVisibility(View.VISIBLE);
        dashboard.setVisibility(View.GONE);

        wordText.setVisibility(View.GONE);

        hintIcon.setVisibility(View.VISIBLE);
        correctIcon.setVisibility(View.VISIBLE);
        mistakeIcon.setVisibility(View.VISIBLE);
        currentCorrectText.setVisibility(View.VISIBLE);
        currentMistakeText.setVisibility(View.VISIBLE);

        // The progress label is set even when the round is empty and showCurrentWord did nothing.
        progressText.setText(String.format(getString(R.string.learning_writing_progress), 1, roundWords.size()));
    }

    /**
     * Moves on only if another word remains. hintUsed is cleared afterwards so the new word starts
     * without a penalty.
     */
    private void nextWord() {
        if (currentIndex < roundWords.size() - 1) {
            currentIndex++;
            showCurrentWord();

            hintUsed = false;
        }
    }

    /**
     * Starts a fresh pass over the whole lesson. It clears completed, shows Next again in place of
     * Restart, refills and reshuffles the pool from lessonWords, and deals the first round the
     * same way startNewRound does.
     */
    private void restartAll() {
        hintUsed = false;
        currentIndex = 0;
        correctCount = 0;
        mistakeCount = 0;
        completed = 0;
        nextButton.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.GONE);

        roundWords.clear();
        wordPool.clear();
        wordPool.addAll(lessonWords);
        Collections.shuffle(wordPool);

        int counter = 0;
        for(WordItem item : wordPool) {
            roundWords.add(item);
            counter++;

            if (counter == 6) {
                break;
            }
        }

        for(WordItem item : roundWords) {
            wordPool.remove(item);
        }

        roundSize = roundWords.size();

        gameContent.setVisibility(View.VISIBLE);
        dashboard.setVisibility(View.GONE);

        wordText.setVisibility(View.GONE);

        hintIcon.setVisibility(View.VISIBLE);
        correctIcon.setVisibility(View.VISIBLE);
        mistakeIcon.setVisibility(View.VISIBLE);
        currentCorrectText.setVisibility(View.VISIBLE);
        currentMistakeText.setVisibility(View.VISIBLE);

        progressText.setText(String.format(getString(R.string.learning_writing_progress), 1, roundWords.size()));

        if (roundWords.size() > 0) {
            showCurrentWord();
        }
    }

    /**
     * Called when the speak icon is tapped. It uses the same locale check as speakWord, but
     * returns early for an empty round and shows a toast when the volume is off instead of staying
     * silent.
     */
    private void speakCurrentWord(float rate) {
        if (roundWords.size() == 0) return;
        WordItem word = roundWords.get(currentIndex);
        Locale locale = new Locale(word.getFromLanguage());
        if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA || tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(ListeningActivity.this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
            try {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } catch (Exception ignored) {
            }
        } else {
            tts.setLanguage(locale);
            tts.setSpeechRate(rate);
            if (VolumeUtils.isSilent(this))
                Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    tts.speak(word.getInputText(), TextToSpeech.QUEUE_FLUSH, null, null);
                else
                    tts.speak(word.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening);

        loadAds();

        database = new DatabaseHelper(this);

        closeIcon = findViewById(R.id.iv_close);
        speakIcon = findViewById(R.id.iv_speak);
        currentCorrectText = findViewById(R.id.tv_current_correct);
        currentMistakeText = findViewById(R.id.tv_current_mistake);
        hintIcon = findViewById(R.id.iv_show_hint);
        correctIcon = findViewById(R.id.iv_correct);
        mistakeIcon = findViewById(R.id.iv_mistake);

        completed = 0;

        // When the extra is missing, the lesson id falls back to 0.
        lessonId = getIntent().getIntExtra("LESSON_ID", 0);

        lessonWords = database.searchWordsInLesson("", lessonId);

        wordPool = new ArrayList<>();
        roundWords = new ArrayList<>();

        wordPool.addAll(lessonWords);

        Collections.shuffle(wordPool);

        int counter = 0;
        for(WordItem item : wordPool) {
            roundWords.add(item);
            counter++;

            if (counter == 6) {
                break;
            }
        }

        for(WordItem item : roundWords) {
            wordPool.remove(item);
        }

        roundSize = roundWords.size();

        // lessonTotal comes from a separate count query rather than from lessonWords.size().
        // completed must reach this value for Restart to appear.
        lessonTotal = database.countWordsInLesson(lessonId);

        wordText = findViewById(R.id.tv_word);
        hintText = findViewById(R.id.tv_show_hint);
        wordInput = findViewById(R.id.edt_word);
        gameContent = findViewById(R.id.rl_game_content);
        dashboard = findViewById(R.id.ll_dashboard);
        nextButton = findViewById(R.id.btn_next);
        correctText = findViewById(R.id.tv_correct_answer);
        incorrectText = findViewById(R.id.tv_incorrect_answer);
        restartButton = findViewById(R.id.btn_restart);

        progressText = findViewById(R.id.tv_learning_progress);

        currentIndex = 0;
        correctCount = 0;
        mistakeCount = 0;

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping the hint prompt shows the answer and hides the input for 2000 ms, then restores
        // the input. The hint icon below does the same after running VolumeUtils.fadeIn on itself.
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordText.setVisibility(View.VISIBLE);
                wordInput.setVisibility(View.GONE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wordText.setVisibility(View.GONE);
                        wordInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);

                // the first hint on a word counts as a mistake
                if(!hintUsed) mistakeCount++;

                hintUsed = true;
            }
        });

        hintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VolumeUtils.fadeIn(getApplicationContext(), hintIcon);

                wordText.setVisibility(View.VISIBLE);
                wordInput.setVisibility(View.GONE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wordText.setVisibility(View.GONE);
                        wordInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);

                if(!hintUsed) mistakeCount++;

                hintUsed = true;
            }
        });

        wordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on every change and ignores case and surrounding spaces, so the
                // word is accepted as soon as the typed text matches. Example: typing " Bore "
                // matches "bore".
                if (roundWords.size() == 0) return;
                WordItem item = roundWords.get(currentIndex);
                if (s.toString().toLowerCase().trim().contentEquals(item.getInputText().toLowerCase().trim())) {
                    // A word answered after a hint scores nothing, because the hint has already
                    // counted a mistake.
                    if(!hintUsed) correctCount++;
                    if (currentIndex < roundWords.size() - 1) {
                        nextWord();
                    } else {
                        showResults();
                    }
                    // Clearing the field runs this callback again with empty text, which does not
                    // match a non-empty word.
                    wordInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewRound();
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartAll();
            }
        });

        speakIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakCurrentWord(1.0f);
                VolumeUtils.fadeIn(getApplicationContext(), speakIcon);
            }
        });

        // The banner ad is requested once at startup, and its failure callback does nothing.
        pieChart = findViewById(R.id.pieResult);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });

        // The engine is created after the views and the first round are set up, because its
        // callback calls showCurrentWord on them.
        initTts();
    }

    /**
     * Shuts down the text-to-speech engine when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tts.shutdown();
    }
}

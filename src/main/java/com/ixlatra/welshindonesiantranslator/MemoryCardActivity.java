/*
 * Runs a flashcard drill over the words that searchMemorizedWords returns for one lesson, with a
 * word on the card's front and its translation on the back. onCreate loads the list, picks a
 * starting card from the WORD extra, and wires the flip, swipe, speech, help, shuffle and
 * image-flashcard handlers. It starts text-to-speech last, and the engine's init callback is the
 * first place the card text is set. A right-to-left swipe stores the word as memorized and counts
 * it known, while a left-to-right swipe only counts it as keep-learning. On the last card either
 * swipe opens a finish dialog whose buttons reload the list, one after resetting the lesson's
 * progress. currentIndex, showingBack and the two counters are shared by all these handlers.
 */
package com.ixlatra.welshindonesiantranslator;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.WordItem;
import com.ixlatra.welshindonesiantranslator.util.VolumeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class MemoryCardActivity extends AppCompatActivity {

    private ArrayList<WordItem> words;
    private TextView wordText;
    private TextView definitionView;
    private AnimatorSet outAnimator;
    private AnimatorSet inAnimator;
    private View cardFront;
    private View cardBack;
    private TextToSpeech tts;
    /**
     * Set in the speech engine's init callback for any status but ERROR. It gates only automatic
     * speech in showCurrentWord; the speak buttons do not check it.
     */
    private boolean ttsReady = false;
    private AppPreferences autoSpeechManager;
    /**
     * Position in words of the card on screen. showNextWord keeps it at or below the last index,
     * and shuffle and reload put it back to 0.
     */
    private int currentIndex = 0;
    /**
     * Tracks which face is in view and is toggled only by the tap listeners. Moving to another
     * card does not reset it, so the next word appears on whichever face was last shown.
     */
    private boolean showingBack = false;
    private DatabaseHelper wordRepository;
    private TextView counterText;
    private SeekBar progressSeekBar;
    private FrameLayout cardFrame;
    private ImageView speakSlowView;
    private ImageView speakNormalView;
    private ImageView closeView;
    private TextView knownCountText;
    private TextView keepLearningCountText;
    /**
     * Counts for this session only; swipes raise them, shuffle and reload set them back to 0, and
     * they are not stored.
     */
    private int knownCount = 0;
    private int keepLearningCount = 0;
    private Button okButton;
    private BottomSheetDialog helpDialog;
    private ImageView helpView;
    private ImageView shuffleView;
    private ImageView imageFlashcardView;
    private int lessonId;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_card);
        initAds();
        this.helpDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        this.helpDialog.setContentView(R.layout.memory_card_help_dialog);
        this.okButton = (Button) this.helpDialog.findViewById(R.id.btn_ok);
        this.wordText = (TextView) findViewById(R.id.word);
        this.definitionView = (TextView) findViewById(R.id.definition);
        this.outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
        this.inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
        this.cardFront = findViewById(R.id.card_front);
        this.cardBack = findViewById(R.id.card_back);
        this.counterText = (TextView) findViewById(R.id.tv_current_item);
        this.progressSeekBar = (SeekBar) findViewById(R.id.sb_current_item);
        this.cardFrame = (FrameLayout) findViewById(R.id.fl_card);
        this.speakSlowView = (ImageView) findViewById(R.id.iv_speak_slow);
        this.speakNormalView = (ImageView) findViewById(R.id.iv_speak_normal);
        this.closeView = (ImageView) findViewById(R.id.iv_close);
        this.knownCountText = (TextView) findViewById(R.id.tv_known_word);
        this.keepLearningCountText = (TextView) findViewById(R.id.tv_not_known_word);
        this.helpView = (ImageView) findViewById(R.id.iv_help);
        this.shuffleView = (ImageView) findViewById(R.id.iv_shuffle);
        this.imageFlashcardView = (ImageView) findViewById(R.id.iv_image_flashcard);
        this.autoSpeechManager = new AppPreferences(this);
        Intent intent = getIntent();
        // With no LESSON_ID extra the lesson id is 0.
        lessonId = intent.getIntExtra("LESSON_ID", 0);
        this.wordRepository = new DatabaseHelper(this);
        // Uses the same query as reloadWords, so the first load and later reloads pick words the
        // same way.
        this.words = this.wordRepository.searchMemorizedWords("", this.lessonId, 0);
        this.currentIndex = 0;
        final String word = intent.getStringExtra("WORD");
        // Starts on the first word whose input text equals the WORD extra. With no extra or no
        // match the start stays 0; a match on the third item gives index 2 and a counter of 3/N.
        for (int i = 0; i < words.size(); i++) {
            if (word != null && words.get(i).getInputText().contentEquals(word)) {
                this.currentIndex = i;
                break;
            }
        }
        // Sets the perspective distance before the first rotation animation runs on either face.
        setCardCameraDistance();

        // showingBack is still false here, so the else branch runs and the card settles on its
        // front face.
        if (this.showingBack) {
            this.outAnimator.setTarget(this.cardFront);
            this.inAnimator.setTarget(this.cardBack);
        } else {
            this.outAnimator.setTarget(this.cardBack);
            this.inAnimator.setTarget(this.cardFront);
        }
        this.outAnimator.start();
        this.inAnimator.start();
        // Progress is 1-based: the card at index i shows as i + 1.
        progressSeekBar.setProgress(this.currentIndex + 1);
        progressSeekBar.setMax(this.words.size());
        // With an empty list the counter keeps its layout text, and the init callback later opens
        // the finish dialog.
        if (words.size() > 0) {
            counterText.setText(String.format("%d/%d", (this.currentIndex + 1), this.words.size()));
        }
        // Tapping either face flips the card. The out animator is aimed at the visible face and
        // the in animator at the hidden one, then the flag is flipped to match.
        this.wordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!showingBack) {
                    outAnimator.setTarget(cardFront);
                    inAnimator.setTarget(cardBack);
                    outAnimator.start();
                    inAnimator.start();
                    showingBack = true;
                } else {
                    outAnimator.setTarget(cardBack);
                    inAnimator.setTarget(cardFront);
                    outAnimator.start();
                    inAnimator.start();
                    showingBack = false;
                }
            }
        });
        // Same flip logic as the word face, so a tap on the back turns the card to the front
        // again.
        this.definitionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!showingBack) {
                    outAnimator.setTarget(cardFront);
                    inAnimator.setTarget(cardBack);
                    outAnimator.start();
                    inAnimator.start();
                    showingBack = true;
                } else {
                    outAnimator.setTarget(cardBack);
                    inAnimator.setTarget(cardFront);
                    outAnimator.start();
                    inAnimator.start();
                    showingBack = false;
                }
            }
        });
        // Swipe callbacks on the card area decide how the current word is graded.
        this.cardFrame.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onRightToLeft() {
                super.onRightToLeft();
                // On any card before the last, the word is stored as memorized, the drill moves
                // on, and the known count rises.
                if (currentIndex < words.size() - 1) {
                    wordRepository.setWordMemorized(words.get(currentIndex), 1);
                    showNextWord();
                    knownCount++;
                    knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), knownCount));
                } else if (words.size() > 0) {
                    wordRepository.setWordMemorized(words.get(currentIndex), 1);
                    knownCount++;
                    knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), knownCount));
                    showFinishedDialog();
                }
            }

            @Override
            public void onLeftToRight() {
                super.onLeftToRight();
                // Keep-learning writes nothing to the database; it only advances and counts.
                if (currentIndex < words.size() - 1) {
                    showNextWord();
                    keepLearningCount++;
                    keepLearningCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), keepLearningCount));
                } else {
                    keepLearningCount++;
                    keepLearningCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), keepLearningCount));
                    showFinishedDialog();
                }
            }
        });
        this.speakNormalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A speech rate of 1.0 is the engine's normal rate.
                speakCurrentWordAloud(1.0f);
                VolumeUtils.fadeIn(getApplicationContext(), speakNormalView);
            }
        });
        this.speakSlowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rate of 0.2 slows speech well below normal.
                speakCurrentWordAloud(0.2f);
                VolumeUtils.fadeIn(getApplicationContext(), speakSlowView);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close behaves exactly like the back action.
                onBackPressed();
            }
        });
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VolumeUtils.fadeIn(getApplicationContext(), helpView);
                if (helpDialog != null) {
                    helpDialog.show();
                    helpDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        imageFlashcardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the WORD extra this screen was started with, not the word on the current
                // card.
                Intent intent = new Intent(MemoryCardActivity.this, ImageFlashCardActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                intent.putExtra("WORD", word);
                // CLEAR_TOP lets an existing instance of the target screen in the task be reused
                // instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helpDialog != null && helpDialog.isShowing()) {
                    helpDialog.dismiss();
                }
            }
        });
        this.shuffleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shuffleWords();
                VolumeUtils.fadeIn(getApplicationContext(), shuffleView);
            }
        });

        // Requests a banner ad; the listener callbacks do nothing.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });

        // Started after every view and listener exists, because its init callback fills in the
        // first card or opens the finish dialog.
        initTts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.helpDialog != null && this.helpDialog.isShowing()) {
            this.helpDialog.dismiss();
        }
        // Releases the speech engine; tts is always created in onCreate, so it is set by this
        // point.
        this.tts.shutdown();
    }

    private void initAds() {
        // Starts the mobile ads SDK; the completion callback does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
    }

    private void initTts() {
        this.tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any status other than ERROR enables speaking on card change.
                if (status != TextToSpeech.ERROR) {
                    ttsReady = true;
                }
                // Runs once the engine has started, whatever its status, so the first card still
                // shows even when speech failed. An empty list goes straight to the finish dialog.
                if (words.size() > 0) {
                    showCurrentWord();
                } else {
                    showFinishedDialog();
                }
            }
        });
    }

    private void showNextWord() {
        // Advances only while a later card exists, so the index never goes past the last element.
        if (currentIndex < words.size() - 1) {
            currentIndex++;
            showCurrentWord();
        }
    }

    private void setCardCameraDistance() {
        // Scales the distance by screen density so the perspective looks alike across screens; at
        // density 2.0 it is 16000.
        float scale = getResources().getDisplayMetrics().density
                * 8000;
        cardFront.setCameraDistance(scale);
        cardBack.setCameraDistance(scale);
    }

    /**
     * Fills both faces, the counter and the progress bar from the card at currentIndex. It speaks
     * that card at normal rate only when the engine is ready and auto-speak is on.
     */
    private void showCurrentWord() {
        if (this.words.size() > 0) {
            WordItem wordItem = this.words.get(this.currentIndex);
            this.wordText.setText(wordItem.getInputText());
            this.definitionView.setText(wordItem.getTranslateText());
            counterText.setText(String.format("%d/%d", (this.currentIndex + 1), this.words.size()));
            progressSeekBar.setProgress(this.currentIndex + 1);
            if (ttsReady && autoSpeechManager.isAutoSpeak()) {
                speakCurrentWord(1.0f);
            }
        } else {
            this.wordText.setText("");
            this.definitionView.setText("");
        }
    }

    /**
     * Has no empty-list guard; its only caller reaches it with a non-empty list. The voice
     * language comes from the item's from-language code.
     */
    private void speakCurrentWord(float speed) {
        WordItem item = this.words.get(this.currentIndex);
        Locale locale = new Locale(item.getFromLanguage());
        // Either result sends the user to install voice data instead of speaking.
        if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA
                || tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.language_not_supported),
                    Toast.LENGTH_LONG).show();
            // startActivity throws when no activity handles the install action; the exception is
            // swallowed so the drill keeps running.
            try {
                Intent installIntent = new Intent();
                installIntent
                        .setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } catch (Exception e2) {
            }
        } else {
            tts.setLanguage(locale);
            tts.setSpeechRate(speed);
            // Automatic speech is skipped silently when the device is muted, unlike the button
            // path below.
            if (!VolumeUtils.isSilent(this)) {
                // API 21 and later use the four-argument speak; older versions use the
                // three-argument form. QUEUE_FLUSH cuts off any speech still playing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(item.getInputText(), TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    tts.speak(item.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }
    }

    /**
     * Button-driven speech. It returns early on an empty list and tells the user when the volume
     * is off instead of staying quiet.
     */
    private void speakCurrentWordAloud(float speed) {
        if (this.words.size() == 0) {
            return;
        }
        WordItem item = this.words.get(this.currentIndex);
        Locale locale = new Locale(item.getFromLanguage());
        if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA
                || tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.language_not_supported),
                    Toast.LENGTH_LONG).show();
            try {
                Intent installIntent = new Intent();
                installIntent
                        .setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } catch (Exception e2) {
            }
        } else {
            tts.setLanguage(locale);
            tts.setSpeechRate(speed);
            // Only this path shows a volume-off notice.
            if (VolumeUtils.isSilent(this)) {
                Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(item.getInputText(), TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    tts.speak(item.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }
    }

    private void shuffleWords() {
        // Shuffles the loaded list in place without querying again, then restarts at the first
        // card with both counters cleared.
        Collections.shuffle(words);
        this.knownCount = 0;
        this.keepLearningCount = 0;
        if (this.words.size() > 0) {
            this.currentIndex = 0;
            progressSeekBar.setProgress(this.currentIndex + 1);
            progressSeekBar.setMax(this.words.size());
            counterText.setText(String.format("%d/%d", (this.currentIndex + 1), this.words.size()));
        } else {
            // An empty list shows 0/0 and the finish dialog.
            counterText.setText("0/0");
            showFinishedDialog();
        }
        knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), this.knownCount));
        keepLearningCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), this.keepLearningCount));
        showCurrentWord();
    }

    /**
     * Queries the database again, so the list reflects what swipes or a lesson reset wrote. It
     * then restarts at the first card with cleared counters.
     */
    private void reloadWords() {
        this.words = this.wordRepository.searchMemorizedWords("", this.lessonId, 0);
        this.knownCount = 0;
        this.keepLearningCount = 0;
        if (this.words.size() > 0) {
            this.currentIndex = 0;
            progressSeekBar.setProgress(this.currentIndex + 1);
            progressSeekBar.setMax(this.words.size());
            counterText.setText(String.format("%d/%d", (this.currentIndex + 1), this.words.size()));
        } else {
            counterText.setText("0/0");
            showFinishedDialog();
        }
        knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), this.knownCount));
        keepLearningCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), this.keepLearningCount));
        showCurrentWord();
    }

    /**
     * Builds a new dialog on each call. It cannot be dismissed by touching outside it, so the user
     * must choose continue or reset.
     */
    private void showFinishedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.start_memory_card_dialog, viewGroup, false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        Button continueButton = (Button) dialogView.findViewById(R.id.btn_continue);
        // Continue is hidden when every word in the list was counted known, for example 5 known of
        // 5.
        if (this.knownCount == this.words.size()) {
            continueButton.setVisibility(View.GONE);
        }
        Button resetBtn = (Button) dialogView.findViewById(R.id.btn_reset);
        TextView congratulationText = (TextView) dialogView.findViewById(R.id.tv_congratulation);
        // Shows the known count against the list size, for example 3 and 5 for three known out of
        // five.
        congratulationText.setText(String.format(getString(R.string.finish_learning_memory_card), this.knownCount, this.words.size()));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Continue dismisses the dialog and reloads the list without clearing progress.
                reloadWords();
            }
        });
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset clears the lesson's stored progress before the reload, so the reload sees
                // the cleared state.
                wordRepository.resetLessonProgress(lessonId);
                dialog.dismiss();
                reloadWords();
            }
        });
    }
}

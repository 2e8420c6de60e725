/*
 * Shows saved translation history entries one at a time as flash cards, loading a history list
 * from the database, filling the word, meaning, pronunciation and image views for the current
 * index, and speaking the word through text-to-speech. Swipes, a spinner of history types and a
 * timed auto-play loop all move the shared index and then redraw through showCurrentWord. Images
 * come from the stored entry or, when none is stored, from an online search whose result is
 * written back to the database. Banner and interstitial ads are set up in onCreate, and the
 * auto-play callback is posted or removed as the screen starts, stops and is destroyed.
 */
package com.ixlatra.welshindonesiantranslator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.GlideException;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.HistoryItem;
import com.ixlatra.welshindonesiantranslator.util.VolumeUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlashCardActivity extends AppCompatActivity {

    private DatabaseHelper wordStore;
    private TextToSpeech tts;
    private ArrayList<HistoryItem> words;
    private Map<String, Bitmap> mapImages = new HashMap<>();
    private ImageView wordImage;
    private TextView wordView, meaningView, pronunciationView;
    private Spinner historySpinner;
    /**
     * Position in words of the card on screen; callers keep it within 0 to size-1 whenever the
     * list is not empty.
     */
    private int currentIndex = 0;
    private ImageView slowSpeakButton, normalSpeakButton;
    /**
     * True until the spinner's first selection callback, which then keeps the list already loaded
     * in onCreate instead of reloading it.
     */
    private boolean initialSelection = true;
    /**
     * Set only in the engine's init callback when the status is not an error; showCurrentWord
     * checks it before auto-speaking.
     */
    private boolean ttsReady = false;
    private Handler handler;
    /**
     * Self-rescheduling step of auto-play; it advances one card and posts itself again on handler.
     */
    private Runnable autoPlayRunnable = null;
    private Switch autoPlaySwitch;
    private LinearLayout detailLayout;
    private AppPreferences autoPlayManager;

    private com.bumptech.glide.request.RequestOptions imageOptions;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * One-based history type last chosen in the spinner (spinner position 0 gives 1).
     */
    int historyType;

    /**
     * Speaks the current word at the given rate without user feedback when volume is silent,
     * unlike speakWord, which shows a toast in that case. The caller must ensure words is not
     * empty.
     */
    private void autoSpeak(float rate) {
        HistoryItem item = words.get(currentIndex);
        String sourceLangCode = item.getFromLanguage();
        Locale sourceLocale = new Locale(sourceLangCode);
        // The locale comes from the stored source language code; missing data or no support for it
        // falls to the else branch.
        if (tts.isLanguageAvailable(sourceLocale) != TextToSpeech.LANG_MISSING_DATA && tts.isLanguageAvailable(sourceLocale) != TextToSpeech.LANG_NOT_SUPPORTED) {
            tts.setLanguage(sourceLocale);
            tts.setSpeechRate(rate);
            if (!VolumeUtils.isSilent(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(item.getInputText(), TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    tts.speak(item.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        } else {
            String message = getResources().getString(R.string.language_not_supported);
            Toast.makeText(FlashCardActivity.this, message, Toast.LENGTH_LONG).show();
            // Asks the system to install speech data; any failure to start that screen is ignored
            // so the card stays usable.
            try {
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Redraws every part of the card for currentIndex, or hides the detail area when the list is
     * empty, and may start speech when auto-speak is enabled.
     */
    private void showCurrentWord() {
        // Cleared first so a card without pronunciation never keeps the previous card's text.
        pronunciationView.setText("");

        if (words.size() > 0) {
            detailLayout.setVisibility(View.VISIBLE);
            HistoryItem item = words.get(currentIndex);

            String pronunciation = item.getPronunciation();
            if (pronunciation != null && !"".contentEquals(pronunciation)) {
                // Wraps the pronunciation in slashes, so "abc" is shown as "/abc/".
                pronunciationView.setText("/" + pronunciation + "/");
            } else {
                pronunciationView.setText("");
            }

            meaningView.setText(item.getTranslateText());

            // A stored image is decoded by Glide from the entry's bytes and stretched to fill the
            // view.
            if (item.getImage() != null) {
                com.bumptech.glide.Glide.with(this)
                        .asBitmap()
                        .load(item.getImage())
                        .placeholder(R.drawable.icn_imageunavailable)
                        .into(wordImage);
                wordImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                // With no stored image the placeholder is shown centered while the online search
                // runs.
                wordImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                wordImage.setImageResource(R.drawable.icn_imageunavailable);

                try {
                    // Try searching image online
                    String encText = URLEncoder.encode(item.getInputText(), "UTF-8");
                    String imageUrl = "http://images.example/api/v1/search?q=" + encText;

                    Uri imageUri = Uri.parse(imageUrl);

                    Log.d("LOG_APP", "Begin search image: " + item.getInputText() + ", " + imageUrl + "!");
                    // imageOptions center-crops the result and shows the placeholder while loading
                    // and on error.
                    com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(FlashCardActivity.this).load(imageUri).apply(imageOptions);

                    request.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            e.printStackTrace();
                            // Returning false lets Glide go on to show the error drawable from
                            // imageOptions.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            Log.d("LOG_APP", "Image search ready!");

                            // The loaded image is re-encoded as JPEG at quality 100 and saved to
                            // the database and to the in-memory item. The next time this word is
                            // shown, it takes the stored-image branch and skips the online search.
                            // Another kind of drawable (an animated GIF) is shown but not saved.
                            if (!(resource instanceof BitmapDrawable)) return false;
                            Bitmap bm = ((BitmapDrawable) resource).getBitmap();
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            byte[] imageBytes = os.toByteArray();

                            wordStore.updateHistoryImage(item.getId(), imageBytes);
                            item.setImage(imageBytes);

                            // Returning false lets Glide still put the drawable into wordImage
                            // after the bytes are saved.
                            return false;
                        }
                    });

                    request.into(wordImage);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            wordView.setText(item.getInputText());

            // Speech here also covers the first card, because the init callback of the engine
            // calls this method once it is ready.
            if (ttsReady && autoPlayManager.isAutoSpeak()) {
                autoSpeak(1.0f);
            }
        } else {
            detailLayout.setVisibility(View.GONE);
        }
    }

    private void initAds() {
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initStatus) {
            }
        });
    }

    /**
     * The engine starts asynchronously; its callback marks it ready on success and draws the
     * current card either way, so the first card appears after initialization even if speech
     * failed.
     */
    private void initTts() {
        tts = new TextToSpeech(
                getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    ttsReady = true;
                }
                showCurrentWord();
            }
        }
        );
    }

    private void nextWord() {
        if (words.size() > 0) {
            // Wraps to the start: with 5 words, index 4 becomes (4+1)%5 = 0.
            currentIndex = (currentIndex + 1) % words.size();
            showCurrentWord();
        }
    }

    private void previousWord() {
        // Wraps to the end: with 5 words, index 0 becomes 5-1 = 4 and index 3 becomes 2. An empty
        // list gives -1, and showCurrentWord then only hides the detail area.
        currentIndex = ((currentIndex <= 0) ? words.size() : currentIndex) - 1;
        showCurrentWord();
    }

    /**
     * Speaks the current word on button press at the given rate, showing a short toast when the
     * device volume is silent and a long toast plus an install request when the language is
     * unavailable.
     */
    private void speakWord(float rate) {
        HistoryItem item = words.get(currentIndex);
        Log.d("LOG_APP", "Speak language: " + item.getFromLanguage());
        String sourceLangCode = item.getFromLanguage();
        Locale sourceLocale = new Locale(sourceLangCode);
        if (tts.isLanguageAvailable(sourceLocale) != TextToSpeech.LANG_MISSING_DATA && tts.isLanguageAvailable(sourceLocale) != TextToSpeech.LANG_NOT_SUPPORTED) {
            tts.setLanguage(sourceLocale);
            tts.setSpeechRate(rate);
            if (!VolumeUtils.isSilent(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // if >= 5.0
                    tts.speak(item.getInputText(), TextToSpeech.QUEUE_FLUSH, null, null);
                else
                    tts.speak(item.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
            } else {
                Toast.makeText(FlashCardActivity.this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
            }
        } else {
            String message = getResources().getString(R.string.language_not_supported);
            Toast.makeText(FlashCardActivity.this, message, Toast.LENGTH_LONG).show();
            try {
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_card);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        wordStore = new DatabaseHelper(this);
        autoPlayManager = new AppPreferences(this);

        initAds();

        // The interstitial is loaded here so it may be ready when the home button is pressed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        imageOptions = new com.bumptech.glide.request.RequestOptions().centerCrop()
                .placeholder(R.drawable.icn_imageunavailable)
                .error(R.drawable.icn_imageunavailable);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });

        adView = (AdView) findViewById(R.id.adView);

        com.google.android.gms.ads.AdRequest adRequest1 = new com.google.android.gms.ads.AdRequest.Builder().build();

        // Start loading the ad in the background.
        if (adView != null) {
            adView.loadAd(adRequest1);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
        }

        // Set up action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.flashcard);

        // The interval is read from preferences in seconds on every run, so a changed setting
        // takes effect from the next card; it is multiplied by 1000 for milliseconds.
        autoPlayRunnable = new Runnable() {
            @Override
            public void run() {
                int interval = autoPlayManager.getFlashcardInterval();
                nextWord();
                handler.postDelayed(autoPlayRunnable, interval * 1000);
            }
        };
        handler = new Handler();

        wordImage = (ImageView) findViewById(R.id.word_image);
        wordView = (TextView) findViewById(R.id.word);
        meaningView = (TextView) findViewById(R.id.word_meaning);
        historySpinner = (Spinner) findViewById(R.id.history_type_spinner);
        normalSpeakButton = (ImageView) findViewById(R.id.iv_normal_speak);
        slowSpeakButton = (ImageView) findViewById(R.id.iv_slow_speak);
        detailLayout = (LinearLayout) findViewById(R.id.ll_flashcard_detail);
        pronunciationView = (TextView) findViewById(R.id.word_pronunciation);

        // Loads history type 1, which matches spinner position 0 set just below; this list must
        // exist before initTts, whose callback draws the card.
        words = wordStore.searchHistory("", 1);

        autoPlaySwitch = (Switch) findViewById(R.id.icon_switch);

        // Init spinner history
        currentIndex = 0;
        historySpinner.setSelection(0);
        historySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!initialSelection) {
                    // Spinner position i selects history type i+1, and the card restarts at the
                    // first entry of the new list.
                    words = wordStore.searchHistory("", i + 1);
                    historyType = i + 1;
                    if (words.size() > 0) {
                        currentIndex = 0; // Reset flip card position
                        showCurrentWord();
                    } else {
                        detailLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (words.size() <= 0) {
                        detailLayout.setVisibility(View.GONE);
                    }
                }
                initialSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        slowSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0.2 is a much slower rate than the normal 1.0 used by the other button.
                speakWord(0.2f);
            }
        });
        normalSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakWord(1.0f);
            }
        });

        autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch off cancels the pending step and turning it on schedules the
                // first step one interval later; the choice is saved in preferences.
                if (!b) {
                    handler.removeCallbacks(autoPlayRunnable);
                    autoPlayManager.setAutoSlide(false);
                } else {
                    int interval = autoPlayManager.getFlashcardInterval();
                    handler.postDelayed(autoPlayRunnable, (interval * 1000));
                    autoPlayManager.setAutoSlide(true);
                }
            }
        });

        // A left-to-right swipe moves to the next card and a right-to-left swipe to the previous
        // one.
        detailLayout.setOnTouchListener(new SwipeTouchListener(FlashCardActivity.this) {
            @Override
            public void onLeftToRight() {
                super.onLeftToRight();
                nextWord();
            }

            @Override
            public void onRightToLeft() {
                super.onRightToLeft();
                previousWord();
            }
        });

        // Called last so every view and the word list are in place before the init callback runs
        // showCurrentWord.
        initTts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_flashcard, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending auto-play step and releases the speech engine when the activity
        // ends.
        handler.removeCallbacks(autoPlayRunnable);
        tts.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // The interstitial is shown only if already loaded; back navigation happens
                // whether or not an ad appears.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

                onBackPressed();
                return true;
            }
            case R.id.nav_setting: {
                Intent getSetting = new Intent(this, SettingActivity.class);
                startActivity(getSetting);

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setChecked may fire the switch listener and post a step itself, so the callback is
        // removed and posted again below to leave exactly one pending step.
        autoPlaySwitch.setChecked(autoPlayManager.isAutoSlide());
        if (autoPlayManager.isAutoSlide()) {
            handler.removeCallbacks(autoPlayRunnable);
            handler.postDelayed(autoPlayRunnable, autoPlayManager.getFlashcardInterval() * 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-play is paused while the screen is not visible; onStart schedules it again if the
        // saved setting is on.
        if (handler != null) {
            handler.removeCallbacks(autoPlayRunnable);
        }
    }
}

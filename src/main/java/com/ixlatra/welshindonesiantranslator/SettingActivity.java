/*
 * Settings screen that reads and writes the app's stored options and lets the user hear or see
 * their effect at once. Values live in two stores: the "preference_translator_key"
 * SharedPreferences file (text size, overlay-service flag, activity-visible flag) and the
 * AppPreferences wrapper (speech rate, auto slide, auto speak, flashcard interval). onCreate binds
 * views, loads the sample word table and wires the text-size dialog and service switch. onStart
 * rebuilds the TextToSpeech engine if needed and wires the seek bars and switches, and onStop
 * releases the engine. Speech-rate and volume changes both go through speak, so the user hears the
 * new setting straight away.
 */
package com.ixlatra.welshindonesiantranslator;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.ixlatra.welshindonesiantranslator.util.VolumeUtils;

import java.util.Arrays;
import java.util.Locale;

public class SettingActivity extends AppCompatActivity {
    /**
     * Raw preference file opened in onCreate; it holds the text size, the service flag and the
     * "preference_active" flag that the lifecycle methods toggle.
     */
    private SharedPreferences preferences;
    private AppPreferences prefs;
    /**
     * Loaded in onCreate from R.array.speech_rates; entries are matched as strings against a
     * float's text form, so 1.0f is looked up as "1.0".
     */
    private String[] speechRates;
    /**
     * Choices for the text-size dialog; each must be a decimal integer string, because the chosen
     * entry is parsed back with Integer.parseInt when saved.
     */
    private String[] textSizes;
    /**
     * Each sampleTexts entry has the form "word,id". The two halves go into sampleWords and
     * sampleTranslations at the same index, so a language id found at index i of
     * sampleTranslations selects the preview word at index i of sampleWords.
     */
    private String[] sampleTexts;
    private String[] sampleTranslations;
    private String[] sampleWords;
    /**
     * Set in the TTS init callback from the first language id and the optional country code.
     */
    Locale locale;

    private boolean ttsReady;

    private View backButton;
    private LinearLayout textSizeLayout;
    private TextView textSizeText;

    private Switch autoSpeakSwitch;

    private Switch autoSlideSwitch;

    private Switch serviceOnAirSwitch;

    private SeekBar volumeBar;
    private TextView flashcardIntervalLabel;
    private SeekBar flashcardIntervalBar;
    private TextView flashcardIntervalValue;

    private SeekBar speechRateBar;

    private ToggleSwitch languageToggle;
    /**
     * Built in onCreate, and again in onStart after onStop has shut it down and set it to null.
     */
    private TextToSpeech tts;


    /**
     * Returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task
     * and finishes the activities above it, this one included.
     */
    View.OnClickListener backClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(),
                    MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    };

    /**
     * Engine start-up is asynchronous, so the language can only be set inside onInit. An empty
     * first_country_code gives a language-only Locale; otherwise language and country are
     * combined.
     */
    private void initTextToSpeech() {
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    ttsReady = true;
                    if("".equals(getResources().getString(R.string.first_country_code))) {
                        locale = new Locale(getResources()
                                .getString(R.string.first_language_id));
                    }
                    else {
                        locale = new Locale(getResources()
                                .getString(R.string.first_language_id), getResources().getString(R.string.first_country_code));
                    }
                    tts.setLanguage(locale);
                }
            }
        });
    }

    /**
     * Speaks a sample at the given rate. The locale is read from the current resource
     * configuration on every call, replacing the one set in onInit. Missing or unsupported voice
     * data shows a toast and opens the system installer for TTS data; any exception from starting
     * it is swallowed. When VolumeUtils reports the device as silent, a toast replaces the speech.
     */
    private void speak(String text, float speechRate) {
        if (tts == null) return;

        Locale ttsLocale = getResources().getConfiguration().locale;

        int result = tts.isLanguageAvailable(ttsLocale);
        if (result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA) {
            Toast.makeText(this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
            try {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } catch (Exception e) {
                // ignore
            }
        } else {
            tts.setLanguage(ttsLocale);
            tts.setSpeechRate(speechRate);
            if (VolumeUtils.isSilent(this)) {
                Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
            } else {
                // API 21 added the speak overload that takes a Bundle and an utterance id; older
                // releases only have the HashMap form. QUEUE_FLUSH drops any sample still playing,
                // so while a seek bar is dragged only the latest sample is heard.
                if (Build.VERSION.SDK_INT >= 21) {
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Results for request code 2084 are consumed here and not handed to the superclass; every
        // other code goes through normal dispatch.
        if(requestCode != 2084) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTextToSpeech();
        // Converts the first-language text dimension from pixels to sp. For example, 36 px at
        // scaledDensity 2.0 gives 18, and the int cast truncates any fraction. This is the
        // fallback when no size has been saved.
        float size = getResources().getDimension(R.dimen.first_language_textsize) / getResources().getDisplayMetrics().scaledDensity;
        final int defaultFontSize = (int)size;
        preferences= getSharedPreferences("preference_translator_key", MODE_PRIVATE);
        prefs = new AppPreferences(this);
        int fontSize = preferences.getInt("preference_textsize_key", defaultFontSize);
        boolean isServiceRunning = preferences.getBoolean(
                "preference_service_on_air_key", false);
        volumeBar = (SeekBar) findViewById(R.id.sb_volume);
        autoSlideSwitch = (Switch) findViewById(R.id.sw_auto_slide);
        autoSpeakSwitch = (Switch) findViewById(R.id.sw_auto_speak);
        serviceOnAirSwitch = (Switch) findViewById(R.id.sw_service_on_air);
        flashcardIntervalLabel = (TextView) findViewById(R.id.tv_flashcard_interval);
        flashcardIntervalBar = (SeekBar) findViewById(R.id.sb_flashcard_interval);
        flashcardIntervalValue = (TextView) findViewById(R.id.tv_flashcard_interval_value);
        backButton = findViewById(R.id.img_back);
        textSizeText = (TextView) findViewById(R.id.txt_textsize);
        textSizeLayout = (LinearLayout) findViewById(R.id.ll_textsize);
        speechRateBar = (SeekBar) findViewById(R.id.sb_speech_rate);

        textSizeText.setText(fontSize + "");

        backButton.setOnClickListener(backClickListener);

        textSizes = getResources().getStringArray(R.array.text_sizes);
        sampleTexts = getResources().getStringArray(R.array.sample_text_arrays);
        sampleTranslations = new String[sampleTexts.length];
        sampleWords = new String[sampleTexts.length];
        // Every sample entry must contain a comma; without one, parts[1] throws
        // ArrayIndexOutOfBoundsException and onCreate fails.
        for (int i = 0; i < sampleTexts.length; i++) {
            String[] parts = sampleTexts[i].split(",");

            sampleWords[i] = parts[0];
            sampleTranslations[i] = parts[1];
        }

        // set listeners
        textSizeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read again on each click, so the dialog reflects a size saved by an earlier OK.
                int fontSize = preferences.getInt("preference_textsize_key",
                        defaultFontSize);
                // Position of the saved size in the list, matched as a string; it is -1 when the
                // saved value is not one of the text_sizes entries.
                final int selectedFontSizeIndex = Arrays.asList(textSizes)
                        .indexOf(fontSize + "");
                final Typeface typeFace = Typeface.createFromAsset(getAssets(),
                        getResources().getString(R.string.language_font));
                final Dialog dialog = new Dialog(SettingActivity.this);
                dialog.setContentView(R.layout.select_fontsize_dialog);
                dialog.setTitle(getResources().getString(R.string.text_size));

                ((TextView) dialog.findViewById(R.id.title))
                        .setText(getResources().getString(R.string.text_size));
                final TextView tvText = (TextView) dialog
                        .findViewById(R.id.tv_sample_text);
                final float size = getResources().getDimension(R.dimen.first_language_textsize) / getResources().getDisplayMetrics().scaledDensity;
                final int defaultSize = (int)size;

                // set current font size
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        preferences.getInt("preference_textsize_key", defaultSize));
                tvText.setTypeface(typeFace);
                final ListView listView = (ListView) dialog
                        .findViewById(R.id.lv_fontsize_selection);
                listView.setAdapter(new ArrayAdapter<String>(
                        SettingActivity.this,
                        android.R.layout.simple_list_item_single_choice, Arrays
                        .asList(textSizes)));
                listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                // preselect current font size
                listView.setItemChecked(selectedFontSizeIndex, true);

                languageToggle = (ToggleSwitch) dialog.findViewById(R.id.ts_toggle_language);
                // The preview starts with the sample word whose id equals the first language id;
                // when no entry matches, the layout's own text stays.
                final int currentLanguageIndex = Arrays.asList(sampleTranslations)
                        .indexOf(getResources().getString(R.string.first_language_id));
                if (currentLanguageIndex != -1) {
                    tvText.setText(sampleWords[currentLanguageIndex]);
                }

                languageToggle.setOnToggleSwitchChangeListener(
                        new ToggleSwitch.OnToggleSwitchChangeListener() {
                            @Override
                            public void onToggleSwitchChangeListener(int position, boolean isChecked) {

                                String currentLanguage;
                                // Position 0 maps to the first language id and 1 to the second.
                                // The id is looked up in sampleTranslations, and the preview word
                                // changes only when a match is found.
                                switch (position) {
                                    case 0:
                                        currentLanguage = getResources().getString(R.string.first_language_id);
                                        break;

                                    case 1:
                                        currentLanguage = getResources().getString(R.string.second_language_id);
                                        break;

                                    default:
                                        currentLanguage = "";
                                }
                                int currentLanguageIndex = Arrays.asList(sampleTranslations)
                                        .indexOf(currentLanguage);
                                if (currentLanguageIndex != -1) {
                                    tvText.setText(sampleWords[currentLanguageIndex]);
                                }
                            }
                        });

                final TextView fontSizeBtnOK = (TextView) dialog
                        .findViewById(R.id.btn_ok);
                /**
                 * Ok button is clicked, save selected font size
                 */
                fontSizeBtnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 means no row is checked, for example when the saved size was not in
                        // the list and the user picked nothing; the dialog then closes without
                        // saving.
                        int listPosition = listView.getCheckedItemPosition();
                        if (listPosition == -1) {
                            dialog.dismiss();
                            return;
                        }
                        SharedPreferences.Editor editor = preferences.edit();

                        // Stored as an int, so every reader of this key, including the next
                        // opening of this dialog, uses getInt.
                        editor.putInt("preference_textsize_key", Integer.parseInt(textSizes[listPosition]));
                        editor.apply();

                        textSizeText.setText(textSizes[listPosition]);
                        dialog.dismiss();
                    }
                });
                final TextView fontSizeBtnCancel = (TextView) dialog
                        .findViewById(R.id.btn_cancel);
                /**
                 * When cancel button is clicked
                 */
                fontSizeBtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                /**
                 * When font-size is clicked, update preview textview to selected font size
                 */
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Preview only: the tapped size is applied to the sample text, and nothing is
                    // stored until OK reads the checked position.
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long id) {
                        // selected font size
                        int selectedFontSize = Integer.valueOf(textSizes[position]);
                        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                selectedFontSize);
                    }
                });
                // Dialog dimensions
                dialog.getWindow().setLayout(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Display the dialog
                dialog.show();
            }
        });

        getResources().getStringArray(R.array.speech_rate_texts);
        speechRates = getResources().getStringArray(R.array.speech_rates);
        float speechRate = preferences.getFloat("preference_speech_rate",
                (float) 1.0);
        int currentSpeechRateIndex = Arrays.asList(speechRates).indexOf(speechRate + "");

        // Initial label; the seek bar listener set up in onStart keeps it in step afterwards.
        flashcardIntervalValue.setText(String.valueOf(prefs.getFlashcardInterval()));

        // Set before the listener is attached, so restoring the saved state neither writes the
        // flag again nor starts or stops the service.
        serviceOnAirSwitch.setChecked(isServiceRunning);
        serviceOnAirSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved first. Turning the switch off stops
                // CBTranslatorWatcherService. Turning it on starts the service in the foreground
                // only below API 23 or when the app may draw overlays; otherwise only the flag
                // changes.
                preferences.edit().putBoolean("preference_service_on_air_key", isChecked).apply();
                Intent service = new Intent(SettingActivity.this, CBTranslatorWatcherService.class);
                if (!isChecked) {
                    stopService(service);
                } else if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(SettingActivity.this)) {
                    ContextCompat.startForegroundService(SettingActivity.this, service);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // "preference_active" stays true while this screen is visible; commit writes
        // synchronously, so the flag is on disk when this returns.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("preference_active", true);
        editor.commit();

    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("preference_active", true);
        editor.commit();
        // Rebuilds the engine that onStop released. On the first start, onCreate has already built
        // it, and this null check stops a second engine from being made.
        if (tts == null) {
            initTextToSpeech();
        }

        // The bar works in tenths of the speech rate: a saved rate of 0.8 shows as 8, progress 5
        // is saved as 0.5, and the maximum of 10 caps the rate at 1.0.
        speechRateBar.setMax(10);
        speechRateBar.setProgress((int)(prefs.getSpeechRate()*10));
        speechRateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves the rate first, then speaks using the value read back, so the user hears
                // the rate just stored.
                prefs.setSpeechRate((float) (progress * 1.0 / 10));
                speak(getString(R.string.sample_text), prefs.getSpeechRate());
            }
        });

        // SeekBar.setMin exists only from API 26; on older releases the bar starts at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            volumeBar.setMin(VolumeUtils.getMinVolume(this));
        }
        volumeBar.setMax(VolumeUtils.getMaxVolume(this));
        volumeBar.setProgress(VolumeUtils.getVolume(this));
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies the volume at once, then plays the sample at normal rate so the level
                // can be heard; a silent device gets the volume-off toast from speak instead.
                VolumeUtils.setVolume(SettingActivity.this, progress);
                speak(getString(R.string.sample_text), 1.0f);
            }
        });

        autoSlideSwitch.setChecked(prefs.isAutoSlide());
        autoSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setAutoSlide(isChecked);
            }
        });

        autoSpeakSwitch.setChecked(prefs.isAutoSpeak());
        autoSpeakSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setAutoSpeak(isChecked);
            }
        });

        // Progress is the stored interval itself; after each save the label shows the value read
        // back from prefs.
        flashcardIntervalBar.setProgress(prefs.getFlashcardInterval());
        flashcardIntervalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.setFlashcardInterval(progress);
                flashcardIntervalValue.setText(String.valueOf(prefs.getFlashcardInterval()));
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Marks the screen inactive and releases the TTS engine. Setting tts to null lets onStart
        // build a fresh engine and makes speak return early in the meantime.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("preference_active", false);
        editor.commit();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }


}

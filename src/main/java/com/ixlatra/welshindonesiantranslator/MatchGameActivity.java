/*
 * Runs a timed matching game over one lesson's words: up to six words with non-empty translations
 * are picked, and their input and translated texts are shuffled across twelve card buttons. Two
 * clicks compare the chosen cards through a map from input text to translation. A matched pair is
 * hidden and disabled, while a mismatch is marked and then reset. A handler ticks a centisecond
 * counter in the toolbar until every pair is matched, then a dialog compares the time with the
 * stored best and offers a restart or an exit. onCreate builds the first round, and startNewGame
 * rebuilds it from the same word list.
 */
package com.ixlatra.welshindonesiantranslator;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.WordItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MatchGameActivity extends AppCompatActivity
{
    private Toolbar toolbar;

    /**
     * Twelve cards, two per grid entry, so index i here matches index i of the shuffled term list.
     */
    private Button[] cardButtons;

    /**
     * Card indexes of the current pick, where -1 means no card is chosen yet; both are reset
     * together once a pair has been judged.
     */
    private int firstSelected = -1;
    private int secondSelected = -1;

    private Handler hideHandler = new Handler();

    private ArrayList<WordItem> gridEntries;

    private DatabaseHelper wordRepository;

    private int lessonId;

    /**
     * Every word of the lesson, reshuffled for each round so that rounds can draw different words.
     */
    private ArrayList<WordItem> words;

    /**
     * Maps a word's input text to its translation, and is consulted in both directions when
     * judging a pair; an input text that appears twice keeps the last translation put.
     */
    private HashMap<String, String> translations = new HashMap<>();

    private Handler timerHandler = new Handler();

    /**
     * Elapsed time counted in 10 ms ticks; seconds * 100 + centiseconds is the score, so 2 s and
     * 50 cs gives 250.
     */
    private int seconds = 0;
    private int centiseconds = 0;

    /**
     * pairCount is the number of real words placed this round, and the round finishes when
     * matchedCount reaches it.
     */
    private int pairCount = 0;
    private int matchedCount = 0;

    private AppPreferences scoreStore;

    // Shows the elapsed time in the toolbar, ticking every 10 ms
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run()
        {
            // The title is drawn before the increment, so the first tick shows "0,00 s".
            getSupportActionBar().setTitle(String.format("%d,%02d s", seconds, centiseconds));
            centiseconds++;
            if (centiseconds == 100)
            {
                centiseconds = 0;
                seconds++;
            }

            // Reposting itself keeps the timer running until removeCallbacks stops it, either on
            // finish or in onDestroy.
            timerHandler.postDelayed(this, 10);
        }
    };

    /**
     * Resets counters and card states, then repeats onCreate's grid build on a fresh shuffle; it
     * also restores the card background, which onCreate leaves at its layout default.
     */
    private void startNewGame()
    {
        matchedCount = 0;
        pairCount = 0;
        seconds = 0;
        centiseconds = 0;

        Collections.shuffle(words);
        gridEntries = new ArrayList<>();

        for (Button btn: cardButtons)
        {
            btn.setEnabled(true);
        }

        int addedWords = 0;
        for(WordItem word: words)
        {
            // Words with a null or empty translation are skipped because they would give a card
            // with no partner.
            if (word.getTranslateText() != null && !"".contentEquals(word.getTranslateText()))
            {
                this.gridEntries.add(word);
                pairCount++;

                translations.put(word.getInputText(), word.getTranslateText());

                addedWords++;
                // Six pairs fill the twelve cards exactly.
                if(addedWords == 6)
                    break;
            }
        }

        // Pads the grid to six entries; a placeholder's null texts become two blank cards. For
        // example, four translated words give eight labelled cards and four blank ones.
        while(gridEntries.size() < 6)
        {
            this.gridEntries.add(new WordItem());
        }

        ArrayList<String> terms = new ArrayList<>();
        for(WordItem word: gridEntries)
        {
            if (word.getInputText() != null)
                terms.add(word.getInputText());
            else
                terms.add("");

            if (word.getTranslateText() != null)
                terms.add(word.getTranslateText());
            else
                terms.add("");
        }

        // Shuffling the flat list scatters each input text and its translation to unrelated
        // positions.
        Collections.shuffle(terms);
        for(int i = 0; i < terms.size(); i++)
        {
            if (!"".contentEquals(terms.get(i)))
            {
                cardButtons[i].setText(terms.get(i));
                cardButtons[i].setBackgroundResource(R.drawable.lesson_corner);
            }
            else
            {
                // Blank cards are hidden and disabled so they can't be picked.
                cardButtons[i].setBackgroundResource(R.drawable.match_grid_invisible);
                cardButtons[i].setText("");
                cardButtons[i].setEnabled(false);
            }
        }

        firstSelected = -1;
        secondSelected = -1;
        // Clicks on the restart button reach this method only after the finish path has removed
        // the timer callback, so a single tick loop runs again.
        timerHandler.postDelayed(timerRunnable, 10);
    }

    /**
     * Shows the result dialog with the finishing time and stores it as the new best when it is
     * lower than the saved score.
     */
    private void showFinishDialog()
    {
        AlertDialog.Builder builder=
                new AlertDialog.Builder(this);
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.finish_match_game_dialog, viewGroup, false);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // Touching outside doesn't close the dialog; cancelling it, for example with Back, leaves
        // the screen the same way as the exit button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();

        Button restartBtn = dialogView.findViewById(R.id.btn_restart);
        Button exitBtn = dialogView.findViewById(R.id.btn_exit);

        TextView congratulationLabel = dialogView.findViewById(R.id.tv_congratulation);
        // Both sides are compared in centiseconds; a time equal to the stored best is not saved
        // and gets the try-harder text.
        if (seconds * 100 + centiseconds < scoreStore.getMatchGameHighScore())
        {
            congratulationLabel.setText(String.format(getString(R.string.finish_learning_match_game), seconds, centiseconds));
            scoreStore.setMatchGameHighScore(seconds * 100 + centiseconds);
        }
        else
        {
            congratulationLabel.setText(String.format(getString(R.string.tryharder_learning_match_game), seconds, centiseconds));
        }

        restartBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View restartView)
            {
                alertDialog.dismiss();

                startNewGame();

            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alertDialog.dismiss();
                onBackPressed();
            }
        });

        // Cancelling counts as an exit, so the finished grid is never left on screen without a
        // dialog.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                alertDialog.dismiss();
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_game);

        // The toolbar becomes the action bar so that its title can show the timer and its up arrow
        // can go back.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("0,0 s");

        scoreStore = new AppPreferences(this);
        wordRepository = new DatabaseHelper(this);

        // The twelve ids fill the array in order, so shuffled term i always lands on the same card
        // position.
        cardButtons = new Button[12];

        cardButtons[0] = (Button) findViewById(R.id.btn_card_1);
        cardButtons[1] = (Button) findViewById(R.id.btn_card_2);
        cardButtons[2] = (Button) findViewById(R.id.btn_card_3);
        cardButtons[3] = (Button) findViewById(R.id.btn_card_4);
        cardButtons[4] = (Button) findViewById(R.id.btn_card_5);
        cardButtons[5] = (Button) findViewById(R.id.btn_card_6);
        cardButtons[6] = (Button) findViewById(R.id.btn_card_7);
        cardButtons[7] = (Button) findViewById(R.id.btn_card_8);
        cardButtons[8] = (Button) findViewById(R.id.btn_card_9);
        cardButtons[9] = (Button) findViewById(R.id.btn_card_10);
        cardButtons[10] = (Button) findViewById(R.id.btn_card_11);
        cardButtons[11] = (Button) findViewById(R.id.btn_card_12);


        for(int i = 0; i < cardButtons.length; i++)
        {
            // Copied into a final local so the listener can record which card was clicked.
            final int slot = i;

            cardButtons[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Any clicked card is marked as selected at once; the delayed task below
                    // restores or hides it.
                    v.setBackgroundResource(R.drawable.grid_selected_corner);

                    if (firstSelected == -1)
                    {
                        firstSelected = slot;
                    }
                    else if (secondSelected == -1)
                    {
                        // The second click judges the pair; both card texts are read now, because
                        // matched cards are cleared later.
                        secondSelected = slot;

                        String firstText = cardButtons[firstSelected].getText().toString();
                        String secondText = cardButtons[secondSelected].getText().toString();

                        // Either card may hold the input text, so the map lookup is tried from
                        // each side. A pair of two translations matches only if one translation is
                        // also used as an input text.
                        if (translations.containsKey(firstText) && translations.get(firstText).contentEquals(secondText) ||
                                translations.containsKey(secondText) && translations.get(secondText).contentEquals(firstText))
                        {
                            matchedCount++;

                            // On the last pair the timer stops before the dialog shows, so the
                            // time reported is the finishing time.
                            if (matchedCount == pairCount)
                            {
                                timerHandler.removeCallbacks(timerRunnable);
                                showFinishDialog();
                            }
                        }
                        else
                            cardButtons[secondSelected].setBackgroundResource(R.drawable.grid_incorrect_corner);

                        // Hides matched cards or restores mismatched ones after 10 ms, and only
                        // then clears the selection, so clicks in between find both indexes set
                        // and only recolour their card.
                        hideHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The same test as above, repeated because the outcome isn't
                                // stored.
                                if (translations.containsKey(firstText) && translations.get(firstText).contentEquals(secondText) ||
                                        translations.containsKey(secondText) && translations.get(secondText).contentEquals(firstText))
                                {
                                    cardButtons[firstSelected].setBackgroundResource(
                                            R.drawable.match_grid_invisible);
                                    cardButtons[secondSelected].setBackgroundResource(
                                            R.drawable.match_grid_invisible);

                                    cardButtons[firstSelected].setEnabled(false);
                                    cardButtons[firstSelected].setText("");
                                    cardButtons[secondSelected].setEnabled(false);
                                    cardButtons[secondSelected].setText("");
                                }
                                else
                                {
                                    // Mismatched cards go back to the normal card background and
                                    // stay clickable.
                                    cardButtons[firstSelected].setBackgroundResource(
                                            R.drawable.lesson_corner);
                                    cardButtons[secondSelected].setBackgroundResource(
                                            R.drawable.lesson_corner);
                                }

                                firstSelected = -1;
                                secondSelected = -1;

                            }
                        }, 10);
                    }
                }
            });
        }

        Intent intent = getIntent();

        // Without a lesson id the lesson defaults to 0; the empty search text passed next asks the
        // helper for that lesson's words.
        lessonId = intent.getIntExtra("LESSON_ID", 0);
        words = wordRepository.searchWordsInLesson("", lessonId);
        Collections.shuffle(words);

        // Same grid build as startNewGame, except that labelled cards keep the background given in
        // the layout.
        gridEntries = new ArrayList<>();

        int addedWords = 0;
        for(WordItem word: words)
        {
            if (word.getTranslateText() != null && !"".contentEquals(word.getTranslateText()))
            {
                this.gridEntries.add(word);
                pairCount++;

                translations.put(word.getInputText(), word.getTranslateText());

                addedWords++;
                if(addedWords == 6)
                    break;
            }
        }

        while(gridEntries.size() < 6)
        {
            this.gridEntries.add(new WordItem());
        }

        ArrayList<String> terms = new ArrayList<>();
        for(WordItem word: gridEntries)
        {
            if (word.getInputText() != null)
                terms.add(word.getInputText());
            else
                terms.add("");

            if (word.getTranslateText() != null)
                terms.add(word.getTranslateText());
            else
                terms.add("");
        }

        Collections.shuffle(terms);
        for(int i = 0; i < terms.size(); i++)
        {
            // With no translated words every card is blank and disabled, so the finish dialog
            // never appears.
            if (!"".contentEquals(terms.get(i)))
                cardButtons[i].setText(terms.get(i));
            else
            {
                cardButtons[i].setBackgroundResource(R.drawable.match_grid_invisible);
                cardButtons[i].setText("");
                cardButtons[i].setEnabled(false);

            }
        }

        // The first tick runs 10 ms after the grid is ready.
        timerHandler.postDelayed(timerRunnable, 10);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removing the callback stops the handler from updating the title of a destroyed activity.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        // The toolbar's up arrow behaves like Back, and other items go to the default handling.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}

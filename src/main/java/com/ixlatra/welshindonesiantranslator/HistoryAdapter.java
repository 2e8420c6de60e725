/*
 * Shows saved translation history entries in a RecyclerView, and a null entry in the list is drawn
 * as a loading footer instead of a row. Each row shows shortened input and translation text in a
 * font loaded from assets. Each row also has actions to reopen the entry on the main screen,
 * delete it, move it to a folder, or speak it aloud. removeItem and restoreItem change the
 * in-memory list and the database together. A TextToSpeech engine is started in the constructor
 * and only speaks after its init callback reports success, and shutdownTts stops and releases it.
 */
package com.ixlatra.welshindonesiantranslator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.HistoryItem;
import com.ixlatra.welshindonesiantranslator.swipe.SwipeListener;
import com.ixlatra.welshindonesiantranslator.util.TextTruncator;
import com.ixlatra.welshindonesiantranslator.util.VolumeUtils;

import java.util.ArrayList;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is stored as-is, not copied, so removeItem and restoreItem also change the
     * list the caller holds; null entries stand for the loading footer.
     */
    private ArrayList<HistoryItem> items;

    private Context context;
    /**
     * Receives the item when its move-to-folder button is tapped; the click handler checks it for
     * null before calling it.
     */
    public SwipeListener historyListener;

    private DatabaseHelper database;
    /**
     * Stays false until the asynchronous onInit callback reports a status other than ERROR; until
     * then speakItem does nothing.
     */
    private boolean ttsReady = false;
    TextToSpeech tts;
    private TextView counterView;
    /**
     * The delete button only passes the row's current position here; the adapter does not remove
     * anything on that path, so the listener must call removeItem if the row is to go.
     */
    public OnItemDeleteListener deleteListener;

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    public HistoryAdapter(Context context, ArrayList<HistoryItem> items, TextView counterView) {
        this.context = context;
        this.items = items;
        this.database = new DatabaseHelper(context);
        this.counterView = counterView;
        // Turn "on" the TextToSpeech engine.
        initTts();
    }

    /**
     * TextToSpeech initialises asynchronously, so readiness is recorded through the callback
     * rather than assumed once the constructor returns.
     */
    private void initTts() {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    ttsReady = true;
                }
            }
        });
    }

    /**
     * Speaks the item's input text in its source language at the given rate, where 1.0f is the
     * normal rate used by the speak button; a missing engine, an unready engine or a null item
     * makes it return without speaking.
     */
    private void speakItem(HistoryItem item, float rate) {
        if (tts != null && ttsReady) {
            if (item == null) return;
            //set tts language
            Locale locale = new Locale(item.getFromLanguage());
            // When voice data is missing or the language is unsupported, the user gets a toast and
            // the engine's install-data screen is opened; any exception from starting that screen
            // is ignored, so tapping speak does not crash.
            if(tts.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA||
                    tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED){
                Toast.makeText(context, context.getResources().getString(R.string.language_not_supported),
                        Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                try {
                    context.startActivity(intent);
                }
                catch (Exception e){
                }
            }else{
                tts.setLanguage(locale);
                tts.setSpeechRate(rate);
                // On a silent device, only a toast is shown and nothing is queued for speech.
                if(VolumeUtils.isSilent(context)){
                    Toast.makeText(context, context.getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
                }else{
                    // The four-argument speak overload exists from API 21; older devices use the
                    // three-argument form. QUEUE_FLUSH drops any speech still playing, so a new
                    // tap interrupts the previous item.
                    if (Build.VERSION.SDK_INT >= 21) {
                        tts.speak(item.getInputText(), TextToSpeech.QUEUE_FLUSH, null, null);

                    } else {
                        tts.speak(item.getInputText(), TextToSpeech.QUEUE_FLUSH, null);

                    }
                }

            }
        }
    }

    public void shutdownTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * The item is read before it is removed so its id is still available for the database delete.
     * The RecyclerView is told about the single removal so it can animate it. An out-of-range
     * position makes items.get throw before any change is made.
     */
    public void removeItem(int position) {
        // get the deleted item
        HistoryItem lastItem = items.get(position);
        items.remove(position);
        database.deleteHistory(lastItem.getId());
        notifyItemRemoved(position);
    }


    /**
     * Writes a fresh database row from the old item's fields and puts the object returned by
     * insertHistory into the list, so the list holds whatever id that insert gives rather than
     * lastItem itself. Valid positions run from 0 to the current size.
     */
    public void restoreItem(HistoryItem lastItem, int position) {
        // add item at its position
        HistoryItem addedItem = database.insertHistory(lastItem.getInputText(),
                lastItem.getTranslateText(),lastItem.getFromLanguage(), lastItem.getToLanguage(), lastItem.getCreatedDate(), lastItem.getHistoryType());
        items.add(position, addedItem);
        // notify item restored
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * Type 1 is the footer and type 0 a history row; onCreateViewHolder relies on the same
     * mapping.
     */
    @Override
    public int getItemViewType(int position) {
        // A null entry is shown as the loading footer
        return ((items.get(position) == null) ? 1 : 0);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HistoryViewHolder) {
            final HistoryViewHolder listViewHolder = (HistoryViewHolder) holder;
            final HistoryItem item = items.get(position);
            // Bind the data for each item.
            String fontHistoryItem;
            Typeface tf ;
            fontHistoryItem = context.getResources().getString(R.string.language_font);
            // The typeface is built from the asset named by a string resource on every bind and
            // applied to both text views.
            tf = Typeface.createFromAsset(context.getAssets(), fontHistoryItem);
            listViewHolder.inputText.setTypeface(tf);
            listViewHolder.translationText.setTypeface(tf);
            // Both texts go through TextTruncator with a limit of 120 before display; the full
            // texts are still what the row's tap sends on.
            String inputText = TextTruncator.truncate(item.getInputText(), 120);
            String translateText = TextTruncator.truncate(item.getTranslateText(), 120);
            listViewHolder.inputText.setText(inputText);
            listViewHolder.translationText.setText(translateText);

            listViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CLEAR_TOP brings an existing MainActivity forward and clears the activities
                    // above it. NEW_TASK is needed because the stored context may not be an
                    // Activity. The four extras carry the item's languages and texts.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("FROM_LANGUAGE", item.getFromLanguage());
                    intent.putExtra("TO_LANGUAGE",item.getToLanguage());
                    intent.putExtra("INPUT_TEXT", item.getInputText());
                    intent.putExtra("TRANSLATE_TEXT", item.getTranslateText());
                    context.startActivity(intent);

                }
            });

            listViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the button is tapped instead of using the bound
                    // position, because earlier removals or restores may have shifted this row.
                    deleteListener.onItemDelete(listViewHolder.getAdapterPosition());
                }
            });

            listViewHolder.moveToFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is animated first, and the item is passed on only if a listener
                    // is set.
                    VolumeUtils.fadeIn(context, listViewHolder.moveToFolderButton);
                    if(historyListener != null){
                        historyListener.onItemChanged(item);
                    }
                }
            });

            listViewHolder.speakButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speakItem(item, 1.0f);
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            // The footer only shows a progress bar and needs no data bound.
            final LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        }

    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 gets a history row and any other type gets the loading footer.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.history_item, viewGroup, false);

            return new HistoryViewHolder(itemView);
        } else {
            View itemViewFooter = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_loading, viewGroup, false);

            return new LoadingViewHolder(itemViewFooter);
        }
    }

    /**
     * Caches the row's views once so binding does not repeat findViewById lookups.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView inputText;
        public TextView translationText;
        public ImageView deleteButton;
        public ImageView moveToFolderButton;
        public ImageView speakButton;
        public HistoryViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.history_item);
            inputText = (TextView) itemView.findViewById(R.id.list_item_input_text);
            translationText = (TextView) itemView.findViewById(R.id.list_item_translate_text);
            deleteButton = (ImageView)  itemView.findViewById(R.id.delete_icon);
            moveToFolderButton = (ImageView)  itemView.findViewById(R.id.listview_move_to_folder);
            speakButton = (ImageView)  itemView.findViewById(R.id.listview_speak);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}

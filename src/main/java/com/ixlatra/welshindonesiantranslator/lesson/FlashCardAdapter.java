/*
 * Feeds an image-slider view with one flash card per WordItem, showing the word on the front and
 * its translation on the back. Tapping a card flips it with two animators owned by its view
 * holder, and the holder's flipped flag records which face is showing. The two buttons read that
 * flag and swap destinations: on the front, the full-memory button opens ImageFlashCardActivity
 * and the image button opens MemoryCardActivity, and on the back the reverse happens. Both buttons
 * pass the card's lesson id and word.
 */
package com.ixlatra.welshindonesiantranslator.lesson;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlatra.welshindonesiantranslator.ImageFlashCardActivity;
import com.ixlatra.welshindonesiantranslator.MemoryCardActivity;
import com.ixlatra.welshindonesiantranslator.R;
import com.ixlatra.welshindonesiantranslator.data.WordItem;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class FlashCardAdapter extends SliderViewAdapter<FlashCardAdapter.FlashCardViewHolder> {

    private Context context;

    /**
     * Starts empty so getCount returns 0 before setCards is called.
     */
    private List<WordItem> cards= new ArrayList<>();

    public FlashCardAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and rebuilds every page.
     */
    public void setCards(List<WordItem> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(FlashCardViewHolder viewHolder, int position) {

        WordItem wordItem = this.cards.get(position);
        viewHolder.wordView.setText(wordItem.getInputText());
        viewHolder.definitionView.setText(wordItem.getTranslateText());
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The face being shown gets the flip-out animation and the hidden face gets the
                // flip-in animation. Both are started together so the two faces turn at the same
                // time, and the flag is then toggled to match.
                if (!viewHolder.flipped) {
                    viewHolder.flipOutAnim.setTarget(viewHolder.cardFront);
                    viewHolder.flipInAnim.setTarget(viewHolder.cardBack);
                    viewHolder.flipOutAnim.start();
                    viewHolder.flipInAnim.start();
                    viewHolder.flipped = true;
                } else {
                    viewHolder.flipOutAnim.setTarget(viewHolder.cardBack);
                    viewHolder.flipInAnim.setTarget(viewHolder.cardFront);
                    viewHolder.flipOutAnim.start();
                    viewHolder.flipInAnim.start();
                    viewHolder.flipped = false;
                }
            }
        });

        viewHolder.fullMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                if (!viewHolder.flipped) {
                    intent = new Intent(context, ImageFlashCardActivity.class);
                } else {
                    intent = new Intent(context, MemoryCardActivity.class);
                }
                // Both destinations receive the same two extras; only the target activity depends
                // on the flipped flag.
                intent.putExtra("LESSON_ID", wordItem.getLessonId());
                intent.putExtra("WORD", wordItem.getInputText());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        viewHolder.imageCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (!viewHolder.flipped) {
                    intent = new Intent(context, MemoryCardActivity.class);
                } else {
                    intent = new Intent(context, ImageFlashCardActivity.class);
                }
                intent.putExtra("LESSON_ID", wordItem.getLessonId());
                intent.putExtra("WORD", wordItem.getInputText());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public FlashCardViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // slider container.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.flashcard_lesson_item, null);
        return new FlashCardViewHolder(v);
    }

    /**
     * Declared as an inner class, not a static one, so it can use the adapter's context to load
     * animators and read screen density.
     */
    class FlashCardViewHolder extends SliderViewAdapter.ViewHolder {
        View rootView;
        TextView wordView;
        TextView definitionView;
        private View cardFront;
        private View cardBack;
        private ImageView fullMemoryButton;
        private ImageView imageCardButton;

        /**
         * Each holder loads its own animator instances, so flipping one page never retargets
         * another page's animation.
         */
        private AnimatorSet flipOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.out_animation);
        private AnimatorSet flipInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.in_animation);

        /**
         * False means the front face is showing.
         */
        private boolean flipped = false;

        public FlashCardViewHolder(View itemView) {
            super(itemView);
            wordView = itemView.findViewById(R.id.word);
            definitionView = itemView.findViewById(R.id.definition);
            cardFront = itemView.findViewById(R.id.card_front);
            cardBack = itemView.findViewById(R.id.card_back);
            fullMemoryButton = itemView.findViewById(R.id.iv_full_memory_card);
            imageCardButton = itemView.findViewById(R.id.iv_image_card);
            this.rootView = itemView;
            applyCameraDistance();

            // flipped is always false at this point, so the else branch runs. Starting flip-out on
            // the back and flip-in on the front right away puts each new card in its front-facing
            // state.
            if (flipped) {
                flipOutAnim.setTarget(cardFront);
                flipInAnim.setTarget(cardBack);
            }
            else{
                flipOutAnim.setTarget(cardBack);
                flipInAnim.setTarget(cardFront);
            }

            flipOutAnim.start();
            flipInAnim.start();
        }

        private void applyCameraDistance() {
            // The camera distance is scaled by screen density; at a density of 2.0 it becomes
            // 16000. A larger camera distance reduces the perspective stretch while a face
            // rotates.
            final float distance = context.getResources().getDisplayMetrics().density * 8000;
            cardFront.setCameraDistance(distance);
            cardBack.setCameraDistance(distance);
        }
    }
}

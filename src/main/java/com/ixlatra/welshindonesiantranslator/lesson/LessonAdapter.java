/*
 * Lists lessons in a RecyclerView, and a null entry is drawn as a loading footer. Each row shows
 * the lesson name and a word count queried from the database, and tapping the row opens the
 * lesson's detail screen. The more button opens a popup menu with edit and delete; delete asks for
 * confirmation and then removes the lesson from the database and the list. The latest popup and
 * dialog are kept in fields so dismissMenus can close them from outside.
 */
package com.ixlatra.welshindonesiantranslator.lesson;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.welshindonesiantranslator.LessonDetailActivity;
import com.ixlatra.welshindonesiantranslator.R;
import com.ixlatra.welshindonesiantranslator.UpdateLessonActivity;
import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.Lesson;
import com.ixlatra.welshindonesiantranslator.util.VolumeUtils;

import java.util.ArrayList;

public class LessonAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is stored without copying, so confirmed deletions also shrink the caller's
     * list; null entries stand for the loading footer.
     */
    private ArrayList<Lesson> lessons;

    private Context context;
    private DatabaseHelper database;
    /**
     * Holds only the most recently opened popup, because each tap on a more button replaces it.
     */
    private PopupMenu popupMenu;
    /**
     * Set when the delete confirmation is shown, so dismissMenus can close it while it is still
     * open.
     */
    private AlertDialog dialog;

    public LessonAdapter(Context context, ArrayList<Lesson> lessons) {
        this.context = context;
        this.lessons = lessons;
        this.database = new DatabaseHelper(context);
    }

    /**
     * Dismisses the popup menu and the dialog, if shown
     */

    public void dismissMenus() {
        // A popup that was ever created is dismissed, while the dialog is dismissed only when it
        // is still showing.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty instead of throwing.
        return lessons == null ? 0 : lessons.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is shown as the loading footer
        return ((lessons.get(position) == null) ? 1 : 0);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LessonViewHolder) {
            final LessonViewHolder lessonViewHolder = (LessonViewHolder) holder;
            final Lesson lesson = lessons.get(position);
            // The word count comes from a database query on every bind and is formatted into the
            // title-definition string resource.
            lessonViewHolder.descriptionView.setText(String.format(context.getString(R.string.learning_title_definition), database.countWordsInLesson(lesson.getId())));
            lessonViewHolder.titleView.setText(lesson.getName());
            lessonViewHolder.lessonItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CLEAR_TOP and NEW_TASK are added because the stored context may not be an
                    // Activity; the detail screen identifies the lesson by the LESSON_ID extra.
                    Intent intent = new Intent(context, LessonDetailActivity.class);
                    intent.putExtra("LESSON_ID", lesson.getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            lessonViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VolumeUtils.fadeIn(context, lessonViewHolder.moreButton);
                    // The popup is anchored to the tapped button and stored so it can be dismissed
                    // later.
                    popupMenu = new PopupMenu(context, view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_context_lesson, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Returning true marks edit and delete as handled; any other menu id
                            // returns false so the menu system can deal with it.
                            switch (item.getItemId()) {
                                case R.id.action_edit:
                                    Intent intent = new Intent(context, UpdateLessonActivity.class);
                                    intent.putExtra("LESSON_ID", lesson.getId());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    return true;
                                case R.id.action_delete:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    // The confirmation message is formatted with the lesson's
                                    // name.
                                    builder.setMessage(String.format(context.getString(R.string.remove_lesson), lesson.getName()));
                                    builder.setPositiveButton(context.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The database row is deleted first, then the lesson
                                            // is removed from the list by object rather than by
                                            // the bound position, so the right entry goes even if
                                            // rows have shifted since binding.
                                            // notifyDataSetChanged then redraws every row.
                                            database.deleteLesson(lesson.getId());
                                            lessons.remove(lesson);
                                            notifyDataSetChanged();
                                        }
                                    });
                                    builder.setNegativeButton(context.getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Cancel only closes the dialog; nothing is deleted.
                                            dialog.dismiss();
                                        }
                                    });

                                    // show both builds and displays the dialog; the returned
                                    // dialog is kept for dismissMenus.
                                    dialog = builder.show();
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });

                    popupMenu.show();

                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            final LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        }

    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 gets a lesson row and any other type gets the loading footer, matching
        // getItemViewType.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recycle_lesson_item, viewGroup, false);

            return new LessonViewHolder(itemView);
        } else {
            View itemViewFooter = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_loading, viewGroup, false);

            return new LoadingViewHolder(itemViewFooter);
        }
    }

    /**
     * Caches the row's views once; moreButton is private, but onBindViewHolder can still reach it
     * because the holder is nested in this adapter.
     */
    public static class LessonViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout lessonItem;
        public TextView titleView;
        public TextView descriptionView;
        private View itemView;
        private ImageView moreButton;

        public LessonViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            lessonItem = itemView.findViewById(R.id.lesson_item);
            titleView =  itemView.findViewById(R.id.lesson_title);
            descriptionView =  itemView.findViewById(R.id.lesson_description);
            moreButton = itemView.findViewById(R.id.iv_more_actions);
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

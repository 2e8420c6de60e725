/*
 * Shows the user's favourite translations as a paged, searchable and sortable list with
 * swipe-to-remove and undo. onCreate loads the first 15 rows from DatabaseHelper into the shared
 * favorites list, which backs HistoryAdapter, and then wires the search box, sort spinner,
 * delete-all button and scroll listener. Each search, sort or close refills that same list from
 * offset 0 using the sort option at sortIndex, recounts the matching rows into favoritesCount and
 * resets pageNumber to 1. Scrolling to the last row appends further pages through loadNextPage
 * while loadingMore is set. The lifecycle methods keep a "preference_active" flag in shared
 * preferences, true while the screen is started and false once it stops.
 */
package com.ixlatra.welshindonesiantranslator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import com.ixlatra.welshindonesiantranslator.data.DatabaseHelper;
import com.ixlatra.welshindonesiantranslator.data.HistoryItem;
import com.ixlatra.welshindonesiantranslator.data.Lesson;
import com.ixlatra.welshindonesiantranslator.data.TextQuad;
import com.ixlatra.welshindonesiantranslator.swipe.SwipeCallback;
import com.ixlatra.welshindonesiantranslator.swipe.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the swipe callback and the adapter's delete and history listeners, so every removal path
 * goes through the methods below and updates favoritesCount and the counter text.
 */
public class FavoriteActivity extends AppCompatActivity 
        implements SwipeCallback.SwipeAction, HistoryAdapter.OnItemDeleteListener, SwipeListener {

    private View backButton;

    private RecyclerView favoritesList;
    private RecyclerView.LayoutManager layoutManager;
    private HistoryAdapter favoritesAdapter;

    private DatabaseHelper repository;

    /**
     * List shared with favoritesAdapter; it is changed in place and never replaced, because the
     * adapter keeps this same reference. During paging its last element may be a null loading row.
     */
    private ArrayList<HistoryItem> favorites;
    /**
     * Total number of matching rows as reported by countFavoriteHistory. The scroll listener
     * compares it with favorites.size() to decide whether more pages exist, and each local remove
     * or undo adjusts it by one.
     */
    private int favoritesCount;
    private SharedPreferences preferences;
    private ImageView deleteButton;

    private TextView counterText;

    // Views for item history change
    private Dialog historyTypeDialog;
    private ListView historyTypeList;
    /**
     * Filled by showHistoryTypeDialog in the same order as the dialog rows, so a clicked row
     * position indexes straight into this list.
     */
    private List<Lesson> lessons;

    private CustomSearchView searchView;

    private ImageView favoriteIcon;
    private TextView favoriteTitle;

    /**
     * Filled by initSortOptions. A spinner position is an index into this list, and sortIndex
     * holds the chosen one.
     */
    public ArrayList<TextQuad> sortOptions = new ArrayList<TextQuad>();
    private int sortIndex;
    private LinearLayout rootLayout;

    private int pageNumber = 0;
    /**
     * Set when the scroll listener starts a page load and cleared by the delayed task, so only one
     * page load is pending at a time.
     */
    boolean loadingMore = false;

    /**
     * Builds the dialog once and keeps it for reuse; onItemChanged only attaches a click handler
     * and shows it. It must run before onItemChanged, otherwise historyTypeList and lessons are
     * still null.
     */
    private void showHistoryTypeDialog() {
        historyTypeDialog = new Dialog(FavoriteActivity.this);
        historyTypeDialog.setContentView(R.layout.history_type_dialog);
        historyTypeDialog.setTitle(getString(R.string.select_history_type));

        historyTypeList = (ListView) historyTypeDialog.findViewById(R.id.lv_type_selection);

        // Each lesson becomes one row whose text is the R.string.add_to format applied to the
        // lesson's name.
        lessons = repository.getAllLessons();
        String[] historyTypeString = new String[lessons.size()];

        for (int i = 0; i < lessons.size(); i++) {
            historyTypeString[i] = String.format(getString(R.string.add_to), lessons.get(i).getName());
        }

        ArrayList<String> historyList = new ArrayList<>();
        for (int j = 0; j < historyTypeString.length; j++) {
            historyList.add(historyTypeString[j]);
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(FavoriteActivity.this,
                android.R.layout.simple_list_item_1, historyList);
        historyTypeList.setAdapter(arrayAdapter);
    }

    // Load next page to list view
    private void loadNextPage(int pageNumber) {
        final int defaultHistoryPerLoad = 15;
        TextQuad textQuad = sortOptions.get(sortIndex);
        final String sortBy = textQuad.getSecond();
        final String orderBy = textQuad.getThird();

        // The null entry is the loading row; the delayed task checks for it to find out whether
        // the list was refilled in the meantime.
        favorites.add(null);
        favoritesAdapter.notifyItemInserted(favorites.size() - 1);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // a search, sort or clear in the meantime refilled the list from its first page without the loading row
                if (favorites.isEmpty() || favorites.get(favorites.size() - 1) != null) {
                    loadingMore = false;
                    return;
                }
                // Removing the loading row first makes favorites.size() the correct offset. For
                // example, with 15 items plus the loading row, the size drops from 16 to 15, so
                // rows 16 to 30 are asked for next.
                favorites.remove(favorites.size() - 1);
                favoritesAdapter.notifyItemRemoved(favorites.size());

                // Uses the current search text but the sort column and order captured when the
                // load was scheduled.
                List<HistoryItem> list = repository.searchFavoriteHistory(searchView.getQuery().toString(),
                        sortBy, orderBy, favorites.size(), defaultHistoryPerLoad);
                for (int i = 0; i < list.size(); i++) {
                    // Copies each returned row into a new HistoryItem field by field before adding
                    // it to the shared list.
                    HistoryItem item = new HistoryItem();
                    item.setInputText(list.get(i).getInputText());
                    item.setFromLanguage(list.get(i).getFromLanguage());
                    item.setToLanguage(list.get(i).getToLanguage());
                    item.setTranslateText(list.get(i).getTranslateText());
                    item.setHistoryType(list.get(i).getHistoryType());
                    item.setId(list.get(i).getId());
                    item.setCreatedDate(list.get(i).getCreatedDate());
                    favorites.add(item);
                }
                favoritesAdapter.notifyDataSetChanged();
                // Cleared only once the rows are in place, so the next scroll to the bottom can
                // schedule another page.
                loadingMore = false;
            }
        }, 2000);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in this task and finishes the
     * activities above it, rather than stacking a new copy on top.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    /**
     * Adds the four sort choices in a fixed order, so spinner position 0 is newest-first by date.
     * In each TextQuad, first is the label, second the column, third the order clause, which may
     * carry COLLATE NOCASE for case-insensitive name sorting, and fourth an "up"/"down" marker
     * passed to SortBySpinnerAdapter.
     */
    public void initSortOptions() {
        Resources resources = getResources();

        TextQuad option1 = new TextQuad();
        option1.setFirst(resources.getString(R.string.date));
        option1.setSecond("created_date");
        option1.setThird("DESC");
        option1.setFourth("down");
        sortOptions.add(option1);

        TextQuad option2 = new TextQuad();
        option2.setFirst(resources.getString(R.string.date));
        option2.setSecond("created_date");
        option2.setThird("ASC");
        option2.setFourth("up");
        sortOptions.add(option2);

        TextQuad option3 = new TextQuad();
        option3.setFirst(resources.getString(R.string.nameAtoZ));
        option3.setSecond("input_text");
        option3.setThird("COLLATE NOCASE ASC");
        option3.setFourth("up");
        sortOptions.add(option3);

        TextQuad option4 = new TextQuad();
        option4.setFirst(resources.getString(R.string.nameZtoA));
        option4.setSecond("input_text");
        option4.setThird("COLLATE NOCASE DESC");
        option4.setFourth("down");
        sortOptions.add(option4);
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Only real item rows react to a swipe; the null loading row and any other view holder
        // types are ignored.
        if (viewHolder instanceof HistoryAdapter.HistoryViewHolder) {
            // The item and its position are captured before removal so the Snackbar's undo can put
            // the same item back into the same slot.
            final HistoryItem item = favorites.get(viewHolder.getAdapterPosition());
            final int adapterPosition = viewHolder.getAdapterPosition();
            favoritesAdapter.removeItem(viewHolder.getAdapterPosition());
            // The count is adjusted locally without querying the repository again, so it stays in
            // step with the rows the user sees.
            favoritesCount--;
            counterText.setText(getResources().getString(R.string.counter, favoritesCount));

            String message = String.format(getString(R.string.remove_favorite), item.getInputText());
            Snackbar snackbar = Snackbar.make(rootLayout,
                    message, Snackbar.LENGTH_LONG);

            snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favoritesAdapter.restoreItem(item, adapterPosition);
                    favoritesCount++;
                    counterText.setText(getResources().getString(R.string.counter, favoritesCount));
                }
            });

            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Sets a fresh click handler on each call so it captures this item; picking a lesson passes
     * the item and that lesson to moveHistoryToWords, drops the item from the list and closes the
     * dialog.
     */
    @Override
    public void onItemChanged(final HistoryItem item) {
        historyTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                repository.moveHistoryToWords(item, lessons.get(position));
                // Removes the item by object rather than by position, so rows that are shifted,
                // such as by paging, do not change which item goes.
                favorites.remove(item);
                favoritesCount--;
                counterText.setText(getResources().getString(R.string.counter, favoritesCount));
                historyTypeDialog.dismiss();
                favoritesAdapter.notifyDataSetChanged();
            }
        });
        historyTypeDialog.show();
    }

    @Override
    public void onItemDelete(final int position) {
        final HistoryItem item = favorites.get(position);
        favoritesAdapter.removeItem(position);
        favoritesCount--;
        counterText.setText(getResources().getString(R.string.counter, favoritesCount));

        String message = String.format(getString(R.string.remove_favorite), item.getInputText());
        Snackbar snackbar = Snackbar.make(rootLayout,
                message, Snackbar.LENGTH_LONG);

        snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoritesAdapter.restoreItem(item, position);
                favoritesCount++;
                counterText.setText(getResources().getString(R.string.counter, favoritesCount));
            }
        });

        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        backButton = findViewById(R.id.img_back);
        deleteButton = (ImageView) findViewById(R.id.img_delete);
        searchView = (CustomSearchView) findViewById(R.id.sv_search_favorite);
        favoriteIcon = (ImageView) findViewById(R.id.img_favorite);
        favoriteTitle = (TextView) findViewById(R.id.txt_favorite);
        favoritesList = (RecyclerView) findViewById(R.id.rv_favorite);
        counterText = (TextView) findViewById(R.id.txt_favorite_counter);
        rootLayout = (LinearLayout) findViewById(R.id.activity_favorite);

        backButton.setOnClickListener(backClickListener);

        preferences = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        repository = new DatabaseHelper(this);

        // Built before any item interaction, so onItemChanged can show it later.
        showHistoryTypeDialog();
        // The first page is always the newest 15 by date, matching sort option 0 and offset 0.
        favorites = repository.searchFavoriteHistory("", "created_date",
                "DESC", 0, 15);
        favoritesAdapter = new HistoryAdapter(getApplicationContext(),
                favorites, counterText);
        layoutManager = new LinearLayoutManager(this);
        favoritesAdapter.historyListener = this;
        favoritesAdapter.deleteListener = this;
        favoritesList.setLayoutManager(layoutManager);
        favoritesList.setAdapter(favoritesAdapter);
        // pageNumber counts pages already loaded: 1 after this first page.
        pageNumber++;

        // Passing 0 disables dragging and LEFT enables only left swipes, which reach onItemSwiped.
        SwipeCallback callback = new SwipeCallback(0,
                ItemTouchHelper.LEFT, this);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(favoritesList);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting and typing both reload the first page for the current query and sort,
            // recount the matches and reset paging. Returning false lets the SearchView carry out
            // its default handling as well.
            @Override
            public boolean onQueryTextSubmit(String s) {
                TextQuad textQuad = sortOptions.get(sortIndex);

                String column = textQuad.getSecond();
                String sortOrder = textQuad.getThird();

                favorites.clear();
                favorites.addAll(repository.searchFavoriteHistory(s, column, sortOrder, 0, 15));
                favoritesAdapter.notifyDataSetChanged();

                favoritesCount = repository.countFavoriteHistory(s, column, sortOrder);
                counterText.setText(getResources().getString(R.string.counter, favoritesCount));
                // Back to one loaded page, so the scroll listener's next load continues from the
                // refreshed list.
                pageNumber = 1;

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                TextQuad textQuad = sortOptions.get(sortIndex);

                String column = textQuad.getSecond();
                String sortOrder = textQuad.getThird();

                favorites.clear();
                favorites.addAll(repository.searchFavoriteHistory(s, column, sortOrder, 0, 15));
                favoritesAdapter.notifyDataSetChanged();

                favoritesCount = repository.countFavoriteHistory(s, column, sortOrder);
                counterText.setText(getResources().getString(R.string.counter, favoritesCount));
                pageNumber = 1;

                return false;
            }
        });

        // Hides the favourites icon and title while the search field is open; onClose shows them
        // again.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteIcon.setVisibility(View.GONE);
                favoriteTitle.setVisibility(View.GONE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                favoriteIcon.setVisibility(View.VISIBLE);
                favoriteTitle.setVisibility(View.VISIBLE);

                TextQuad textQuad = sortOptions.get(sortIndex);

                String column = textQuad.getSecond();
                String sortOrder = textQuad.getThird();

                favorites.clear();
                favorites.addAll(repository.searchFavoriteHistory("",
                        column, sortOrder, 0, 15));
                favoritesAdapter.notifyDataSetChanged();

                favoritesCount = repository.countFavoriteHistory("", column, sortOrder);
                counterText.setText(getResources().getString(R.string.counter, favoritesCount));
                pageNumber = 1;

                return false;
            }
        });

        // At this point the counter shows the size of the first page, not a database count.
        counterText.setText(getResources().getString(R.string.counter, favorites.size()));

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
                builder.setMessage(getResources().getString(R.string.clear_all_data));
                builder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After clearing, the list is reloaded and recounted from the repository
                        // using date-descending order, whatever the spinner shows.
                        repository.clearFavoriteHistory();
                        favorites.clear();
                        favorites.addAll(repository.searchFavoriteHistory("",
                                "created_date", "DESC", 0, 15));
                        favoritesAdapter.notifyDataSetChanged();

                        favoritesCount = repository.countFavoriteHistory("", "created_date", "DESC");
                        counterText.setText(getResources().getString(R.string.counter, favoritesCount));
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        Spinner sortBySpinner = (Spinner) findViewById(R.id.spinner_sort_by);
        // The options must exist before the spinner adapter is built from the sortOptions list.
        initSortOptions();

        Resources resources = getResources();
        SortBySpinnerAdapter adapter = new SortBySpinnerAdapter(this,
                R.layout.sortby_spinner_item, sortOptions, resources);
        sortBySpinner.setAdapter(adapter);

        sortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sortIndex = position;
                TextQuad textQuad = sortOptions.get(position);

                String column = textQuad.getSecond();
                String sortOrder = textQuad.getThird();

                favorites.clear();
                favorites.addAll(repository.searchFavoriteHistory(searchView.getQuery().toString(),
                        column, sortOrder, 0, 15));
                favoritesAdapter.notifyDataSetChanged();

                favoritesCount = repository.countFavoriteHistory(searchView.getQuery().toString(),
                        column, sortOrder);
                counterText.setText(getResources().getString(R.string.counter, favoritesCount));
                pageNumber = 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loads another page only when no load is pending, the last visible row is the list's last
        // element and fewer items are loaded than favoritesCount. For example, with 15 items and a
        // count of 40, reaching row 14 schedules the rows from offset 15.
        favoritesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!loadingMore) {
                    if (layoutManager != null && (((LinearLayoutManager) layoutManager)
                            .findLastVisibleItemPosition() == favorites.size() - 1)) {
                        // Bottom is reach
                        if (favorites.size() < favoritesCount) {
                            // Starts the delayed load first and then sets loadingMore. The delay
                            // means the flag is already set before the task runs.
                            loadNextPage(++pageNumber);
                            loadingMore = true;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dismisses the reused dialog if it is still showing, so no window stays attached to the
        // activity after it is destroyed.
        if (historyTypeDialog != null && historyTypeDialog.isShowing())
            historyTypeDialog.dismiss();
        if (favoritesAdapter != null)
            favoritesAdapter.shutdownTts();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Writes the flag on resume as well as on start, so it reads true while the screen is in
        // the foreground.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("preference_active", true);
        editor.apply();
    }

    @Override
    protected void onStart() {
        super.onStart();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("preference_active", true);
        editor.apply();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cleared on stop, so the flag stays false while the screen is not visible.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("preference_active", false);
        editor.apply();
    }
}

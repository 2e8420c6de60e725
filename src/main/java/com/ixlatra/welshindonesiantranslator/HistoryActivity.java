/*
 * Shows the saved translation history as a paged, searchable and sortable list read through
 * DatabaseHelper. onCreate loads the first page of up to limit rows, newest first, and wires the
 * search view, sort spinner, delete-all button, swipe handling and infinite scroll. Every search,
 * sort or clear refills listHistory from offset 0 and recomputes counter, while scrolling to the
 * end appends the next page after a delay. listHistory is the same list the adapter displays, so
 * each change to it is followed by an adapter notification.
 */
package com.ixlatra.welshindonesiantranslator;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class HistoryActivity extends AppCompatActivity implements SwipeCallback.SwipeAction, HistoryAdapter.OnItemDeleteListener, SwipeListener {

    private View btnBack;
    private ImageView imgDeleteAllHistory;
    private CustomSearchView svSearchView;
    private ImageView imgHistory;
    private TextView txtHistory;
    private Spinner spinnerSortBy;
    /**
     * Index into sortByArray of the active sort; the default 0 is the date-descending entry,
     * matching the query onCreate runs first.
     */
    private int sortIndex;
    private TextView txtHistoryCounter;
    private RecyclerView rvHistoryList;
    private LinearLayout activityHistory;
    private SharedPreferences sharedPrefs;
    private HistoryAdapter historyAdapter;
    private Dialog typeDialog;
    private ListView lvTypeSelection;
    private List<Lesson> listTypeAllGroup;
    /**
     * Shared with historyAdapter; while a page is loading its last element is null.
     */
    ArrayList<HistoryItem> listHistory;
    /**
     * Total rows matching the current query and sort, shown in txtHistoryCounter and compared with
     * listHistory.size() to decide whether another page exists.
     */
    private int counter;
    private DatabaseHelper historyDatabase;
    public ArrayList<TextQuad> sortByArray = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Page counter: 1 after any first-page load, then incremented per extra page.
     */
    private int offset = 0;
    /**
     * Page size for every searchRecentHistory call.
     */
    private int limit = 15;
    /**
     * Set once a page load is scheduled and cleared when it finishes, so repeated scroll events do
     * not queue more loads.
     */
    boolean isLoading = false;

    /**
     * Each call replaces the list's click listener, so the dialog applies the next selection to
     * this item. The dialog's positions line up with listTypeAllGroup because showTypeDialog
     * builds both in the same order. showTypeDialog must have run first, as it does in onCreate.
     */
    @Override
    public void onItemChanged(HistoryItem item) {
        lvTypeSelection.setOnItemClickListener((parent, view, position, id) -> {
            historyDatabase.moveHistoryToWords(item, listTypeAllGroup.get(position));
            listHistory.remove(item);
            counter = counter - 1;
            txtHistoryCounter.setText(getResources().getString(R.string.counter, counter));
            typeDialog.dismiss();
            historyAdapter.notifyDataSetChanged();
        });
        typeDialog.show();
    }

    /**
     * The item is read before removeItem so the Snackbar text and undo still have it after the
     * list shifts. Undo puts it back at the same pos. Example: deleting pos 3 with counter 10
     * shows 9, and undo returns 10.
     */
    @Override
    public void onItemDelete(int pos) {
        HistoryItem itemRemoved = listHistory.get(pos);
        historyAdapter.removeItem(pos);
        counter = counter - 1;
        txtHistoryCounter.setText(getResources().getString(R.string.counter, counter));

        String strItemRemoved = String.format(getString(R.string.remove_history), itemRemoved.getInputText());
        Snackbar snackbar = Snackbar.make(activityHistory, strItemRemoved, Snackbar.LENGTH_LONG);
        snackbar.setAction(getString(R.string.undo), v1 -> {
            historyAdapter.restoreItem(itemRemoved, pos);
            counter = counter + 1;
            txtHistoryCounter.setText(getResources().getString(R.string.counter, counter));
        });
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Same removal and undo flow as onItemDelete, applied only to HistoryViewHolder rows. The
     * position is read before removeItem, because after removal it would refer to a different row.
     */
    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int adapterPosition) {
        if (viewHolder instanceof HistoryAdapter.HistoryViewHolder) {
            HistoryItem itemRemoved = listHistory.get(viewHolder.getAdapterPosition());
            int posRemoved = viewHolder.getAdapterPosition();
            historyAdapter.removeItem(viewHolder.getAdapterPosition());
            counter = counter - 1;
            txtHistoryCounter.setText(getResources().getString(R.string.counter, counter));

            String strItemRemoved = String.format(getString(R.string.remove_history), itemRemoved.getInputText());
            Snackbar snackbar = Snackbar.make(activityHistory, strItemRemoved, Snackbar.LENGTH_LONG);
            snackbar.setAction(getString(R.string.undo), v2 -> {
                historyAdapter.restoreItem(itemRemoved, posRemoved);
                counter = counter + 1;
                txtHistoryCounter.setText(getResources().getString(R.string.counter, counter));
            });
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Builds the lesson chooser once, from the lessons in the database at creation time. Lessons
     * added later do not appear until the activity is created again. Each row reads as the add_to
     * string filled with a lesson name.
     */
    private void showTypeDialog() {
        typeDialog = new Dialog(this);
        typeDialog.setContentView(R.layout.history_type_dialog);
        typeDialog.setTitle(getString(R.string.select_history_type));
        ArrayList<String> options = new ArrayList<>();
        lvTypeSelection = typeDialog.findViewById(R.id.lv_type_selection);
        listTypeAllGroup = historyDatabase.getAllLessons();
        String[] typeTitles = new String[listTypeAllGroup.size()];
        for (int i = 0; i < listTypeAllGroup.size(); i++) {
            typeTitles[i] = String.format(getString(R.string.add_to), listTypeAllGroup.get(i).getName());
        }
        for (String type : typeTitles) {
            options.add(type);
        }
        ArrayAdapter<String> adapterType = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, options);
        lvTypeSelection.setAdapter(adapterType);
    }

    /**
     * Runs on the main thread. It shows a loading row at once, then after 2000 ms swaps it for the
     * next rows. colName and colSort are captured when the load is scheduled.
     */
    private void loadPage(int pageNum) {
        TextQuad get_sort = sortByArray.get(sortIndex);
        String colName = get_sort.getSecond();
        String colSort = get_sort.getThird();
        // a null entry stands for the loading row at the end of the list
        listHistory.add(null);
        historyAdapter.notifyItemInserted(listHistory.size() - 1);
        new Handler().postDelayed(() -> {
            // a search, sort or clear in the meantime refilled the list from its first page without the loading row
            if (listHistory.isEmpty() || listHistory.get(listHistory.size() - 1) != null) {
                isLoading = false;
                return;
            }
            // Removing the null first makes listHistory.size() both the index of the removed row
            // and the query offset. Example: 15 rows plus null at index 15 leaves size 15, so
            // removal is notified at 15 and rows 15 to 29 are fetched.
            listHistory.remove(listHistory.size() - 1);
            historyAdapter.notifyItemRemoved(listHistory.size());
            // Keeps the search text currently in the view, so appended pages match what the first
            // page was filtered by.
            List<HistoryItem> latest_items = historyDatabase.searchRecentHistory(svSearchView.getQuery().toString(), colName, colSort, listHistory.size(), limit);
            for (int i = 0; i < latest_items.size(); i++) {
                // Copies each field into a new HistoryItem instead of adding the returned objects.
                HistoryItem historyItem = new HistoryItem();
                historyItem.setInputText(latest_items.get(i).getInputText());
                historyItem.setFromLanguage(latest_items.get(i).getFromLanguage());
                historyItem.setToLanguage(latest_items.get(i).getToLanguage());
                historyItem.setTranslateText(latest_items.get(i).getTranslateText());
                historyItem.setHistoryType(latest_items.get(i).getHistoryType());
                historyItem.setId(latest_items.get(i).getId());
                historyItem.setCreatedDate(latest_items.get(i).getCreatedDate());
                listHistory.add(historyItem);
            }
            historyAdapter.notifyDataSetChanged();
            // Clearing the flag here lets the next scroll to the end schedule another page.
            isLoading = false;
        }, 2000);
    }

    /**
     * List order fixes the spinner positions that sortIndex refers to. Second holds the column and
     * third the order clause passed to searchRecentHistory. The two name options use COLLATE
     * NOCASE so upper and lower case sort together. This is called once from onCreate; calling it
     * again would append duplicate entries.
     */
    public void populateSortOptions() {
        TextQuad option1 = new TextQuad();
        option1.setFirst(getResources().getString(R.string.date));
        option1.setSecond("created_date");
        option1.setThird("DESC");
        option1.setFourth("down");
        sortByArray.add(option1);

        TextQuad option2 = new TextQuad();
        option2.setFirst(getResources().getString(R.string.date));
        option2.setSecond("created_date");
        option2.setThird("ASC");
        option2.setFourth("up");
        sortByArray.add(option2);

        TextQuad option3 = new TextQuad();
        option3.setFirst(getResources().getString(R.string.nameAtoZ));
        option3.setSecond("input_text");
        option3.setThird("COLLATE NOCASE ASC");
        option3.setFourth("up");
        sortByArray.add(option3);

        TextQuad option4 = new TextQuad();
        option4.setFirst(getResources().getString(R.string.nameZtoA));
        option4.setSecond("input_text");
        option4.setThird("COLLATE NOCASE DESC");
        option4.setFourth("down");
        sortByArray.add(option4);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come forward with the
     * activities above it, this one included, finished.
     */
    View.OnClickListener backClickListener = view -> {
        Intent mainIntent = new Intent(HistoryActivity.this.getApplicationContext(), MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        btnBack = findViewById(R.id.img_back);
        imgDeleteAllHistory = findViewById(R.id.img_delete);
        svSearchView = findViewById(R.id.sv_search);
        imgHistory = findViewById(R.id.img_history);
        txtHistory = findViewById(R.id.txt_history);
        spinnerSortBy = findViewById(R.id.spinner_sort_by);
        txtHistoryCounter = findViewById(R.id.txt_history_counter);
        rvHistoryList = findViewById(R.id.rv_history);
        activityHistory = findViewById(R.id.activity_history);

        btnBack.setOnClickListener(backClickListener);
        sharedPrefs = getSharedPreferences("preference_translator_key", MODE_PRIVATE);
        historyDatabase = new DatabaseHelper(this);
        // Must run before any onItemChanged callback, since that method uses typeDialog,
        // lvTypeSelection and listTypeAllGroup.
        showTypeDialog();
        // First page uses the same column and order as sortByArray index 0, the spinner's default
        // selection.
        listHistory = historyDatabase.searchRecentHistory("", "created_date", "DESC", 0, limit);
        offset++;

        layoutManager = new LinearLayoutManager(this);
        rvHistoryList.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter(getApplicationContext(), listHistory, txtHistoryCounter);
        // The adapter reports change requests to onItemChanged and deletions to onItemDelete.
        historyAdapter.historyListener = this;
        historyAdapter.deleteListener = this;
        rvHistoryList.setAdapter(historyAdapter);

        SwipeCallback swipeController = new SwipeCallback(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(swipeController).attachToRecyclerView(rvHistoryList);

        // Both callbacks reload from the first page with the current sort and a fresh total count.
        // They return false so SearchView keeps its default handling.
        svSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                TextQuad get_sort = sortByArray.get(sortIndex);
                String colName = get_sort.getSecond();
                String colSort = get_sort.getThird();
                listHistory.clear();
                listHistory.addAll(historyDatabase.searchRecentHistory(query, colName, colSort, 0, limit));
                historyAdapter.notifyDataSetChanged();
                counter = historyDatabase.countRecentHistory(query, colName, colSort);
                txtHistoryCounter.setText(getResources().getString(R.string.counter, counter));
                offset = 1;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                TextQuad get_sort = sortByArray.get(sortIndex);
                String colName = get_sort.getSecond();
                String colSort = get_sort.getThird();
                listHistory.clear();
                listHistory.addAll(historyDatabase.searchRecentHistory(newText, colName, colSort, 0, limit));
                historyAdapter.notifyDataSetChanged();
                // Each keystroke replaces the contents, so the view returns to the top instead of
                // staying at an old scroll position.
                rvHistoryList.scrollToPosition(0);
                counter = historyDatabase.countRecentHistory(newText, colName, colSort);
                txtHistoryCounter.setText(getResources().getString(R.string.counter, counter));
                offset = 1;
                return false;
            }
        });

        svSearchView.setOnSearchClickListener(v -> {
            imgHistory.setVisibility(View.GONE);
            txtHistory.setVisibility(View.GONE);
        });
        // Restores the header hidden by the search click and reloads the unfiltered list.
        // Returning false lets SearchView carry out its own close behaviour.
        svSearchView.setOnCloseListener(() -> {
            imgHistory.setVisibility(View.VISIBLE);
            txtHistory.setVisibility(View.VISIBLE);
            TextQuad get_sort = sortByArray.get(sortIndex);
            String colName = get_sort.getSecond();
            String colSort = get_sort.getThird();
            listHistory.clear();
            listHistory.addAll(historyDatabase.searchRecentHistory("", colName, colSort, 0, limit));
            historyAdapter.notifyDataSetChanged();
            counter = historyDatabase.countRecentHistory("", colName, colSort);
            txtHistoryCounter.setText(getResources().getString(R.string.counter, counter));
            offset = 1;
            return false;
        });

        // Here counter is the first page size, at most limit, not a database count. Until a
        // search, sort selection or clear sets it from countRecentHistory, the scroll check
        // listHistory.size() < counter stays false.
        counter = listHistory.size();
        txtHistoryCounter.setText(getResources().getString(R.string.counter, listHistory.size()));

        imgDeleteAllHistory.setOnClickListener(view -> {
            AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(HistoryActivity.this);
            confirmationDialog.setMessage(getResources().getString(R.string.clear_all_data));
            // After clearing, this requeries by date descending whatever sortIndex is, so the list
            // and counter reflect what remains in the database.
            confirmationDialog.setPositiveButton(getResources().getString(R.string.ok_button), (dialogInterface, i) -> {
                historyDatabase.clearRecentHistory();
                listHistory.clear();
                listHistory.addAll(historyDatabase.searchRecentHistory("", "created_date", "DESC", 0, limit));
                counter = historyDatabase.countRecentHistory("", "created_date", "DESC");
                txtHistoryCounter.setText(getResources().getString(R.string.counter, counter));
                historyAdapter.notifyDataSetChanged();
                dialogInterface.dismiss();
            });
            confirmationDialog.setNegativeButton(getResources().getString(R.string.cancel_button), (dialogInterface, i) -> dialogInterface.dismiss());
            confirmationDialog.show();
        });

        populateSortOptions();
        SortBySpinnerAdapter sortByAdapter = new SortBySpinnerAdapter(this, R.layout.sortby_spinner_item, sortByArray, getResources());
        spinnerSortBy.setAdapter(sortByAdapter);

        // Stores the chosen index so later searches and page loads use the same order. It reloads
        // with whatever query text is in the search view.
        spinnerSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sortIndex = i;
                TextQuad get_sort = sortByArray.get(i);
                String colName = get_sort.getSecond();
                String colSort = get_sort.getThird();
                listHistory.clear();
                listHistory.addAll(historyDatabase.searchRecentHistory(svSearchView.getQuery().toString(), colName, colSort, 0, limit));
                historyAdapter.notifyDataSetChanged();
                counter = historyDatabase.countRecentHistory(svSearchView.getQuery().toString(), colName, colSort);
                txtHistoryCounter.setText(getResources().getString(R.string.counter, counter));
                offset = 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rvHistoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the last row is reached and more rows exist
                if (!isLoading) {
                    if (layoutManager != null) {
                        // The cast holds because onCreate sets layoutManager to a
                        // LinearLayoutManager.
                        if (((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == listHistory.size() - 1) {
                            if (listHistory.size() < counter) {
                                // isLoading is set right after scheduling; the delayed work has
                                // not run yet, so the flag already blocks further onScrolled
                                // calls.
                                loadPage(++offset);
                                isLoading = true;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Dismissing a showing dialog before the activity goes keeps its window from outliving the
     * activity. The adapter's text-to-speech is shut down here too.
     */
    @Override
    public void onDestroy() {
        if (typeDialog != null) {
            if (typeDialog.isShowing()) {
                typeDialog.dismiss();
            }
        }
        if (historyAdapter != null) {
            historyAdapter.shutdownTts();
        }
        super.onDestroy();
    }

    /**
     * preference_active is true while this activity is started or resumed and false after onStop.
     * apply() writes the change asynchronously.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("preference_active", true);
        editor.apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("preference_active", true);
        editor.apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("preference_active", false);
        editor.apply();
    }
}

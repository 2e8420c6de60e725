/*
 * Stores the translator's data in a local SQLite database named "translator" at schema version 1,
 * in three tables: history (recent entries with history_type 1 and favorites with history_type 2),
 * lesson, and word, whose rows point to a lesson through lesson_id. The query methods open the
 * database through the SQLiteOpenHelper getters, run one query or change, and map cursor rows into
 * HistoryItem, WordItem or Lesson objects. Search and count methods build SQL by concatenation,
 * wrapping the filter text in % wildcards and escaping it with DatabaseUtils.sqlEscapeString.
 * saveHistory and saveWord update a matching row or insert a new one, and moveHistoryToWords
 * chains saveWord, a copy of image and pronunciation, and a delete of the history row.
 */
package com.ixlatra.welshindonesiantranslator.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {


	public DatabaseHelper(Context context)
	{
		// Raising the version passed here is what makes onUpgrade run, and onUpgrade then drops
		// and recreates all three tables.
		super(context, "translator", null, 1);

	}

	/**
	 * The returned Lesson is built from the arguments rather than read back, so it comes back even
	 * when no row has this id.
	 */
	public Lesson renameLesson(int lessonId, String newName) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", newName);
		db.update("lesson", values, "id=?", new String[]{String.valueOf(lessonId)});
		Lesson lesson = new Lesson();
		lesson.setName(newName);
		lesson.setId(lessonId);
		return lesson;
	}


	/**
	 * Puts memorized back to 0 for every word of the lesson, so a searchMemorizedWords call with
	 * memorized 0 lists all of them again.
	 */
	public void resetLessonProgress(int lessonId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("memorized", 0);
		db.update("word", values, "lesson_id = ?", new String[] {String.valueOf(lessonId)});
	}

	/**
	 * The value is stored exactly as given; new words start at 0, and searchMemorizedWords matches
	 * the flag by equality.
	 */
	public  void setWordMemorized (WordItem wordItem, int memorized){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("memorized", memorized);
		db.update("word", values, "id = ?", new String[] {String.valueOf(wordItem.getId())});
	}

	/**
	 * Removes every favorite row (history_type 2) and returns the number of rows deleted.
	 */
	public Integer clearFavoriteHistory() {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("history", "history_type = ? ", new String[] {"2"});
	}

	/**
	 * Removes every recent row (history_type 1) and returns the number of rows deleted.
	 */
	public Integer clearRecentHistory() {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("history", "history_type = ? ", new String[] {"1"});
	}
	/**
	 * Counts favorites whose input_text contains like; for example "bore" becomes the escaped
	 * literal '%bore%'. The sort and order arguments only shape an ORDER BY clause, which cannot
	 * change a COUNT(*) result.
	 */
	public int countFavoriteHistory (String like, String sort, String order) {
		SQLiteDatabase db = this.getReadableDatabase();
		String userInput = DatabaseUtils.sqlEscapeString("%" + like + "%");
		String query = "SELECT COUNT(*) AS countResult FROM history WHERE input_text LIKE "+userInput+" AND history_type = 2 ORDER BY " + sort +" "+order;
		if (sort.equals("created_date")) {
			query = "SELECT COUNT(*) AS countResult FROM history WHERE input_text LIKE "+userInput+" AND history_type = 2 ORDER BY created_date " +order;
		}
		Cursor res = db.rawQuery(query, null);
		if (res != null) {
			// An aggregate query yields one row even when nothing matches, so moveToFirst lands on
			// it and the count is 0 in that case.
			res.moveToFirst();
			int count = res.getInt(res.getColumnIndex("countResult"));
			res.close();
			return count;
		}
		return 0;
	}

	/**
	 * Same count as countFavoriteHistory, restricted to recent entries (history_type 1).
	 */
	public int countRecentHistory (String like, String sort, String order) {
		SQLiteDatabase db = this.getReadableDatabase();
		String userInput = DatabaseUtils.sqlEscapeString("%" + like + "%");
		String query = "SELECT COUNT(*) AS countResult FROM history WHERE input_text LIKE "+userInput+" AND history_type = 1 ORDER BY " + sort +" "+order;
		if (sort.equals("created_date")) {
			query = "SELECT COUNT(*) AS countResult FROM history WHERE input_text LIKE "+userInput+" AND history_type = 1 ORDER BY created_date " +order;
		}
		Cursor res = db.rawQuery(query, null);
		if (res != null) {
			res.moveToFirst();
			int count = res.getInt(res.getColumnIndex("countResult"));
			res.close();
			return count;
		}
		return 0;
	}
	/**
	 * lessonId is an int, so it is concatenated without escaping; 0 is returned if the cursor
	 * holds no row.
	 */
	public int countWordsInLesson(int lessonId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT count(*) as COUNT_BY_LESSON FROM word WHERE lesson_id = "+lessonId;
		Cursor res = db.rawQuery(query, null);
		if (res != null && res.moveToFirst()) {
			int count = res.getInt(res.getColumnIndex("COUNT_BY_LESSON"));
			res.close();
			return count;
		}
		return 0;
	}

	/**
	 * Deletes by primary key and returns 1 when the row existed, 0 otherwise.
	 */
	public Integer deleteHistory(Integer id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("history", "id = ?", new String[] { Integer.toString(id) });
	}

	/**
	 * The lesson's words go first, then the lesson row; the returned count covers only the lesson
	 * table, so it is 1 or 0.
	 */
	public Integer deleteLesson(Integer id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("word", "lesson_id = ?", new String[] { Integer.toString(id) });
		return db.delete("lesson", "id = ?", new String[] { Integer.toString(id) });
	}

	public Integer deleteWord(Integer id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("word", "id = ?", new String[] { Integer.toString(id) });
	}

    /**
     * Compares the escaped name exactly and returns the first match, or null when none; the cursor
     * is closed on both paths.
     */
    public Lesson findLessonByName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String userInput = DatabaseUtils.sqlEscapeString(name);
        String query = "SELECT * FROM lesson WHERE name = "+userInput;
        Cursor res = db.rawQuery(query, null);
        if (res.moveToFirst()) {
            Integer id = res.getInt(res.getColumnIndex("id"));
            Lesson l = new Lesson();
            l.setId(id);
            l.setName(res.getString(res.getColumnIndex("name")));
            res.close();
            return l;
        }
        res.close();
        return null;
    }

	/**
	 * Returns one page of favorites whose input_text contains like. "LIMIT offset,limit" skips
	 * offset rows and takes at most limit, so offset 20 with limit 10 yields rows 21 to 30.
	 * Pronunciation and image are not read, so they stay null on these items.
	 */
	public ArrayList<HistoryItem> searchFavoriteHistory(String like, String sort, String order, int offset, int limit)
	{
		ArrayList<HistoryItem> array_list = new ArrayList<HistoryItem>();

		SQLiteDatabase db = this.getReadableDatabase();
		String userInput = DatabaseUtils.sqlEscapeString("%" + like + "%");
		String query = "SELECT * FROM history WHERE input_text LIKE "+userInput+" AND history_type = 2 ORDER BY " + sort +" "+order + " LIMIT "+offset +"," + limit;
		if (sort.equals("created_date")) {
			query = "SELECT * FROM history WHERE input_text LIKE "+userInput+" AND history_type = 2 ORDER BY created_date " +order + " LIMIT "+offset + "," + limit;
		}
		Cursor res = db.rawQuery(query, null );
		if (res != null){
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			res.moveToFirst();
			while (res.isAfterLast() == false) {
				HistoryItem item = new HistoryItem();
				item.setId(res.getInt(res.getColumnIndex("id")));
				item.setInputText(res.getString(res.getColumnIndex("input_text")));
				item.setTranslateText(res.getString(res.getColumnIndex("translate_text")));
				item.setFromLanguage(res.getString(res.getColumnIndex("from_language")));
				item.setToLanguage(res.getString(res.getColumnIndex("to_language")));
				// created_date is declared text, so SQLite keeps the long written by saveHistory
				// or insertHistory as text, and getLong parses it back into a number.
				item.setCreatedDate(res.getLong(res.getColumnIndex("created_date")));
				item.setHistoryType(res.getInt(res.getColumnIndex("history_type")));
				array_list.add(item);
				res.moveToNext();
			}
			res.close();
		}
		return array_list;
	}

	/**
	 * Recent-entry counterpart of searchFavoriteHistory, with the same paging and the same unread
	 * pronunciation and image.
	 */
	public ArrayList<HistoryItem> searchRecentHistory(String like, String sort, String order, int offset, int limit)
	{
		ArrayList<HistoryItem> array_list = new ArrayList<HistoryItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		String userInput = DatabaseUtils.sqlEscapeString("%" + like + "%");
		String query = "SELECT * FROM history WHERE input_text LIKE "+userInput+" AND history_type = 1 ORDER BY " + sort +" "+order + " LIMIT "+offset +"," + limit;
		if (sort.equals("created_date")) {
			query = "SELECT * FROM history WHERE input_text LIKE "+userInput+" AND history_type = 1 ORDER BY created_date " +order + " LIMIT "+offset + "," + limit;
		}
		Cursor res = db.rawQuery(query, null );
		if (res != null){
			res.moveToFirst();
			while (res.isAfterLast() == false) {
				HistoryItem item = new HistoryItem();
				item.setId(res.getInt(res.getColumnIndex("id")));
				item.setInputText(res.getString(res.getColumnIndex("input_text")));
				item.setTranslateText(res.getString(res.getColumnIndex("translate_text")));
				item.setFromLanguage(res.getString(res.getColumnIndex("from_language")));
				item.setToLanguage(res.getString(res.getColumnIndex("to_language")));
				item.setCreatedDate(res.getLong(res.getColumnIndex("created_date")));
				item.setHistoryType(res.getInt(res.getColumnIndex("history_type")));
				array_list.add(item);
				res.moveToNext();
			}
			res.close();
		}
		return array_list;
	}

	/**
	 * Unpaged search over one history type, newest first; unlike the paged searches, it also fills
	 * pronunciation and image.
	 */
	public ArrayList<HistoryItem> searchHistory(String like, int historyType)
	{
		ArrayList<HistoryItem> array_list = new ArrayList<HistoryItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		String userInput = DatabaseUtils.sqlEscapeString("%" + like + "%");
		String query = "SELECT * FROM history WHERE input_text LIKE "+userInput+" AND history_type = "+historyType+" ORDER BY created_date DESC ";
		Cursor res = db.rawQuery(query, null );
		if (res != null){
			res.moveToFirst();
			while (res.isAfterLast() == false) {
				HistoryItem item = new HistoryItem();
				item.setId(res.getInt(res.getColumnIndex("id")));
				item.setInputText(res.getString(res.getColumnIndex("input_text")));
				item.setTranslateText(res.getString(res.getColumnIndex("translate_text")));
				item.setFromLanguage(res.getString(res.getColumnIndex("from_language")));
				item.setToLanguage(res.getString(res.getColumnIndex("to_language")));
				item.setCreatedDate(res.getLong(res.getColumnIndex("created_date")));
				item.setHistoryType(res.getInt(res.getColumnIndex("history_type")));
				item.setPronunciation(res.getString(res.getColumnIndex("pronunciation")));
				item.setImage(res.getBlob(res.getColumnIndex("image")));
				array_list.add(item);
				res.moveToNext();
			}
			res.close();
		}
		return array_list;
	}

    /**
     * Runs when the database file is first created. No foreign key links word.lesson_id to
     * lesson.id, so deleteLesson removes a lesson's words itself.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(
                "CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT, input_text text, translate_text text, history_type integer, from_language text, to_language text, image BLOB, pronunciation text, created_date text)"
        );
		db.execSQL(
				"CREATE TABLE lesson(id INTEGER PRIMARY KEY AUTOINCREMENT, name text)"
		);
		db.execSQL(
				"CREATE TABLE word(id INTEGER PRIMARY KEY AUTOINCREMENT, input_text text, translate_text text, from_language text, to_language text, image BLOB, pronunciation text, lesson_id integer, memorized integer, created_date text)"
		);
    }



    /**
     * Any version change discards all history, lessons and words and rebuilds empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS history");
		db.execSQL("DROP TABLE IF EXISTS lesson");
		db.execSQL("DROP TABLE IF EXISTS word");
		onCreate(db);
    }

	/**
	 * Lists a lesson's words whose input_text contains like and whose memorized value equals
	 * memorized exactly, newest first.
	 */
	public ArrayList<WordItem> searchMemorizedWords(String like, int lessonId, int memorized) {
		ArrayList<WordItem> array_list = new ArrayList<WordItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		String userInput = DatabaseUtils.sqlEscapeString("%" + like + "%");
		String query = "SELECT * FROM word WHERE input_text LIKE "+userInput+" AND memorized = "+memorized+" AND lesson_id = "+lessonId+" ORDER BY created_date DESC ";
		Cursor res = db.rawQuery(query, null );
		if (res != null){
			res.moveToFirst();
			while (res.isAfterLast() == false) {
				WordItem item = new WordItem();
				item.setId(res.getInt(res.getColumnIndex("id")));
				item.setInputText(res.getString(res.getColumnIndex("input_text")));
				item.setTranslateText(res.getString(res.getColumnIndex("translate_text")));
				item.setFromLanguage(res.getString(res.getColumnIndex("from_language")));
				item.setToLanguage(res.getString(res.getColumnIndex("to_language")));
				item.setCreatedDate(res.getLong(res.getColumnIndex("created_date")));
				item.setLessonId(res.getInt(res.getColumnIndex("lesson_id")));
				item.setImage(res.getBlob(res.getColumnIndex("image")));
				item.setPronunciation(res.getString(res.getColumnIndex("pronunciation")));
				array_list.add(item);
				res.moveToNext();
			}
			res.close();
		}
		return array_list;
	}

	/**
	 * Same listing as searchMemorizedWords, without the memorized filter.
	 */
	public ArrayList<WordItem> searchWordsInLesson(String like, int lessonId) {
		ArrayList<WordItem> array_list = new ArrayList<WordItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		String userInput = DatabaseUtils.sqlEscapeString("%" + like + "%");
		String query = "SELECT * FROM word WHERE input_text LIKE "+userInput+" AND lesson_id = "+lessonId+" ORDER BY created_date DESC ";
		Cursor res = db.rawQuery(query, null );
		if (res != null){
			res.moveToFirst();
			while (res.isAfterLast() == false) {
				WordItem item = new WordItem();
				item.setId(res.getInt(res.getColumnIndex("id")));
				item.setInputText(res.getString(res.getColumnIndex("input_text")));
				item.setTranslateText(res.getString(res.getColumnIndex("translate_text")));
				item.setFromLanguage(res.getString(res.getColumnIndex("from_language")));
				item.setToLanguage(res.getString(res.getColumnIndex("to_language")));
				item.setCreatedDate(res.getLong(res.getColumnIndex("created_date")));
				item.setLessonId(res.getInt(res.getColumnIndex("lesson_id")));
				item.setImage(res.getBlob(res.getColumnIndex("image")));
				item.setPronunciation(res.getString(res.getColumnIndex("pronunciation")));
				array_list.add(item);
				res.moveToNext();
			}
			res.close();
		}
		return array_list;
	}

	/**
	 * Returns the lesson with this id, or null when there is none.
	 */
	public Lesson findLessonById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM lesson WHERE id = "+id;
        Cursor res = db.rawQuery(query, null);
        if (res.moveToFirst()) {
            Lesson item = new Lesson();
            item.setId(res.getInt(res.getColumnIndex("id")));
            item.setName(res.getString(res.getColumnIndex("name")));
            res.close();
            return item;
        }
        res.close();
		return null;
	}
	/**
	 * Returns the highest lesson id. A max() query returns one row even on an empty table, so the
	 * fallback of 1 is reached only when the cursor has no row at all.
	 */
	public int getMaxLessonId() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT max(id) as MAX_LESSON_ID FROM lesson";
		Cursor res = db.rawQuery(query, null);
		if (res != null && res.moveToFirst()) {
			int maxId = res.getInt(res.getColumnIndex("MAX_LESSON_ID"));
			res.close();
			return maxId;
		}
		return 1;
	}
	/**
	 * The new id is the highest existing id plus one, so lessons 1 and 4 give 5. It is written
	 * explicitly instead of being left to AUTOINCREMENT, and the same value goes into the returned
	 * Lesson.
	 */
	public Lesson createLesson(String lessonName) {
        int id = this.getMaxLessonId() + 1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", lessonName);
        values.put("id", id);
		db.insert("lesson", null, values);
		Lesson lesson = new Lesson();
		lesson.setName(lessonName);
        lesson.setId(id);
        return lesson;
	}

    /**
     * Returns all lessons in ascending id order, or an empty list when none exist.
     */
    public ArrayList<Lesson> getAllLessons()
    {
        ArrayList<Lesson> array_list = new ArrayList<Lesson>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from lesson order by id asc", null );
        if (res != null){
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                Lesson item = new Lesson();
                item.setId(res.getInt(res.getColumnIndex("id")));
                item.setName(res.getString(res.getColumnIndex("name")));
                array_list.add(item);
                res.moveToNext();
            }
            res.close();
        }
        return array_list;
    }
    /**
     * Treats input_text, from_language and history_type together as the key. A match is
     * overwritten, including created_date, which moves it to the top of newest-first lists;
     * otherwise a row is inserted. The same phrase can therefore exist once as recent and once as
     * favorite. The method returns true on both paths.
     */
    public boolean saveHistory(String input, String translate, String pronun, String fromLanguage, String toLanguage, long createdDate, int historyType) {
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteDatabase writeDb = this.getWritableDatabase();
        int id = 0;
        // When several rows share the key, only the first one returned is updated.
        Cursor res =  db.rawQuery("SELECT * FROM history WHERE input_text = "+DatabaseUtils.sqlEscapeString(input) + " AND from_language = "+DatabaseUtils.sqlEscapeString(fromLanguage)+" AND history_type = "+historyType, null);
        if (res.moveToFirst()) {
            id = res.getInt(res.getColumnIndex("id"));
            res.close();
            ContentValues values = new ContentValues();
            values.put("input_text", input);
            values.put("translate_text", translate);
            values.put("from_language", fromLanguage);
            values.put("to_language", toLanguage);
            values.put("created_date", createdDate);
            values.put("history_type", historyType);
            // pronun must be non-null because contentEquals is called on it. An empty value leaves
            // the stored pronunciation unchanged on update and null on insert.
            if (!"".contentEquals(pronun)) {
                values.put("pronunciation", pronun);
            }
            writeDb.update("history", values, "id = ?", new String[] {Integer.toString(id) });
            return true;
        }
        res.close();

        ContentValues values = new ContentValues();
        values.put("input_text", input);
        values.put("translate_text", translate);
        values.put("from_language", fromLanguage);
        values.put("to_language", toLanguage);
        values.put("created_date", createdDate);
        values.put("history_type", historyType);
        if (!"".contentEquals(pronun)) {
            values.put("pronunciation", pronun);
        }
        writeDb.insert("history", null, values);
        return true;

    }

	/**
	 * Upsert keyed on input_text and lesson_id. An update leaves memorized and image as they were,
	 * while a new word starts with memorized 0. Unlike saveHistory, pronunciation is written even
	 * when it is empty or null.
	 */
	public boolean saveWord(int lessonId, String input, String translate, String fromLanguage, String toLanguage, long createdDate, String pronunciation) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteDatabase writeDb = this.getWritableDatabase();
		int id = 0;
		Cursor res =  db.rawQuery("SELECT * FROM word WHERE input_text = "+DatabaseUtils.sqlEscapeString(input) + " AND lesson_id = "+lessonId, null);
		if (res.moveToFirst()) {
			id = res.getInt(res.getColumnIndex("id"));
			res.close();
			ContentValues values = new ContentValues();
			values.put("input_text", input);
			values.put("translate_text", translate);
			values.put("from_language", fromLanguage);
			values.put("to_language", toLanguage);
			values.put("pronunciation", pronunciation);
			values.put("created_date", createdDate);
			values.put("lesson_id", lessonId);
			writeDb.update("word", values, "id = ?", new String[] {Integer.toString(id) });
			return true;
		}
		res.close();

		ContentValues values = new ContentValues();
		values.put("input_text", input);
		values.put("translate_text", translate);
		values.put("from_language", fromLanguage);
		values.put("to_language", toLanguage);
		values.put("pronunciation", pronunciation);
		values.put("created_date", createdDate);
		values.put("lesson_id", lessonId);
		values.put("memorized", 0);
		writeDb.insert("word", null, values);
		return true;
	}

	/**
	 * The order matters: saveWord must create or update the word row before the UPDATE can find
	 * it, and the history row is deleted only after the copy. If item came from a paged search,
	 * its pronunciation is null, so saveWord writes NULL and the COALESCE step restores the value
	 * from history.
	 */
	public boolean moveHistoryToWords(HistoryItem item, Lesson lesson) {
        SQLiteDatabase writeDb = this.getWritableDatabase();
        this.saveWord(lesson.getId(), item.getInputText(), item.getTranslateText(), item.getFromLanguage(), item.getToLanguage(), new Date().getTime(), item.getPronunciation());
        // the listed item carries neither image nor pronunciation, so they are copied from the history row itself
        writeDb.execSQL("UPDATE word SET image = COALESCE((SELECT image FROM history WHERE id = ?), image), pronunciation = COALESCE((SELECT pronunciation FROM history WHERE id = ?), pronunciation) WHERE input_text = ? AND lesson_id = ?",
                new Object[] { item.getId(), item.getId(), item.getInputText(), lesson.getId() });
        writeDb.delete("history", "id = ?", new String[] { Integer.toString(item.getId()) });
        return true;

    }

    /**
     * Always inserts, without saveHistory's duplicate check, and returns an item carrying the new
     * row id; insert returns -1 on failure, and that value then becomes the item's id.
     */
    public HistoryItem insertHistory(String input, String translate, String fromLanguage, String toLanguage, long createdDate, int historyType) {
        SQLiteDatabase writeDb = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("input_text", input);
        values.put("translate_text", translate);
        values.put("from_language", fromLanguage);
        values.put("to_language", toLanguage);
        values.put("created_date", createdDate);
        values.put("history_type", historyType);
        int id =(int) writeDb.insert("history", null, values);
        HistoryItem item = new HistoryItem();
        item.setCreatedDate(createdDate);
        item.setInputText(input);
        item.setTranslateText(translate);
        item.setFromLanguage(fromLanguage);
        item.setToLanguage(toLanguage);
        item.setHistoryType(historyType);
        item.setId(id);
        return item;
    }

    /**
     * Replaces one history row's image blob and returns true whether or not a row matched.
     */
    public boolean updateHistoryImage(Integer id, byte[] array) {
        SQLiteDatabase writeDb = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("image", array);
        writeDb.update("history", values, "id = ?", new String[] { Integer.toString(id) });
        return true;
    }

	/**
	 * Replaces one word row's image blob and returns true whether or not a row matched.
	 */
	public boolean updateWordImage(Integer id, byte[] array) {
		SQLiteDatabase writeDb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("image", array);
		writeDb.update("word", values, "id = ?", new String[] { Integer.toString(id) });
		return true;
	}

}

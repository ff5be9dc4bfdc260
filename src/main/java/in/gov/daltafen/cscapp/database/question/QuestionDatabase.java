/*
 * Keeps questions in one SQLite table in question.db, each row holding a Question's fields as text
 * plus an integer row number, sno. add inserts rows and getAll returns every row.
 * getQuestionByType, getQuestionsByType and updateByType pick rows by their qtype value, passed as
 * a bound parameter rather than spliced into the SQL. getAll reads by column position, while the
 * type queries name their columns in the same order, so both depend on the layout built in
 * onCreate. Nothing is encrypted here, and a version change drops the table with its rows.
 */
package in.gov.daltafen.cscapp.database.question;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class QuestionDatabase extends SQLiteOpenHelper {

    public QuestionDatabase(Context context) {
        // Schema version 1; raising it runs onUpgrade, which discards stored questions.
        super(context, "question.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String QUESTION = "question";
        String KEY_SNO = "sno";
        String KEY_SR_NO = "srno";
        String KEY_QID = "qid ";
        String KEY_Q_TYPE = "qtype ";
        String KEY_TITLE = "title";
        String KEY_QUESTION = "question";
        String KEY_ANSWER_FREQUENCY = "ans_frequency";
        String KEY_ANSWER_COUNT = "ans_count";
        String KEY_PRIORITY = "priority";
        String KEY_END_DATE = "end_date";
        String KEY_CREATION_DATE = "creation_date";
        String KEY_DISPLAY_DATE = "display_date";
        String KEY_POSTED_BY = "posted_by";
        String KEY_DESCRIPTION = "description";
        // sno, as INTEGER PRIMARY KEY, gets the row id when add omits it. The order of columns
        // here is the order every reader below uses for indexes 0 to 13.
        String CREATE_QUESTION_TABLE = "create table "+QUESTION+" (" + KEY_SNO + " INTEGER PRIMARY KEY ," +
                KEY_SR_NO + " TEXT," +
                KEY_QID + " TEXT," +
                KEY_Q_TYPE + " TEXT," +
                KEY_TITLE + " TEXT," +
                KEY_QUESTION + " TEXT," +
                KEY_ANSWER_FREQUENCY + " TEXT," +
                KEY_ANSWER_COUNT + " TEXT," +
                KEY_PRIORITY + " TEXT," +
                KEY_END_DATE + " TEXT," +
                KEY_CREATION_DATE + " TEXT," +
                KEY_DISPLAY_DATE + " TEXT," +
                KEY_POSTED_BY + " TEXT," +
                KEY_DESCRIPTION + " TEXT" + " )";
        db.execSQL(CREATE_QUESTION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: the old table and its data are dropped and onCreate builds an empty one.
        db.execSQL("DROP TABLE IF EXISTS question");
        onCreate(db);
    }

    public void deleteAll() {
        String DELETE_QUESTION = "DELETE FROM question";
        // A readable database is requested, but for a writable file the helper returns the same
        // connection, so the DELETE runs on it.
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(DELETE_QUESTION);
        // Closing makes the next method on this helper reopen the database.
        db.close();
    }

    public List<Question> getAll() {
        List<Question> questions = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String QUESTION = "question";
        String selectQuery = "SELECT  * FROM " + QUESTION;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // On an empty table moveToFirst returns false, and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Question question = new Question();
                // sno is stored as an integer and read back as text, then parsed into an int.
                question.setSno(Integer.parseInt(cursor.getString(0)));
                question.setSrNo(cursor.getString(1));
                question.setQId(cursor.getString(2));
                question.setQType(cursor.getString(3));
                question.setTitle(cursor.getString(4));
                question.setQuestion(cursor.getString(5));
                question.setAnsFrequency(cursor.getString(6));
                question.setAnsCount(cursor.getString(7));
                question.setPriority(cursor.getString(8));
                question.setEndDate(cursor.getString(9));
                question.setCreationDate(cursor.getString(10));
                question.setDisplayDate(cursor.getString(11));
                question.setPostedBy(cursor.getString(12));
                // Index 13 is the last column, description.
                question.setDescription(cursor.getString(13));
                questions.add(question);
            } while (cursor.moveToNext());
        }
        // The cursor is closed but the database connection stays open.
        cursor.close();
        return questions;
    }

    public void add(Question question) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Each key matches a column name from onCreate, including the ones written with a trailing
        // space, and sno is left for SQLite to assign.
        values.put("srno", question.getSrNo());
        values.put("qid ", question.getQId());
        values.put("qtype ", question.getQType());
        values.put("title", question.getTitle());
        values.put("question", question.getQuestion());
        values.put("ans_frequency", question.getAnsFrequency());
        values.put("ans_count", question.getAnsCount());
        values.put("priority", question.getPriority());
        values.put("end_date", question.getEndDate());
        values.put("creation_date", question.getCreationDate());
        values.put("display_date", question.getDisplayDate());
        values.put("posted_by", question.getPostedBy());
        values.put("description", question.getDescription());
        // The row id that insert returns, or -1 on failure, is dropped.
        db.insert("question", null, values);
        db.close();
    }

    /**
     * Returns the first row whose qtype equals questionType, or null when none does. With several
     * matches, which one comes first is not fixed, because the query has no ORDER BY.
     */
    public Question getQuestionByType(String questionType) {
        SQLiteDatabase db = this.getReadableDatabase();
        String QUESTION = "question";
        // The column list repeats the order in onCreate, so the constructor below receives values
        // in that order from index 0 to 13.
        Cursor cursor = db.query(QUESTION, new String[]{"sno", "srno", "qid ", "qtype ", "title", "question",
                        "ans_frequency", "ans_count", "priority", "end_date", "creation_date", "display_date", "posted_by",
                        "description"}, "qtype =?", new String[]{String.valueOf(questionType)}, null, null, null,
                null);
        // moveToNext on a fresh cursor lands on the first row, the same as moveToFirst would.
        if (cursor != null && cursor.moveToNext()) {
            // The fourteen-argument constructor takes sno first, then the text fields in column
            // order.
            Question question = new Question(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8), cursor.getString(9),
                    cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13));
            // The cursor is closed on both paths before returning.
            cursor.close();
            return question;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns every row whose qtype equals questionType, or an empty list when none matches.
     * String.valueOf turns a null argument into the text "null", so a null questionType matches
     * only rows holding that text.
     */
    public List<Question> getQuestionsByType(String questionType) {
        SQLiteDatabase db = this.getReadableDatabase();
        String QUESTION = "question";
        Cursor cursor = db.query(QUESTION, new String[]{"sno", "srno", "qid ", "qtype ", "title", "question",
                        "ans_frequency", "ans_count", "priority", "end_date", "creation_date", "display_date", "posted_by",
                        "description"}, "qtype =?", new String[]{String.valueOf(questionType)}, null, null, null,
                null);

        List<Question> questions = new ArrayList<>();
        // The list stays empty when moveToFirst finds no row.
        if (cursor != null && cursor.moveToFirst()){
            do {
                Question question = new Question(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8), cursor.getString(9),
                        cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13));
                questions.add(question);
            } while (cursor.moveToNext());
        }
        // The connection is left open, and only the cursor is released.
        cursor.close();
        return questions;
    }

    /**
     * Overwrites every row whose qtype equals questionType. This includes its qtype, if the new
     * Question carries a different one. When no row matches, nothing changes and no row is
     * inserted.
     */
    public void updateByType(Question question, String questionType) {
        // Every field of the incoming Question is written, so a null getter value overwrites the
        // stored value with NULL.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("srno", question.getSrNo());
        values.put("qid ", question.getQId());
        values.put("qtype ", question.getQType());
        values.put("title", question.getTitle());
        values.put("question", question.getQuestion());
        values.put("ans_frequency", question.getAnsFrequency());
        values.put("ans_count", question.getAnsCount());
        values.put("priority", question.getPriority());
        values.put("end_date", question.getEndDate());
        values.put("creation_date", question.getCreationDate());
        values.put("display_date", question.getDisplayDate());
        values.put("posted_by", question.getPostedBy());
        values.put("description", question.getDescription());
        // update returns how many rows changed, but that count is not passed on, so callers cannot
        // tell whether any row matched. The connection is not closed here.
        db.update("question", values, "qtype  = ? ", new String[]{String.valueOf(questionType)});
    }
}

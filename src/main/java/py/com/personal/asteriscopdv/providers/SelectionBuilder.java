/*
 * Accumulates a table name and a chain of WHERE clauses with their positional arguments, then runs
 * a query, update or delete with them on a given SQLiteDatabase. Every call mutates the same
 * builder, so reusing one instance for a second statement keeps the earlier clauses and arguments.
 */
package py.com.personal.asteriscopdv.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectionBuilder {

    /**
     * Must be set through table before query, update or delete is called.
     */
    private String mTable;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Clauses are joined with AND, each in parentheses so an OR inside one cannot widen the
     * others: where("a = ?", "1") then where("b = ? OR c = ?", "2", "3") gives (a = ?) AND (b = ?
     * OR c = ?) with arguments 1, 2, 3.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        // A null or empty clause is skipped together with any arguments passed with it.
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            // Arguments are appended in call order, which must match the order of the ?
            // placeholders across all clauses.
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    private String getSelection() {
        return mSelection.toString();
    }

    private String[] getSelectionArgs() {
        // With no arguments this is an empty array rather than null.
        return mSelectionArgs.toArray(new String[0]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }
}

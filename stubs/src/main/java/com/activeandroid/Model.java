// Stand-in for ActiveAndroid's Model (not served by any registry): a row of the subclass's @Table,
// saved (insert or update) and deleted in SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(long id) {
        mId = id;
    }

    public final Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(table);
        ContentValues values = table.toValues(this);
        // If an update matches no row, this falls back to an insert that keeps the id;
        // ActiveAndroid's save only updates when an id is set.
        if (mId == null || db.update(table.getName(), values, TableInfo.ID + " = ?",
                new String[]{String.valueOf(mId)}) == 0) {
            if (mId != null) {
                values.put(TableInfo.ID, mId);
            }
            mId = db.insert(table.getName(), null, values);
        }
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo table = TableInfo.of(getClass());
        ActiveAndroid.getDatabase(table).delete(table.getName(), TableInfo.ID + " = ?",
                new String[]{String.valueOf(mId)});
        mId = null;
    }
}

// Stand-in for ActiveAndroid's query.From (not served by any registry): where/orderBy, then the rows
// as models; the where arguments are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final TableInfo table;
    private String where;
    private final List<String> arguments = new ArrayList<String>();
    private String orderBy;

    From(Class<? extends Model> type) {
        table = TableInfo.of(type);
    }

    public From where(String clause, Object... args) {
        where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        for (Object arg : args) {
            if (arg instanceof Boolean) {
                arguments.add((Boolean) arg ? "1" : "0");
            } else {
                arguments.add(String.valueOf(arg));
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return query(null);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T extends Model> List<T> query(String limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.getName());
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        List<T> rows = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase(table).rawQuery(sql.toString(),
                arguments.toArray(new String[arguments.size()]));
        try {
            while (cursor.moveToNext()) {
                T row = table.fromCursor(cursor);
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}

// Stand-in for ActiveAndroid's query.From (ORM library, not served here): the FROM, WHERE, GROUP BY
// and ORDER BY parts of a Select or Delete, run with their values as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteCursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final Object query;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String groupBy;
    private String orderBy;

    From(Class<? extends Model> type, Object query) {
        this.type = type;
        this.query = query;
    }

    public From where(String clause, Object... args) {
        if (where.length() > 0) where.append(" AND ");
        where.append(clause);
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    /**
     * ActiveAndroid's From also has limit, offset, join and having; here a query is built only
     * from where, groupBy and orderBy.
     */
    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** The rows of a Select; a Delete is run and gives null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        TableInfo table = TableInfo.get(type);
        if (query instanceof Delete) {
            ActiveAndroid.getDatabase(table).execSQL("DELETE FROM " + table.getTableName() + whereSql(), toSqlArgs(args));
            return null;
        }
        List<T> rows = new ArrayList<>();
        Cursor cursor = rawQuery(table, selectSql(table));
        try {
            while (cursor.moveToNext()) rows.add((T) Model.fromCursor(type, cursor));
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** The first row of the Select, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        TableInfo table = TableInfo.get(type);
        Cursor cursor = rawQuery(table, selectSql(table) + " LIMIT 1");
        try {
            return cursor.moveToFirst() ? (T) Model.fromCursor(type, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public int count() {
        TableInfo table = TableInfo.get(type);
        Cursor cursor = rawQuery(table, "SELECT COUNT(*) FROM " + table.getTableName() + whereSql());
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean exists() {
        TableInfo table = TableInfo.get(type);
        Cursor cursor = rawQuery(table, "SELECT EXISTS(SELECT 1 FROM " + table.getTableName() + whereSql() + ")");
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    private String selectSql(TableInfo table) {
        return "SELECT " + (((Select) query).distinct ? "DISTINCT " : "") + "* FROM " + table.getTableName() + whereSql()
                + (groupBy != null ? " GROUP BY " + groupBy : "") + (orderBy != null ? " ORDER BY " + orderBy : "");
    }

    private String whereSql() {
        return where.length() > 0 ? " WHERE " + where : "";
    }

    /** Runs the query with each value bound by its type (null, whole number, real number, bytes, text). */
    private Cursor rawQuery(TableInfo table, String sql) {
        // ActiveAndroid hands every argument to rawQuery as a string, but here each value is bound
        // by its Java type through the cursor factory.
        final Object[] values = toSqlArgs(args);
        return ActiveAndroid.getDatabase(table).rawQueryWithFactory((db, driver, editTable, program) -> {
            bind(program, values);
            return new SQLiteCursor(driver, editTable, program);
        }, sql, null, null);
    }

    private static void bind(SQLiteProgram program, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v == null) program.bindNull(i + 1);
            else if (v instanceof Long) program.bindLong(i + 1, (Long) v);
            else if (v instanceof Double) program.bindDouble(i + 1, (Double) v);
            else if (v instanceof byte[]) program.bindBlob(i + 1, (byte[]) v);
            else program.bindString(i + 1, v.toString());
        }
    }

    /** Values as SQLite takes them: booleans as 1/0, models as their id, enums by name. */
    static Object[] toSqlArgs(List<Object> args) {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            Object v = args.get(i);
            if (v instanceof Boolean) v = (Boolean) v ? 1L : 0L;
            else if (v instanceof Model) v = ((Model) v).getId();
            else if (v instanceof Enum) v = ((Enum<?>) v).name();
            else if (v instanceof Float || v instanceof Double) v = ((Number) v).doubleValue();
            else if (v instanceof Number) v = ((Number) v).longValue();
            else if (v != null && !(v instanceof byte[])) v = v.toString();
            values[i] = v;
        }
        return values;
    }
}

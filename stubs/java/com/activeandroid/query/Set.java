// Stand-in for ActiveAndroid's query.Set (ORM library, not served here): the SET and WHERE parts of
// an UPDATE, run with their values as parameters.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {
    private final Update update;
    private final String set;
    private final List<Object> args = new ArrayList<>();
    private String where;

    Set(Update update, String set, Object... args) {
        this.update = update;
        this.set = set;
        this.args.addAll(Arrays.asList(args));
    }

    public Set where(String where, Object... args) {
        this.where = where;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        TableInfo table = TableInfo.get(update.table);
        String sql = "UPDATE " + table.getTableName() + " SET " + set + (where != null ? " WHERE " + where : "");
        ActiveAndroid.getDatabase(table).execSQL(sql, From.toSqlArgs(args));
    }
}

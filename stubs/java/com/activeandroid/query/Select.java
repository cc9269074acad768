// Stand-in for ActiveAndroid's query.Select (ORM library, not served here): SELECT [DISTINCT] * FROM ...
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    boolean distinct;

    /**
     * ActiveAndroid's Select also takes column names, but this one always selects every column.
     */
    public Select() {
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }
}

// Stand-in for ActiveAndroid's query.Delete (ORM library, not served here): DELETE FROM ...
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }
}

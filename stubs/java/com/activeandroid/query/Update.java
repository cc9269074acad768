// Stand-in for ActiveAndroid's query.Update (ORM library, not served here): UPDATE table SET ...
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    final Class<? extends Model> table;

    public Update(Class<? extends Model> table) {
        this.table = table;
    }

    public Set set(String set, Object... args) {
        return new Set(this, set, args);
    }
}

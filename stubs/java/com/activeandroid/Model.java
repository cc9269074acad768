// Stand-in for ActiveAndroid's Model (ORM library, not served here): a row of the table named by
// the subclass's @Table; save() inserts or updates and returns the row id, delete() removes it.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;

public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /** Inserts a row for a model without id, else updates its row; -1 when the insert fails (e.g. a UNIQUE column). */
    public final Long save() {
        TableInfo table = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(table);
        if (mId == null) {
            mId = db.insert(table.getTableName(), null, table.toValues(this));
        } else {
            db.update(table.getTableName(), table.toValues(this), table.getIdName() + " = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        TableInfo table = TableInfo.get(getClass());
        ActiveAndroid.getDatabase(table).delete(table.getTableName(), table.getIdName() + " = ?", new String[]{String.valueOf(mId)});
    }

    /** A model of this type filled from the cursor's current row. */
    public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            TableInfo table = TableInfo.get(type);
            table.load(model, cursor);
            ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow(table.getIdName()));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

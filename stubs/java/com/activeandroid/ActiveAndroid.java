// Stand-in for ActiveAndroid (ORM library, not served here): a small working replacement over
// android.database.sqlite. One database file, "Application.db"; a model's table (from its @Table
// and @Column annotations) is created when the model class is first used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> createdTables = new HashSet<>();

    private ActiveAndroid() {
    }

    /** Opens the database of this application; a second call for the same application does nothing. */
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app == context) return;
        dispose();
        context = app;
        // The name and version are fixed here, and onCreate and onUpgrade do nothing, whereas
        // ActiveAndroid reads them from the manifest's AA_DB_NAME and AA_DB_VERSION meta-data and
        // runs its migration scripts on upgrade.
        helper = new SQLiteOpenHelper(app, "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (helper != null) helper.close();
        helper = null;
        context = null;
        createdTables.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) throw new IllegalStateException("ActiveAndroid is not initialized");
        return helper.getWritableDatabase();
    }

    /** The database, with the model's table and indexes created if this is its first use. */
    public static synchronized SQLiteDatabase getDatabase(TableInfo table) {
        SQLiteDatabase db = getDatabase();
        if (!createdTables.contains(table.getType())) {
            for (String sql : table.getCreateSql()) db.execSQL(sql);
            // Created inside a transaction, the table may still be rolled back: check again next time.
            if (!db.inTransaction()) createdTables.add(table.getType());
        }
        return db;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}

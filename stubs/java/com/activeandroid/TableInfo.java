// Stand-in part of ActiveAndroid (ORM library, not served here): a model class's table and columns,
// read from its @Table and @Column annotations.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> tables = new HashMap<>();

    private final Class<? extends Model> type;
    private final String name;
    private final String idName;
    private final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        if (table == null) throw new IllegalArgumentException(type + " has no @Table");
        name = table.name();
        idName = table.id();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public static synchronized TableInfo get(Class<? extends Model> type) {
        TableInfo info = tables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            tables.put(type, info);
        }
        return info;
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public String getTableName() {
        return name;
    }

    public String getIdName() {
        return idName;
    }

    private static String columnName(Field field) {
        String column = field.getAnnotation(Column.class).name();
        return column.isEmpty() ? field.getName() : column;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        // A field typed as a Model, Date or Calendar gets a TEXT column here, while ActiveAndroid
        // stores these as INTEGER: a Model as the other row's id, and dates through its built-in
        // type serializers.
        if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class) return "INTEGER";
        return "TEXT";
    }

    List<String> getCreateSql() {
        List<String> sql = new ArrayList<>();
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (" + idName + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            create.append(", ").append(columnName(field)).append(' ').append(sqlType(field.getType()));
            if (column.unique()) create.append(" UNIQUE");
            if (column.index()) {
                sql.add("CREATE INDEX IF NOT EXISTS index_" + name + "_" + columnName(field) + " ON " + name + " (" + columnName(field) + ")");
            }
        }
        sql.add(0, create.append(')').toString());
        return sql;
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                String column = columnName(field);
                Object value = field.get(model);
                // A Model, Date or Calendar value falls through to toString() here, whereas
                // ActiveAndroid writes the related row's id or the serialized number.
                if (value == null) values.putNull(column);
                else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
                else if (value instanceof Integer || value instanceof Short || value instanceof Byte) values.put(column, ((Number) value).intValue());
                else if (value instanceof Long) values.put(column, (Long) value);
                else if (value instanceof Float || value instanceof Double) values.put(column, ((Number) value).doubleValue());
                else if (value instanceof byte[]) values.put(column, (byte[]) value);
                else if (value instanceof Enum) values.put(column, ((Enum<?>) value).name());
                else values.put(column, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void load(Model model, Cursor cursor) {
        try {
            for (Field field : fields) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0) continue;
                Class<?> t = field.getType();
                Object value;
                // A Model, Date or Calendar field ends in the last branch and gets the column's
                // text, which field.set rejects with IllegalArgumentException; ActiveAndroid loads
                // a Model field by its stored id and deserializes dates.
                if (cursor.isNull(index)) value = t.isPrimitive() ? field.get(model) : null;
                else if (t == int.class || t == Integer.class) value = cursor.getInt(index);
                else if (t == long.class || t == Long.class) value = cursor.getLong(index);
                else if (t == short.class || t == Short.class) value = cursor.getShort(index);
                else if (t == byte.class || t == Byte.class) value = (byte) cursor.getInt(index);
                else if (t == boolean.class || t == Boolean.class) value = cursor.getInt(index) != 0;
                else if (t == double.class || t == Double.class) value = cursor.getDouble(index);
                else if (t == float.class || t == Float.class) value = cursor.getFloat(index);
                else if (t == byte[].class) value = cursor.getBlob(index);
                else if (t.isEnum()) value = Enum.valueOf((Class<Enum>) t, cursor.getString(index));
                else value = cursor.getString(index);
                field.set(model, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

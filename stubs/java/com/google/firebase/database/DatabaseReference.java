// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase:firebase-database); this is a
// stand-in, not the library. Writes go to the process's in-memory tree at once; their Tasks and completion
// listeners complete on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> out = new ArrayList<>(path);
        out.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, out);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, new ArrayList<>(path.subList(0, path.size() - 1)));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(db, new ArrayList<>());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child with a new key that sorts after the keys pushed before it (time, then random characters). */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            key.insert(0, PUSH_CHARS.charAt((int) (now % 64)));
            now /= 64;
        }
        // The random part is drawn afresh for every key, so two pushes in the same millisecond may
        // sort out of push order. Firebase instead adds one to the previous key's random part to
        // keep them in order.
        for (int i = 0; i < 12; i++) key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        return child(key.toString());
    }

    public Task<Void> setValue(Object value) {
        return setValue(value, null);
    }

    public Task<Void> setValue(Object value, CompletionListener listener) {
        db.write(Collections.singletonList(path), Collections.singletonList(toTree(value)));
        return completed(listener);
    }

    public Task<Void> removeValue() {
        return setValue(null, null);
    }

    public Task<Void> removeValue(CompletionListener listener) {
        return setValue(null, listener);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return updateChildren(update, null);
    }

    /** Each key is a path under this location; all of them are written as one change. */
    public Task<Void> updateChildren(Map<String, Object> update, CompletionListener listener) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.add(child(e.getKey()).path);
            values.add(toTree(e.getValue()));
        }
        // Overlapping keys such as "a" and "a/b" are simply written in map order, whereas Firebase
        // refuses such an update with a DatabaseException.
        db.write(paths, values);
        return completed(listener);
    }

    private Task<Void> completed(CompletionListener listener) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // The task is already complete when it is returned; Firebase completes it only once the
        // server has accepted the write.
        source.setResult(null);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
        }
        return source.getTask();
    }

    @Override
    public String toString() {
        return "https://stand-in.firebaseio.local/" + String.join("/", path);
    }

    /** A Java value as the tree keeps it: maps, String, Long, Double, Boolean; null for nothing. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Enums are kept by toString() and Characters are accepted here, while Firebase stores an
        // enum's name() and refuses Characters.
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // Uses this device's clock, whereas Firebase fills in the server's time.
            if (ServerValue.TIMESTAMP.equals(map)) return System.currentTimeMillis();
            TreeMap<String, Object> out = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = toTree(e.getValue());
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : out;
        }
        // Arrays are accepted here as if they were Lists, while Firebase refuses arrays and asks
        // for Lists.
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            if (value instanceof Collection) list.addAll((Collection<?>) value);
            else for (int i = 0; i < Array.getLength(value); i++) list.add(Array.get(value, i));
            TreeMap<String, Object> out = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
            for (int i = 0; i < list.size(); i++) {
                Object v = toTree(list.get(i));
                if (v != null) out.put(String.valueOf(i), v);
            }
            return out.isEmpty() ? null : out;
        }
        // A bean: its public getters and public fields, less those marked @Exclude.
        TreeMap<String, Object> out = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Method m : value.getClass().getMethods()) {
            String name = m.getName();
            int skip = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (skip == 0 || name.length() == skip || m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                    || m.getDeclaringClass() == Object.class || m.isAnnotationPresent(Exclude.class)) continue;
            try {
                Object v = toTree(m.invoke(value));
                if (v != null) out.put(Character.toLowerCase(name.charAt(skip)) + name.substring(skip + 1), v);
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + name, e);
            }
        }
        for (Field f : value.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Exclude.class)) continue;
            try {
                Object v = toTree(f.get(value));
                if (v != null) out.put(f.getName(), v);
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Could not serialize " + f.getName(), e);
            }
        }
        return out.isEmpty() ? null : out;
    }
}

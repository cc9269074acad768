// Stand-in for Firebase Realtime Database's FirebaseDatabase (com.google.firebase:firebase-database); this is a
// stand-in, not the library. One in-memory JSON-like tree per process (maps of String, Long, Double, Boolean);
// writes change it at once and the listeners whose data changed are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private boolean persistenceEnabled;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public void setPersistenceEnabled(boolean enabled) {
        // The flag is only stored: nothing is kept on disk, and there is no exception for a call
        // made after the database is in use, whereas Firebase throws a DatabaseException in that
        // case.
        persistenceEnabled = enabled;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    private static Integer asInt(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) out.add(part);
        }
        return out;
    }

    /** A deep copy of the value at path, or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    /** Writes every (path, tree value) pair as one change, then calls the listeners whose data changed. */
    synchronized void write(List<List<String>> paths, List<Object> values) {
        List<Registration> affected = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) {
            for (List<String> p : paths) {
                if (isPrefix(p, r.path) || isPrefix(r.path, p)) {
                    affected.add(r);
                    before.add(read(r.path));
                    break;
                }
            }
        }
        for (int i = 0; i < paths.size(); i++) put(paths.get(i), values.get(i));
        for (int i = 0; i < affected.size(); i++) {
            Registration r = affected.get(i);
            Object after = read(r.path);
            if (!Objects.equals(before.get(i), after)) r.changed(before.get(i), after);
        }
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            // A value that is not a map leaves the root empty, whereas Firebase keeps a plain
            // value at the root.
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        List<Map<String, Object>> chain = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            chain.add(node);
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
            // Firebase keeps no empty nodes: drop the parents the removal left empty.
            for (int i = chain.size() - 1; i >= 0 && node.isEmpty(); i--) {
                chain.get(i).remove(path.get(i));
                node = chain.get(i);
            }
        } else {
            node.put(last, value);
        }
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && prefix.equals(path.subList(0, prefix.size()));
    }

    synchronized void add(Registration registration) {
        registrations.add(registration);
        registration.changed(null, read(registration.path));
    }

    synchronized void remove(Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener) {
                registrations.get(i).active = false;
                registrations.remove(i);
            }
        }
    }

    /** A listener at a path; its calls are posted to the main thread, as Firebase delivers events there. */
    static class Registration {
        final FirebaseDatabase db;
        final List<String> path;
        final Object listener;
        final boolean single;
        volatile boolean active = true;

        Registration(FirebaseDatabase db, List<String> path, Object listener, boolean single) {
            this.db = db;
            this.path = path;
            this.listener = listener;
            this.single = single;
        }

        private static void post(Runnable event) {
            new Handler(Looper.getMainLooper()).post(event);
        }

        private DataSnapshot snapshot(List<String> at, Object value) {
            return new DataSnapshot(new DatabaseReference(db, at), value);
        }

        /**
         * onCancelled is never called by this stub, while Firebase calls it when a read is
         * refused, for example by security rules.
         */
        void changed(Object before, Object after) {
            if (listener instanceof ValueEventListener) {
                DataSnapshot snapshot = snapshot(path, after);
                if (single) db.registrations.remove(this);
                post(() -> {
                    if (active) ((ValueEventListener) listener).onDataChange(snapshot);
                    if (single) active = false;
                });
                return;
            }
            ChildEventListener l = (ChildEventListener) listener;
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new TreeMap<>();
            Map<?, ?> now = after instanceof Map ? (Map<?, ?>) after : new TreeMap<>();
            String previous = null;
            for (Map.Entry<?, ?> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    DataSnapshot s = snapshot(child(e.getKey()), e.getValue());
                    post(() -> { if (active) l.onChildRemoved(s); });
                }
            }
            // Added and changed children are reported mixed together in key order. Firebase sends
            // all removals first, then all additions, then all changes.
            for (Map.Entry<?, ?> e : now.entrySet()) {
                DataSnapshot s = snapshot(child(e.getKey()), e.getValue());
                String prev = previous;
                if (!old.containsKey(e.getKey())) {
                    post(() -> { if (active) l.onChildAdded(s, prev); });
                } else if (!Objects.equals(old.get(e.getKey()), e.getValue())) {
                    post(() -> { if (active) l.onChildChanged(s, prev); });
                }
                previous = (String) e.getKey();
            }
        }

        private List<String> child(Object key) {
            List<String> out = new ArrayList<>(path);
            out.addAll(Arrays.asList((String) key));
            return out;
        }
    }
}

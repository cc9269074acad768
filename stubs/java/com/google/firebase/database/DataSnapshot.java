// Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase:firebase-database); this is a
// stand-in, not the library. An unchanging copy of one location of the in-memory tree; getValue(Class) maps it
// onto a class through its setters or fields (or onto maps, lists and primitives).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : FirebaseDatabase.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return out;
    }

    /** String, Long, Double, Boolean, Map<String, Object> or List<Object>; null when nothing is here. */
    public Object getValue() {
        return convert(value, Object.class);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[
                Map.class.isAssignableFrom(raw) ? 1 : 0] : Object.class;
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            // Any map whose keys are all non-negative integers becomes a list padded with nulls
            // (keys 0 and 5 give six slots). The real SDK does this only when more than half the
            // slots up to the largest key are filled, so sparse keys stay a map there.
            if (raw == Object.class) raw = isList(map) ? List.class : Map.class;
            if (List.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    int index = Integer.parseInt((String) e.getKey());
                    while (list.size() < index) list.add(null);
                    list.add(convert(e.getValue(), item));
                }
                return list;
            }
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), convert(e.getValue(), item));
                return out;
            }
            return toBean(map, raw);
        }
        if (raw == Object.class || raw.isInstance(node)) return node;
        // Numbers and booleans become text here; the real mapper throws DatabaseException when a
        // non-String value is read into a String.
        if (raw == String.class) return String.valueOf(node);
        if (raw.isEnum()) return enumValue(raw, node);
        if (node instanceof Number) {
            Number n = (Number) node;
            // Out-of-range values wrap (3000000000 gives -1294967296), where the real mapper
            // throws for numbers outside the int range.
            if (raw == int.class || raw == Integer.class) return n.intValue();
            if (raw == long.class || raw == Long.class) return n.longValue();
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
            if (raw == short.class || raw == Short.class) return n.shortValue();
            if (raw == byte.class || raw == Byte.class) return n.byteValue();
        }
        if ((raw == boolean.class || raw == Boolean.class) && node instanceof Boolean) return node;
        throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + raw.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> raw, Object node) {
        // An unknown name throws IllegalArgumentException, where the real mapper throws
        // DatabaseException.
        return Enum.valueOf((Class<Enum>) raw, String.valueOf(node));
    }

    private static boolean isList(Map<?, ?> map) {
        for (Object key : map.keySet()) {
            try {
                if (Integer.parseInt((String) key) < 0) return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    private static Object toBean(Map<?, ?> map, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.", e);
        }
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = (String) e.getKey();
            try {
                Method setter = setter(type, key);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = field(type, key);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set " + key + " on " + type.getName(), ex);
            }
        }
        return bean;
    }

    private static Method setter(Class<?> type, String key) {
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method m : type.getMethods()) {
            if (m.getName().equalsIgnoreCase(name) && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Non-public fields are filled too, unlike the real mapper, which sets only public fields.
     */
    private static Field field(Class<?> type, String key) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getName().equals(key) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                        && !f.isAnnotationPresent(Exclude.class)) {
                    return f;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}

// Stand-in for Firebase Realtime Database (not served here): the stored JSON-like values and the bean mapping.
// Stored values are String, Boolean, Long, Double or maps of them (keys in the database's key order); a Date is
// stored as its milliseconds, a collection as a map keyed "0", "1", ...; empty maps and nulls are not stored.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    /** Keys that are whole numbers come first, in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asIndex(a), y = asIndex(b);
        if (x != null && y != null) return Long.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private Values() {
    }

    private static Long asIndex(String key) {
        // Keys of up to 18 digits count as numbers in this stub, while the database treats as
        // numeric only keys in 32-bit int range.
        return key.matches("-?(0|[1-9][0-9]{0,17})") ? Long.valueOf(key) : null;
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static Map<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> out = newMap();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out.isEmpty() ? null : out;
    }

    static Object child(Object value, String path) {
        for (String key : segments(path)) value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        return value;
    }

    /** Database order of child values: null, false, true, numbers, strings, then maps. */
    static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    /** A value or bean as it is stored. */
    static Object toPlain(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        // Stores a Character as a one-letter String here, where Firebase's mapping throws a
        // DatabaseException because characters are not supported.
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Date) return ((Date) v).getTime();
        Map<String, Object> out = newMap();
        if (v instanceof Map) {
            // Any key type is turned into a String here, where Firebase refuses maps whose keys
            // are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(out, String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) put(out, String.valueOf(i++), o);
        } else {
            try {
                for (Field f : v.getClass().getFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isAnnotationPresent(Exclude.class)) {
                        put(out, f.getName(), f.get(v));
                    }
                }
                for (Method m : v.getClass().getMethods()) {
                    String n = m.getName();
                    int p = n.startsWith("get") ? 3 : n.startsWith("is") && m.getReturnType() == boolean.class ? 2 : 0;
                    if (p == 0 || n.length() == p || m.getParameterCount() > 0 || Modifier.isStatic(m.getModifiers())
                            || m.getDeclaringClass() == Object.class || m.isAnnotationPresent(Exclude.class)) continue;
                    put(out, Character.toLowerCase(n.charAt(p)) + n.substring(p + 1), m.invoke(v));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + v.getClass().getName(), e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(Map<String, Object> out, String key, Object value) {
        Object plain = toPlain(value);
        if (plain != null) out.put(key, plain);
    }

    /** A stored value mapped to the given type (a bean through its public fields and setters). */
    static Object convert(Object v, Type type) {
        try {
            return convertOrThrow(v, type);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DatabaseException("Could not convert " + v + " to " + type, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convertOrThrow(Object v, Type type) throws ReflectiveOperationException {
        if (v == null) return null;
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (c == Object.class) return v;
        // Any stored value becomes a String through toString in this stub; Firebase throws when
        // the stored value is not a String.
        if (c == String.class) return v.toString();
        if (c == Boolean.class || c == boolean.class) return v;
        if (c == Long.class || c == long.class) return ((Number) v).longValue();
        // A Long beyond int range is cut down silently here, where Firebase throws on a value
        // outside 32-bit integer range.
        if (c == Integer.class || c == int.class) return ((Number) v).intValue();
        if (c == Double.class || c == double.class) return ((Number) v).doubleValue();
        if (c == Float.class || c == float.class) return ((Number) v).floatValue();
        if (c == Date.class) return new Date(((Number) v).longValue());
        if (c.isEnum()) return Enum.valueOf((Class<Enum>) c, (String) v);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        Type item = args.length > 0 ? args[args.length - 1] : Object.class;
        Map<String, Object> map = (Map<String, Object>) v;
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), convertOrThrow(e.getValue(), item));
            return out;
        }
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Object o : map.values()) out.add(convertOrThrow(o, item));
            return out;
        }
        Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        for (Map.Entry<String, Object> e : map.entrySet()) setProperty(bean, e.getKey(), e.getValue());
        return bean;
    }

    private static void setProperty(Object bean, String name, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1 && !m.isAnnotationPresent(Exclude.class)) {
                Object x = convertOrThrow(value, m.getGenericParameterTypes()[0]);
                if (x != null || !m.getParameterTypes()[0].isPrimitive()) m.invoke(bean, x);
                return;
            }
        }
        Field f;
        try {
            f = bean.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            return; // unknown keys are ignored
        }
        if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Exclude.class)) return;
        Object x = convertOrThrow(value, f.getGenericType());
        if (x != null || !f.getType().isPrimitive()) f.set(bean, x);
    }
}

// Stand-in for Cloud Firestore (not served here): object mapping like Firestore's (bean getters/setters, "isX" -> "x",
// public fields, @PropertyName, @DocumentId), stored value forms (whole numbers as Long) and value ordering.
package com.google.firebase.firestore;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Mapper {
    private Mapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        Object value = serialize(data);
        if (!(value instanceof Map)) throw new IllegalArgumentException("Invalid data: must be a Map or a custom object");
        return (Map<String, Object>) value;
    }

    /** The stored form: Long, Double, String, Boolean, Date, List, Map (and FieldValue sentinels). */
    static Object serialize(Object o) {
        // Enums, arrays and Firestore's own value types such as Timestamp, GeoPoint, Blob and
        // DocumentReference fall through to the bean branch below; Firestore stores an enum by its
        // name, keeps those value types as they are and rejects arrays.
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Long || o instanceof Double
                || o instanceof FieldValue) return o;
        if (o instanceof Integer || o instanceof Short || o instanceof Byte) return ((Number) o).longValue();
        if (o instanceof Date) return new Date(((Date) o).getTime());
        if (o instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            // Keys go through String.valueOf here, so a non-String key is stored under its text;
            // Firestore rejects maps whose keys are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put(String.valueOf(e.getKey()), serialize(e.getValue()));
            return m;
        }
        if (o instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object x : (Collection<?>) o) l.add(serialize(x));
            return l;
        }
        Map<String, Object> m = new HashMap<>();
        Set<String> documentIds = documentIdNames(o.getClass());
        try {
            for (Method g : o.getClass().getMethods()) {
                String name = getterName(g);
                if (name != null && !documentIds.contains(name)) m.put(name, serialize(g.invoke(o)));
            }
            for (Field f : o.getClass().getFields()) {
                String name = fieldName(f);
                if (name != null && !documentIds.contains(name) && !m.containsKey(name)) m.put(name, serialize(f.get(o)));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + o.getClass().getName(), e);
        }
        return m;
    }

    /** A deep copy of a stored value, so callers cannot change the database through it. */
    static Object copy(Object v) {
        if (v instanceof Date) return new Date(((Date) v).getTime());
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) v) l.add(copy(x));
            return l;
        }
        return v;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type, String documentId) {
        try {
            @SuppressWarnings("unchecked") T bean = (T) bean(data, type, documentId);
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    private static Object convert(Object v, Type type) throws ReflectiveOperationException {
        Class<?> raw = rawClass(type);
        if (v == null || raw == Object.class) return copy(v);
        if (raw == String.class) return (String) v;
        // A Long outside the int range wraps and a Double outside it saturates here; Firestore
        // throws a deserialize error for a number out of 32-bit integer range.
        if (raw == Integer.class || raw == int.class) return ((Number) v).intValue();
        if (raw == Long.class || raw == long.class) return ((Number) v).longValue();
        if (raw == Double.class || raw == double.class) return ((Number) v).doubleValue();
        if (raw == Boolean.class || raw == boolean.class) return (Boolean) v;
        if (raw == Date.class) return new Date(((Date) v).getTime());
        if (raw.isAssignableFrom(ArrayList.class)) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) v) l.add(convert(x, typeArgument(type, 0)));
            return l;
        }
        if (raw.isAssignableFrom(HashMap.class)) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), convert(e.getValue(), typeArgument(type, 1)));
            return m;
        }
        @SuppressWarnings("unchecked") Map<String, Object> fields = (Map<String, Object>) v;
        return bean(fields, raw, null);
    }

    /** Builds a bean with its no-arg constructor; each stored field goes to a setter, else a field of that name. */
    private static Object bean(Map<String, Object> data, Class<?> type, String documentId) throws ReflectiveOperationException {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object o = constructor.newInstance();
        Map<String, AccessibleObject> targets = new LinkedHashMap<>();
        Set<String> getters = new HashSet<>();
        for (Method m : type.getMethods()) {
            String name = getterName(m);
            if (name != null) getters.add(name);
            name = setterName(m);
            if (name != null) targets.putIfAbsent(name, m);
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (documentId != null && f.isAnnotationPresent(DocumentId.class)) {
                    f.setAccessible(true);
                    f.set(o, documentId);
                }
                String name = fieldName(f);
                // Fields are set when public, or (as for Kotlin vals) when a getter shows the property.
                if (name != null && (Modifier.isPublic(f.getModifiers()) || getters.contains(name))) targets.putIfAbsent(name, f);
            }
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            AccessibleObject target = targets.get(e.getKey());
            if (target instanceof Method) {
                Method setter = (Method) target;
                Object value = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                if (value != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(o, value);
            } else if (target instanceof Field) {
                Field field = (Field) target;
                Object value = convert(e.getValue(), field.getGenericType());
                field.setAccessible(true);
                if (value != null || !field.getType().isPrimitive()) field.set(o, value);
            }
        }
        return o;
    }

    private static Set<String> documentIdNames(Class<?> type) {
        Set<String> names = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) if (f.isAnnotationPresent(DocumentId.class)) names.add(f.getName());
        }
        return names;
    }

    private static String getterName(Method m) {
        String n = m.getName();
        if (m.getParameterCount() != 0 || m.getReturnType() == void.class || !usable(m, m.getModifiers())) return null;
        if (n.startsWith("get") && n.length() > 3) return propertyName(m, n.substring(3));
        if (n.startsWith("is") && n.length() > 2) return propertyName(m, n.substring(2));
        return null;
    }

    private static String setterName(Method m) {
        String n = m.getName();
        if (m.getParameterCount() != 1 || !n.startsWith("set") || n.length() <= 3 || !usable(m, m.getModifiers())) return null;
        return propertyName(m, n.substring(3));
    }

    private static String fieldName(Field f) {
        if (Modifier.isTransient(f.getModifiers()) || !usable(f, f.getModifiers())) return null;
        PropertyName p = f.getAnnotation(PropertyName.class);
        return p != null ? p.value() : f.getName();
    }

    private static boolean usable(AccessibleObject member, int modifiers) {
        return !Modifier.isStatic(modifiers)
                && !(member instanceof Method && (((Method) member).isBridge() || ((Method) member).getDeclaringClass() == Object.class))
                && !(member instanceof Field && ((Field) member).isSynthetic());
    }

    /** @PropertyName, else the accessor name without its prefix and with its leading capitals lowered ("URL" -> "url"). */
    private static String propertyName(Method m, String base) {
        PropertyName p = m.getAnnotation(PropertyName.class);
        if (p != null) return p.value();
        char[] chars = base.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof WildcardType) return rawClass(((WildcardType) type).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (!(type instanceof ParameterizedType)) return Object.class;
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        return index < args.length ? args[index] : Object.class;
    }

    /** Firestore's value order: null, booleans, numbers, dates, strings, then anything else (equal or not). */
    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
        // Double.compare puts NaN after every other number, while Firestore orders NaN before all
        // other numbers.
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        // Lists and maps share one rank and are ordered by their string form here; Firestore ranks
        // arrays before maps and compares arrays element by element and maps by their entries.
        return a == null || a.equals(b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}

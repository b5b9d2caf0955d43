package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Stand-in for the realtime database's snapshot: the value of one node when an event was raised.
 * getValue reads it as String, Boolean, Long or long, or as a bean filled through its setters by
 * property name (setAn0 from an0, setBz from bz); keys with no setter are left out.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType == long.class || valueType == Long.class) {
            return (T) Long.valueOf(((Number) value).longValue());
        }
        if (!(value instanceof Map)) {
            return valueType.cast(value);
        }
        try {
            T bean = valueType.getConstructor().newInstance();
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (!name.startsWith("set") || name.length() < 4 || method.getParameterCount() != 1) {
                    continue;
                }
                Object field = ((Map<?, ?>) value).get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                if (field != null) {
                    Class<?> type = method.getParameterTypes()[0];
                    method.invoke(bean, type == long.class || type == Long.class ? ((Number) field).longValue() : field);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

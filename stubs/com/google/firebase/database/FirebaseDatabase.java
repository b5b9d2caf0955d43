package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the realtime database client, which no registry serves: one in-memory tree per
 * process, shared by the app and the device stand-in. Values are kept as the real database keeps
 * them (whole numbers as Long, beans as maps of their getters), and a listener hears the current
 * value when added and again whenever the value at or below its node changes, on the main thread
 * after the call that caused it.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new HashMap<>();
    private final List<Registration> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void set(String path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Registration registration : listeners) {
            before.add(get(registration.path));
        }
        String[] keys = keys(path);
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            parents.add(node);
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new HashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        Object stored = store(value);
        if (stored == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], stored);
        }
        // A node left without children no longer exists.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(keys[i]);
            node = parents.get(i);
        }
        List<Registration> current = new ArrayList<>(listeners);
        for (int i = 0; i < current.size(); i++) {
            Object after = get(current.get(i).path);
            if (!Objects.equals(before.get(i), after)) {
                deliver(current.get(i), after, true);
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean keep) {
        Registration registration = new Registration(path, listener);
        if (keep) {
            listeners.add(registration);
        }
        deliver(registration, get(path), keep);
    }

    synchronized void remove(ValueEventListener listener) {
        listeners.removeIf(registration -> registration.listener == listener);
    }

    private void deliver(Registration registration, Object value, boolean whileListening) {
        mainHandler.post(() -> {
            // A listener removed before its turn hears nothing more.
            if (!whileListening || isListening(registration)) {
                registration.listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    private synchronized boolean isListening(Registration registration) {
        return listeners.contains(registration);
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.substring(1).split("/");
    }

    /** Turns a written value into what the database holds: Long, Double, Boolean, String or a map. */
    private static Object store(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value == null || value instanceof Long || value instanceof Double || value instanceof Boolean
                || value instanceof String) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), store(entry.getValue()));
            }
        } else {
            // A bean is stored under its getters' property names: getAn0 -> an0, getbz -> bz.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                if (name.startsWith("get") && name.length() > 3 && method.getParameterCount() == 0
                        && method.getDeclaringClass() != Object.class) {
                    try {
                        map.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), store(method.invoke(value)));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        map.values().removeIf(Objects::isNull);
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    private static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}

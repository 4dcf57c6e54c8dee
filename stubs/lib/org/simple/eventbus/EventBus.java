/*
 * Keeps every subscription in one shared list, guarded by its own lock, which register fills,
 * unregister empties per subscriber, and post scans by tag and type before making the calls
 * outside the lock. Registering an object that is already present adds nothing, and a null event
 * reaches only methods whose parameter is not primitive. Calls queued for the main looper or the
 * async pool are dropped if their subscriber is unregistered before they run.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for AndroidEventBus (not served by any registry here). register collects the methods
 * annotated with {@link Subscriber} in the class and its superclasses (private ones too; an override
 * is called once, through the subclass); post hands the event to each method whose tag matches and
 * whose parameter type, boxed, accepts the event, on the thread its mode names.
 */
public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus sDefault = new EventBus();

    private final List<Subscription> mSubscriptions = new ArrayList<>();
    private final ExecutorService mAsync = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Subscription> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = subscriber.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                Class<?>[] params = method.getParameterTypes();
                if (annotation == null || params.length != 1) {
                    continue;
                }
                String key = method.getName() + "(" + params[0].getName() + ")" + annotation.tag();
                if (seen.add(key)) {
                    method.setAccessible(true);
                    found.add(new Subscription(subscriber, method, box(params[0]), annotation.tag(), annotation.mode()));
                }
            }
        }
        synchronized (mSubscriptions) {
            for (Subscription s : mSubscriptions) {
                if (s.subscriber == subscriber) {
                    return;
                }
            }
            mSubscriptions.addAll(found);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (mSubscriptions) {
            for (int i = mSubscriptions.size() - 1; i >= 0; i--) {
                if (mSubscriptions.get(i).subscriber == subscriber) {
                    mSubscriptions.remove(i);
                }
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(final Object event, String tag) {
        List<Subscription> targets = new ArrayList<>();
        synchronized (mSubscriptions) {
            for (Subscription s : mSubscriptions) {
                if (s.tag.equals(tag) && (event == null ? !s.method.getParameterTypes()[0].isPrimitive() : s.type.isInstance(event))) {
                    targets.add(s);
                }
            }
        }
        for (final Subscription s : targets) {
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    s.invoke(event);
                }
            };
            if (s.mode == ThreadMode.ASYNC) {
                mAsync.execute(call);
            } else if (s.mode == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(call);
            } else {
                call.run();
            }
        }
    }

    private boolean isSubscribed(Subscription s) {
        synchronized (mSubscriptions) {
            return mSubscriptions.contains(s);
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> type;
        final String tag;
        final ThreadMode mode;

        Subscription(Object subscriber, Method method, Class<?> type, String tag, ThreadMode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.type = type;
            this.tag = tag;
            this.mode = mode;
        }

        void invoke(Object event) {
            // A subscriber unregistered while the call waited in a queue no longer receives it.
            if (!isSubscribed(this)) {
                return;
            }
            try {
                method.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }
}

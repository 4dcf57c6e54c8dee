package org.simple.eventbus;

/**
 * Stand-in for AndroidEventBus (not served by any registry here): the thread a subscriber runs on.
 * MAIN is the main looper, POST the posting thread, ASYNC a background thread.
 */
public enum ThreadMode {
    MAIN, POST, ASYNC
}

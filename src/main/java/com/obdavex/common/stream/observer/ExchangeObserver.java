package com.obdavex.common.stream.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands every output line of a tool to the registered listeners.
 */
public class ExchangeObserver {
    private final List<Consumer<String>> listeners = new CopyOnWriteArrayList<>();

    public void register(Consumer<String> listener) {
        listeners.add(listener);
    }

    public void notifyLine(String line) {
        listeners.forEach(listener -> listener.accept(line));
    }
}

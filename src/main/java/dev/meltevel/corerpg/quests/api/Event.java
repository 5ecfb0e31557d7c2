/*
 * Keeps a listener list and a combined invoker built by the combiner. The invoker is rebuilt each
 * time a listener registers, and the constructor builds one from an empty list.
 */
package dev.meltevel.corerpg.quests.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * 极小的事件派发器。每次注册后由 combiner 以当前监听器的快照重建
 * invoker。
 */
public final class Event<T> {

    private final Function<List<T>, T> combiner;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    private Event(Function<List<T>, T> combiner) {
        this.combiner = combiner;
        this.invoker = combiner.apply(List.of());
    }

    public static <T> Event<T> create(Function<List<T>, T> combiner) {
        return new Event<>(combiner);
    }

    public synchronized void register(T listener) {
        listeners.add(listener);
        // The immutable copy keeps the list given to the combiner fixed, even after later
        // registrations.
        invoker = combiner.apply(List.copyOf(listeners));
    }

    /** 触发事件时调用的组合监听器。 */
    public T invoker() {
        // This returns the invoker from the latest registration, so it should be fetched at each
        // firing rather than cached.
        return invoker;
    }
}

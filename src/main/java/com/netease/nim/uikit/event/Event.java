package com.netease.nim.uikit.event;

/**
 * An event posted on the EventBus: a name, an optional receiver class and optional data.
 */
public class Event<T> {

    private final String name;
    private final Class<?> to;
    private final T data;

    public Event(String name) {
        this(name, null, null);
    }

    public Event(String name, T data) {
        this(name, null, data);
    }

    public Event(String name, Class<?> to, T data) {
        this.name = name;
        this.to = to;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public Class<?> getTo() {
        return to;
    }

    public T getData() {
        return data;
    }
}

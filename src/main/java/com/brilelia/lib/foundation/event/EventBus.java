package com.brilelia.lib.foundation.event;

import de.greenrobot.event.EventBusException;

/**
 * The app's event bus, over greenrobot EventBus 2. Subscribers declare public
 * onEventMainThread(EventType) methods.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return instance;
    }

    public void register(Object subscriber) {
        try {
            bus.register(subscriber);
        } catch (EventBusException e) {
            // Thrown for an object without onEvent methods, or one already registered: nothing
            // to deliver to, or delivery already set up.
        }
    }

    public void unregister(Object subscriber) {
        // greenrobot only logs a warning for an object that was not registered.
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}

/*
 * Keeps one static listener list per kind of event and calls every listener of that kind, in the
 * order they registered, on the thread that fires. Service events carry a null value, and message
 * events carry the text.
 */
package text2barcode.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application events: the services starting and stopping, and messages for the user.
 */
public final class Events {

    /** An event carrying a text. */
    public static final class Event {
        /**
         * Null for the services started and services stoped events.
         */
        private final String value;

        public Event(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Receives an event. */
    public interface Listener {
        void onEvent(Event evt);
    }

    /**
     * Copy-on-write lists let listeners register from any thread, even while a fire is walking a
     * list; each walk sees the list as it was when it began.
     */
    private static final List<Listener> SERVICES_STARTED = new CopyOnWriteArrayList<>();
    private static final List<Listener> SERVICES_STOPED = new CopyOnWriteArrayList<>();
    private static final List<Listener> APP_MESSAGE = new CopyOnWriteArrayList<>();
    private static final List<Listener> APP_MESSAGE_ERROR = new CopyOnWriteArrayList<>();

    private Events() {
    }

    public static void registerServicesStarted(Listener listener) {
        SERVICES_STARTED.add(listener);
    }

    public static void registerServicesStoped(Listener listener) {
        SERVICES_STOPED.add(listener);
    }

    public static void registerAppMessage(Listener listener) {
        APP_MESSAGE.add(listener);
    }

    public static void registerAppMessageError(Listener listener) {
        APP_MESSAGE_ERROR.add(listener);
    }

    public static void fireServicesStarted() {
        fire(SERVICES_STARTED, null);
    }

    public static void fireServicesStoped() {
        fire(SERVICES_STOPED, null);
    }

    public static void fireAppMessage(String message) {
        fire(APP_MESSAGE, message);
    }

    public static void fireAppMessageError(String message) {
        fire(APP_MESSAGE_ERROR, message);
    }

    /**
     * One Event object is shared by all listeners of a call. An exception from a listener ends the
     * loop, so the listeners after it miss that event.
     */
    private static void fire(List<Listener> listeners, String value) {
        Event evt = new Event(value);
        for (Listener listener : listeners) {
            listener.onEvent(evt);
        }
    }

}

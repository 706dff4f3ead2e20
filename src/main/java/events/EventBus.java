/*
 * A static wrapper around greenrobot's default EventBus. Both post methods post sticky events, and
 * registration always takes the stored events.
 */
package events;

/**
 * The app's event bus: a static facade over greenrobot's default EventBus. Subscribers register
 * themselves and receive events in their {@code onEvent*} methods ({@code onEventMainThread} on the
 * main thread). Every posted event is also kept (the latest of each type) and delivered to subscribers
 * that register later, until a subscriber removes it: a screen that is paused when an event arrives
 * gets it when it resumes.
 */
public final class EventBus {
    private EventBus() {
    }

    private static de.greenrobot.event.EventBus bus() {
        return de.greenrobot.event.EventBus.getDefault();
    }

    public static void register(Object subscriber) {
        // The check makes a repeated register call do nothing. registerSticky also delivers at
        // once the stored latest event of each type the subscriber handles.
        if (!bus().isRegistered(subscriber)) bus().registerSticky(subscriber);
    }

    public static void unregister(Object subscriber) {
        bus().unregister(subscriber);
    }

    public static void post(Object event) {
        // Posts a sticky event, exactly as postSticky does. The event is stored as the latest of
        // its class and delivered to the current subscribers.
        bus().postSticky(event);
    }

    public static void postSticky(Object event) {
        bus().postSticky(event);
    }

    public static boolean removeStickyEvent(Object event) {
        // Returns true only when this very event is still the one stored for its class;
        // removeSticky behaves the same.
        return bus().removeStickyEvent(event);
    }

    public static boolean removeSticky(Object event) {
        return bus().removeStickyEvent(event);
    }

    public static void clearStickyEvents() {
        // Drops all stored events, so subscribers that register afterwards receive none of them.
        bus().removeAllStickyEvents();
    }

    public static boolean hasSubscriberForEvent(Class<?> eventClass) {
        return bus().hasSubscriberForEvent(eventClass);
    }
}

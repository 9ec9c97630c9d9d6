package event.dispatch;

import android.util.Log;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * The SDK's one event bus. It is greenrobot EventBus 2's default bus, so subscribers receive posts
 * in their public onEvent / onEventMainThread / onEventBackgroundThread / onEventAsync methods.
 */
public class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private final EventBus bus = EventBus.getDefault();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public static EventDispatcher getDefault() {
        return INSTANCE;
    }

    /**
     * An object with no onEvent* method has nothing to receive; it is not added to the bus.
     */
    public void register(Object subscriber) {
        // EventBus 2 throws when the same object registers twice, so a repeat register is skipped
        // instead.
        if (bus.isRegistered(subscriber)) {
            return;
        }
        // EventBus 2 throws EventBusException for a subscriber with no onEvent* method; it is
        // logged and dropped, never passed to the caller.
        try {
            bus.register(subscriber);
        } catch (EventBusException e) {
            Log.w("GameSdk", "EventDispatcher register: " + e.getMessage());
        }
    }

    public void unregister(Object subscriber) {
        // The check makes unregister do nothing for objects never registered or already removed.
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public void post(Object event) {
        bus.post(event);
    }
}

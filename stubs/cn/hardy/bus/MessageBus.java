// Stand-in for cn.hardy.bus.MessageBus, the hardy bus library. The SDK has one event bus
// (event.dispatch.EventDispatcher), so messages posted here go to that bus; subscribers receive
// them in onEvent(BusMessage) / onEventMainThread(BusMessage).
package cn.hardy.bus;

import event.dispatch.EventDispatcher;

public class MessageBus {

    private static final MessageBus INSTANCE = new MessageBus();

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public void post(BusMessage message) {
        EventDispatcher.getInstance().post(message);
    }
}

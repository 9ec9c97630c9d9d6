// Stand-in for cn.hardy.bus.BusMessage, the message type of the hardy bus library: a topic and
// its payload.
package cn.hardy.bus;

public class BusMessage {

    private final String topic;
    private final Object data;

    public BusMessage(String topic, Object data) {
        this.topic = topic;
        this.data = data;
    }

    public String getTopic() {
        return topic;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BusMessage{topic='" + topic + "', data=" + data + '}';
    }
}

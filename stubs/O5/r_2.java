// Stands in for a realtime socket client's socket (shrunk to O5.r_2): an emit queues the packet
// (event name, then arguments) in the send buffer and keeps its ack under the packet's index.
package O5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class r_2 {

    public final List<Object[]> sendBuffer = new ArrayList<>();

    public final Map<Integer, q_2> acks = new HashMap<>();

    void emit(String event, Object[] args, q_2 ack) {
        Object[] packet = new Object[args.length + 1];
        packet[0] = event;
        System.arraycopy(args, 0, packet, 1, args.length);
        if (ack != null) {
            acks.put(sendBuffer.size(), ack);
        }
        sendBuffer.add(packet);
    }
}

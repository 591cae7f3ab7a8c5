// Stands in for a realtime socket client's emitting runnable (shrunk to O5.p_2; kind 0 is the
// emit, the only kind used here).
package O5;

public class p_2 implements Runnable {

    private final r_2 socket;
    private final String event;
    private final Object[] args;
    private final q_2 ack;

    public p_2(r_2 socket, String event, Object[] args, q_2 ack, int kind) {
        this.socket = socket;
        this.event = event;
        this.args = args;
        this.ack = ack;
    }

    @Override
    public void run() {
        socket.emit(event, args, ack);
    }
}

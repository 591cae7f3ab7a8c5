// Stands in for a shrunk library runnable (A6.h_2); kind 29, the only kind used here, hands the
// value to the consumer.
package A6;

import S.f_2;

public final class h_2 implements Runnable {

    private final int kind;
    private final Object target;
    private final Object value;

    public h_2(int kind, Object target, Object value, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind == 29) {
            ((f_2) target).accept(value);
        }
    }
}

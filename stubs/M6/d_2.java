// Stands in for a tasks library's task factory (shrunk to M6.d_2): o(value) is a completed task.
package M6;

import B3.q_2;

public final class d_2 {

    public static q_2 o(Object value) {
        return new q_2();
    }
}

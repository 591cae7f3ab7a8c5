// Stands in for a tasks library's completed task (shrunk to B3.q_2): a(executor, listener) runs the
// completion listener on the executor.
package B3;

import java.util.concurrent.Executor;

public class q_2 {

    public q_2 a(Executor executor, Runnable listener) {
        executor.execute(listener);
        return this;
    }
}

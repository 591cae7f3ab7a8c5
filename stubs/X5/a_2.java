// Stands in for a realtime socket client's event thread (shrunk to X5.a_2): a(runnable) runs it on
// that one thread, at once when already there.
package X5;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class a_2 {

    private static Thread thread;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        thread = new Thread(r, "EventThread");
        thread.setDaemon(true);
        return thread;
    });

    public static void a(Runnable runnable) {
        if (Thread.currentThread() == thread) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }
}

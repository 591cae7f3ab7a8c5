// Stands in for a push-messaging library's executors (shrunk to h3.h_2): b runs each task at once
// on the calling thread.
package h3;

import java.util.concurrent.Executor;

public final class h_2 {

    public static final Executor b = Runnable::run;
}

// Stands in for the producer coroutine behind x6.r_2: n(value) is its trySend, which hands each
// value to the reader of the flow.
package x6;

import java.util.function.Consumer;

public class q_2 implements r_2 {

    private final Consumer<Object> reader;

    public q_2(Consumer<Object> reader) {
        this.reader = reader;
    }

    public final void n(Object value) {
        reader.accept(value);
    }
}

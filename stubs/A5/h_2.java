// Stands in for a library's broadcast receiver (shrunk to A5.h_2): hands each received intent to
// its reader.
package A5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.function.Consumer;

public class h_2 extends BroadcastReceiver {

    private final Consumer<Intent> reader;

    public h_2(Consumer<Intent> reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        reader.accept(intent);
    }
}

package app.clash;

import android.content.Context;

public final class ReceiverUnregisterAction implements m6.a_2 {

    public final Context context;

    public final A5.h_2 receiver;

    public ReceiverUnregisterAction(Context context, A5.h_2 receiver) {
        this.context = context;
        this.receiver = receiver;
    }

    /**
     * Android throws IllegalArgumentException if the receiver was never registered or was already
     * removed.
     */
    @Override
    public final Object a() {
        context.unregisterReceiver(receiver);
        return a6.k.a;
    }
}

/*
 * Wraps unregistering one receiver from a context as a no-argument function, so the call can be
 * stored and run later.
 */
package app.clash;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReceiverUnregisterAction implements Function0<Object> {

    public final Context context;

    public final A5.h_2 receiver;

    public ReceiverUnregisterAction(Context context, A5.h_2 receiver) {
        this.context = context;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        // Throws IllegalArgumentException if the receiver is not registered, for example on a
        // second call.
        context.unregisterReceiver(receiver);
        return Unit.INSTANCE;
    }
}

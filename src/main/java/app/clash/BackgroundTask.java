/*
 * Packs several unrelated deferred jobs into one Runnable. run() branches on taskKind and reads
 * the untyped slots argA, argB and argC differently for each kind. Kind 0 unbinds a service and
 * reports an empty result. Kind 1 splits a trailing listener off an argument array. Kind 2 runs a
 * callable and posts its value through a Handler. Kind 3 applies an update under a lock. Every
 * other kind forwards a message intent's ID. PostToMainAction posts kind 0 to the main looper.
 */
package app.clash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.messaging.w_2;

import java.util.concurrent.CountDownLatch;

import kotlin.Pair;

public final class BackgroundTask implements Runnable {

    public final int taskKind;

    public Object argA;

    public Object argB;

    public Object argC;

    /**
     * Takes the slots in the order argB, argC, argA, then the kind; this is the only constructor
     * that can build kinds 1 and 3.
     */
    public BackgroundTask(Object argB, Object argC, Object argA, int taskKind) {
        this.taskKind = taskKind;
        this.argB = argB;
        this.argC = argC;
        this.argA = argA;
    }

    public BackgroundTask() {
        taskKind = 2;
    }

    public BackgroundTask(Context argA, BinderConnection argB, x6.r_2 argC) {
        taskKind = 0;
        this.argA = argA;
        this.argB = argB;
        this.argC = argC;
    }

    /**
     * The latch goes into argB and the intent holder into argC, which is where the default branch
     * reads them.
     */
    public BackgroundTask(Context argA, h3.a_2 intentHolder, CountDownLatch latch) {
        taskKind = 4;
        this.argA = argA;
        this.argC = intentHolder;
        this.argB = latch;
    }

    @Override
    public final void run() {
        switch (taskKind) {
            case 0: {
                Context context = (Context) argA;
                context.unbindService((BinderConnection) argB);
                x6.r_2 callback = (x6.r_2) argC;
                Pair result = new Pair(null, "");
                ((x6.q_2) callback).n(result);
                return;
            }
            case 1: {
                Object[] args = (Object[]) argC;
                int last = args.length - 1;
                O5.q_2 listener;
                // The length check avoids indexing -1 on an empty array. Example: {"a", 5,
                // listener} yields that listener plus args {"a", 5}; if the last element is not a
                // listener, args pass through whole with a null listener.
                if (args.length > 0 && args[last] instanceof O5.q_2) {
                    Object[] trimmed = new Object[last];
                    for (int j = 0; j < last; j++) {
                        trimmed[j] = args[j];
                    }
                    listener = (O5.q_2) args[last];
                    args = trimmed;
                } else {
                    listener = null;
                }
                O5.r_2 handler = (O5.r_2) argB;
                String name = (String) argA;
                X5.a_2.a(new O5.p_2(handler, name, args, listener, 0));
                return;
            }
            case 2: {
                Object value = null;
                try {
                    // Any exception from call() is swallowed, so value stays null and that null is
                    // still posted.
                    value = ((S.e_2) argC).call();
                } catch (Exception ignored) {
                }
                S.f_2 result = (S.f_2) argA;
                ((Handler) argB).post(new A6.h_2(29, result, value, false));
                return;
            }
            case 3: {
                synchronized (X4.m_2.f) {
                    X4.m_2.a((X4.m_2) argB, (X4.e_2) argC);
                }
                W4.j_2 resultSink = (W4.j_2) argA;
                resultSink.success(null);
                return;
            }
            default: {
                h3.a_2 holder = (h3.a_2) argC;
                Intent intent = holder.a;
                String stringExtra = intent.getStringExtra("google.message_id");
                // Reads the ID from google.message_id, falling back to message_id. If both are
                // missing or empty, no bundle is built and the latch listener is attached to the
                // task from M6.d_2.o(null) instead.
                if (TextUtils.isEmpty(stringExtra == null ? intent.getStringExtra("message_id") : stringExtra)) {
                    B3.q_2 task = M6.d_2.o(null);
                    CountDownLatch latch = (CountDownLatch) argB;
                    task.a(h3.h_2.b, new w_2(latch, 6));
                    return;
                }
                Bundle bundle = new Bundle();
                Intent intent1 = holder.a;
                String stringExtra1 = intent1.getStringExtra("google.message_id");
                bundle.putString("google.message_id", stringExtra1 == null ? intent1.getStringExtra("message_id") : stringExtra1);
                Intent intent2 = holder.a;
                // The product ID is added only when the extra exists, so the 0 default of
                // getIntExtra is never used.
                Integer productIdInt = intent2.hasExtra("google.product_id") ? intent2.getIntExtra("google.product_id", 0) : null;
                if (productIdInt != null) {
                    bundle.putInt("google.product_id", productIdInt);
                }
                Context context = (Context) argA;
                bundle.putBoolean("supports_message_handled", true);
                h3.n_2 manager = h3.n_2.b(context);
                int id;
                synchronized (manager) {
                    // Post-increment under the manager's lock gives each caller a distinct ID,
                    // starting from the counter's current value.
                    id = manager.a++;
                }
                B3.q_2 task = manager.c(new h3.m_2(id, 2, bundle, 0));
                CountDownLatch latch = (CountDownLatch) argB;
                task.a(h3.h_2.b, new w_2(latch, 6));
                return;
            }
        }
    }
}

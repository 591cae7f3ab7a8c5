/*
 * Turns service-binding callbacks into a single Pair result for one callback. A connected non-null
 * binder is paired with an empty message, and a null binder or a disconnect is paired with null
 * and a reason text.
 */
package app.clash;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import kotlin.Pair;

import x6.q_2;
import x6.r_2;

public final class BinderConnection implements ServiceConnection {

    public final r_2 callback;

    public BinderConnection(r_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A null binder is not passed on; it is reported as a failure with its own message.
        if (binder != null) {
            try {
                // Nothing here throws RemoteException; this guard only keeps the handler below compilable
                if (false) {
                    throw (RemoteException) null;
                }
                Pair result = new Pair(binder, "");
                ((q_2) callback).n(result);
                return;
            } catch (RemoteException e) {
                Pair result = new Pair(null, "Failed to link to death: " + e.getMessage());
                ((q_2) callback).n(result);
                return;
            }
        }
        Pair result = new Pair(null, "Binder empty");
        ((q_2) callback).n(result);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Reported with a null first element, just as the failure paths in onServiceConnected are.
        Pair result = new Pair(null, "Service disconnected");
        ((q_2) callback).n(result);
    }
}

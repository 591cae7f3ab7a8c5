// Stands in for a push-messaging library's shared IPC client (shrunk to h3.n_2): b(context) is the
// one client, a its request counter; c(request) sends a one-way request, which completes once sent.
package h3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class n_2 {

    private static n_2 instance;

    public int a;

    public final List<m_2> sent = new ArrayList<>();

    public static synchronized n_2 b(Context context) {
        if (instance == null) {
            instance = new n_2();
        }
        return instance;
    }

    public synchronized B3.q_2 c(m_2 request) {
        sent.add(request);
        return M6.d_2.o(null);
    }
}

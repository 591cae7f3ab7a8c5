// Stands in for a push-messaging library's one-way IPC request (shrunk to h3.m_2).
package h3;

import android.os.Bundle;

public class m_2 {

    public final int id;
    public final Bundle data;

    public m_2(int id, int what, Bundle data, int kind) {
        this.id = id;
        this.data = data;
    }
}

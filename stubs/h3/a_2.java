// Stands in for a push-messaging library's received message (shrunk to h3.a_2): a holds its Intent.
package h3;

import android.content.Intent;

public class a_2 {

    public final Intent a;

    public a_2(Intent a) {
        this.a = a;
    }
}

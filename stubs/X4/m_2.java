// Stands in for a plugin (shrunk to X4.m_2): f is the lock its calls run under; a(plugin, call)
// applies the call to the plugin.
package X4;

public class m_2 {

    public static final Object f = new Object();

    public static void a(m_2 plugin, e_2 call) {
        call.apply(plugin);
    }
}

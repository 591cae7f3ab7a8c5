// Stands in for a plugin's call (shrunk to X4.e_2) that X4.m_2.a applies to the plugin.
package X4;

public interface e_2 {
    void apply(m_2 plugin);
}

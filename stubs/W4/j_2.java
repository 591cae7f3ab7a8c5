// Stands in for a plugin method call's result (shrunk to W4.j_2).
package W4;

public interface j_2 {
    void success(Object result);
}

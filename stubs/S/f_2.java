// Stands in for a toolkit's consumer (shrunk to S.f_2).
package S;

public interface f_2 {
    void accept(Object value);
}

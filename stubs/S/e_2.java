// Stands in for a toolkit's callable (shrunk to S.e_2) whose value a request executor hands on.
package S;

public interface e_2 {
    Object call() throws Exception;
}

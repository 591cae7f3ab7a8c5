// Stands in for a realtime socket client's acknowledgement callback (shrunk to O5.q_2).
package O5;

public interface q_2 {
}

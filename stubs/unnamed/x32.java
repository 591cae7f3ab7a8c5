/*
 * Stand-in for androidx.recyclerview's RecyclerView.State, under its shrunk name: the state of a
 * layout pass handed to item decorations; it carries nothing the callers read.
 */
package unnamed;

public class x32 {
}

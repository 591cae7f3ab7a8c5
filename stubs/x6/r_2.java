// Stands in for a coroutine producer scope (the scope of a callback flow), shrunk to x6.r_2.
package x6;

public interface r_2 {
}

/*
 * Stand-in for the library's disk cache entry under a shrunk name: the stored values of one key.
 */
package unnamed;

import java.io.InputStream;

public final class CacheEntry {

    public final InputStream[] streams;

    CacheEntry(InputStream[] streams) {
        this.streams = streams;
    }
}

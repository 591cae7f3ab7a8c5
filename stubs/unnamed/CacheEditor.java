/*
 * Stand-in for the library's disk cache editor under a shrunk name: hands on to a disklrucache
 * Editor of the entry's one value.
 */
package unnamed;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.OutputStream;

public final class CacheEditor {

    private final DiskLruCache.Editor editor;

    CacheEditor(DiskLruCache.Editor editor) {
        this.editor = editor;
    }

    public OutputStream newOutputStream() throws IOException {
        return editor.newOutputStream(0);
    }

    public void commit() throws IOException {
        editor.commit();
    }
}

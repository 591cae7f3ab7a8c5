/*
 * Stand-in for the library's disk cache under a shrunk name: a thin layer over the served
 * com.jakewharton:disklrucache, one value per key, 10 MB (CrispCache.MAX_FILE_SIZE).
 */
package unnamed;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DiskCache {

    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;
    private static final long MAX_SIZE = 10 * 1024 * 1024;

    private final DiskLruCache cache;

    private DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    public static DiskCache open(File directory) throws IOException {
        return new DiskCache(DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, MAX_SIZE));
    }

    /**
     * Null while another edit of the key is open.
     */
    public CacheEditor edit(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(diskKey(key));
        return editor != null ? new CacheEditor(editor) : null;
    }

    /**
     * Null when nothing is stored under the key. The value is read at once, so no file stays open.
     */
    public CacheEntry get(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(diskKey(key));
        if (snapshot == null) {
            return null;
        }
        try {
            byte[] bytes = snapshot.getInputStream(0).readAllBytes();
            return new CacheEntry(new InputStream[]{new ByteArrayInputStream(bytes)});
        } finally {
            snapshot.close();
        }
    }

    public boolean remove(String key) throws IOException {
        return cache.remove(diskKey(key));
    }

    /**
     * disklrucache takes only keys matching [a-z0-9_-]{1,64}: every key becomes the hex SHA-256 of
     * its UTF-8 bytes, 64 characters.
     */
    private static String diskKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

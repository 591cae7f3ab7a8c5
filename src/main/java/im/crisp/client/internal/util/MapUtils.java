package im.crisp.client.internal.util;

import N4.s;
import N4.v_2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Helper class to work with {@link v_2} objects
 */
public final class MapUtils {

  /**
   * Copies all of the entries of {@code source} into {@code target}
   *
   * @param source map to extract elements from
   * @param target map to copy elements to
   */
  public static void copyEntries(v_2 source, v_2 target) {
    // Entries are read from the backing map of source and written through target's g.
    for (Map.Entry<String, s> entry : source.a.entrySet()) {
      target.g(entry.getKey(), entry.getValue());
    }
  }

  // Reads the size of the backing member map directly.
  public static boolean isEmpty(v_2 v2) {
    return v2.a.d == 0;
  }

  public static void removeAll(v_2 v2) {
    // Keys are copied first so that removal does not disturb the iteration.
    Set<String> keys = new HashSet<>(v2.a.keySet().size());
    for (String key : v2.a.keySet()) {
      // A null key throws here, before any key has been removed, so the map is left unchanged.
      keys.add(Objects.requireNonNull(key));
    }
    for (String key : Collections.unmodifiableSet(keys)) {
      v2.a.remove(key);
    }
  }
}

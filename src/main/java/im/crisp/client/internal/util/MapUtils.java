package im.crisp.client.internal.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Helper class to work with {@link JsonObject} objects
 */
public final class MapUtils {

  /**
   * Copies all of the entries of {@code source} into {@code target}
   *
   * @param source map to extract elements from
   * @param target map to copy elements to
   */
  public static void copyEntries(JsonObject source, JsonObject target) {
    // Entries are read from source and written through target's add.
    for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
      target.add(entry.getKey(), entry.getValue());
    }
  }

  public static boolean isEmpty(JsonObject jsonObject) {
    return jsonObject.size() == 0;
  }

  public static void removeAll(JsonObject jsonObject) {
    // Keys are copied first so that removal does not disturb the iteration.
    Set<String> keys = new HashSet<>(jsonObject.keySet().size());
    for (String key : jsonObject.keySet()) {
      // A null key throws here, before any key has been removed, so the map is left unchanged.
      keys.add(Objects.requireNonNull(key));
    }
    for (String key : Collections.unmodifiableSet(keys)) {
      jsonObject.remove(key);
    }
  }
}

/*
 * Tests MapUtils on Gson objects: copyEntries writes every source entry into the target, where the
 * source's value wins on a shared key and the target's other keys stay; removeAll then empties the
 * target alone.
 */
package im.crisp.client.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class MapUtilsTest {

    @Test
    public void copiesChecksAndEmptiesJsonObjects() {
        JsonObject source = JsonParser.parseString("{\"a\":1,\"b\":{\"c\":true}}").getAsJsonObject();
        JsonObject target = JsonParser.parseString("{\"a\":0,\"d\":\"x\"}").getAsJsonObject();
        MapUtils.copyEntries(source, target);
        // Gson compares object members as a map, so the key order in this string does not matter.
        assertEquals(JsonParser.parseString("{\"a\":1,\"d\":\"x\",\"b\":{\"c\":true}}"), target);

        assertFalse(MapUtils.isEmpty(target));
        MapUtils.removeAll(target);
        assertTrue(MapUtils.isEmpty(target));
        // The source still has both entries after the target is cleared.
        assertEquals(2, source.size());
    }
}

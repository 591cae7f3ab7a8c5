/*
 * Checks that DateAdapter writes a Date as its millisecond count and reads that number back, and
 * that a JSON object where the number belongs fails with JsonParseException.
 */
package im.crisp.client.internal.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;

import java.util.Date;

public class DateAdapterTest {

    /**
     * Only Date goes through DateAdapter; every other type uses Gson's defaults.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();

    @Test
    public void writesAndReadsMilliseconds() {
        assertEquals("1500", gson.toJson(new Date(1500)));
        assertEquals(new Date(1500), gson.fromJson("1500", Date.class));
    }

    @Test
    public void objectInPlaceOfNumberIsAParseError() {
        assertThrows(JsonParseException.class, () -> gson.fromJson("{\"a\":1}", Date.class));
    }
}

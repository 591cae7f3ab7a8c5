package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Serialize {@link java.util.Date} objects to conform with our Gson configuration.
 * <p>
 * Dates are written and read as a 64-bit Unix time number (in milliseconds).
 * <p>
 * Example:
 * <pre>{@code
 * 1263070598080
 * }</pre>
 *
 */
public final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    public JsonElement toJsonPrimitive(Date date, Type type, JsonSerializationContext context) {
        // Milliseconds since the Unix epoch; for example, new Date(1500) is written as 1500.
        return new JsonPrimitive(date.getTime());
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return toJsonPrimitive(date, type, context);
    }

    @Override
    public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            return new Date(jsonElement.getAsLong());
        } catch (ClassCastException | UnsupportedOperationException e) {
            // Rewrapped so that callers catching only JsonParseException still see this failure.
            throw new JsonParseException(e);
        }

    }
}

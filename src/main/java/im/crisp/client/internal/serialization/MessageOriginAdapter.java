/*
 * Reads and writes Message.Origin as a single JSON string, using fromString to parse and getValue
 * to write, so the two must agree for a value to round-trip.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.external.data.message.Message;

import java.lang.reflect.Type;

public final class MessageOriginAdapter implements JsonSerializer<Message.Origin>, JsonDeserializer<Message.Origin> {
    @Override
    public Message.Origin deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsString accepts any primitive, so a number is read as its text form.
        return Message.Origin.fromString(json.getAsString());
    }

    @Override
    public JsonElement serialize(Message.Origin src, Type typeOfSrc, JsonSerializationContext context) {
        return toJsonPrimitive(src, typeOfSrc, context);
    }

    public JsonElement toJsonPrimitive(Message.Origin src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}

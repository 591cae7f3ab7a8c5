/*
 * Reads and writes ChatMessage.Sender as a plain JSON string, building a Sender from the string on
 * input and writing its getValue result on output.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.ChatMessage;

import java.lang.reflect.Type;

public class SenderAdapter implements JsonSerializer<ChatMessage.Sender>, JsonDeserializer<ChatMessage.Sender> {
    @Override
    public ChatMessage.Sender deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Used for the origin key of a message, whose absent or null case the base message adapter
        // replaces with a CHAT sender before this is reached.
        return new ChatMessage.Sender(json.getAsString());
    }

    @Override
    public JsonElement serialize(ChatMessage.Sender src, Type typeOfSrc, JsonSerializationContext context) {
        return toJsonPrimitive(src, typeOfSrc, context);
    }

    public JsonElement toJsonPrimitive(ChatMessage.Sender src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}

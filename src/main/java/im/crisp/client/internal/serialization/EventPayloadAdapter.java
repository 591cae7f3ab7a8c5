package im.crisp.client.internal.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.event.EventPayload;

import java.lang.reflect.Type;

/**
 * A value declared as {@link EventPayload} is written as its own subclass, with that class's
 * fields.
 */
public final class EventPayloadAdapter implements JsonSerializer<EventPayload> {
    @Override
    public JsonElement serialize(EventPayload src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src, src.getClass());
    }
}

package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.ChatPreferences.ConversationSettings.FeedbackType;

import java.lang.reflect.Type;

/**
 * Serialize {@link FeedbackType} objects to conform with our Gson configuration.
 * <p>
 * Our model use a special 4-state {@link FeedbackType}. During outgoing requests, we need to
 * convert it to a compatible JSON primitive in the protocol.
 * <p>
 * Serializing maps as follows:
 * <pre>{@code
 * DEFAULT          -> "default"
 * RATE             -> "rate"
 * IGNORE           -> false
 * SUBMITTED        -> "submitted"
 * anything else    -> null
 * }</pre>
 * <p>
 * Parsing maps as follows:
 * <pre>{@code
 * "default"    -> DEFAULT
 * "rate"       -> RATE
 * false        -> IGNORE
 * "submitted"  -> SUBMITTED
 * anything else    -> throw {@link JsonParseException}
 * }</pre>
 *
 * @noinspection FieldCanBeLocal
 */
public final class FeedbackTypeAdapter implements JsonSerializer<FeedbackType>, JsonDeserializer<FeedbackType> {

    private static final String DEFAULT_VALUE = "default";

    private static final String RATE_VALUE = "rate";

    /**
     * The protocol sends boolean false for IGNORE, not a string, so this field is typed boolean.
     */
    private static final boolean IGNORE_VALUE = false;

    private static final String SUBMITTED_VALUE = "submitted";

    public JsonElement toJsonPrimitive(FeedbackType src, Type typeOfSrc, JsonSerializationContext context) {
        // src must be non-null, because a switch on a null enum throws NullPointerException.
        switch (src) {
            case DEFAULT:
                return new JsonPrimitive(DEFAULT_VALUE);
            case RATE:
                return new JsonPrimitive(RATE_VALUE);
            case IGNORE:
                return new JsonPrimitive(IGNORE_VALUE);
            case SUBMITTED:
                return new JsonPrimitive(SUBMITTED_VALUE);
        }
        // Reached only by a FeedbackType constant that has no case above.
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serialize(FeedbackType src, Type typeOfSrc, JsonSerializationContext context) {
        return toJsonPrimitive(src, typeOfSrc, context);
    }

    @Override
    public FeedbackType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // An object or array throws IllegalStateException here, which is rewrapped as
            // JsonParseException below.
            JsonPrimitive fieldPrimitive = json.getAsJsonPrimitive();
            if (fieldPrimitive.isBoolean()) {
                // true matches no state and falls through to the final throw.
                if (json.getAsBoolean() == IGNORE_VALUE) {
                    return FeedbackType.IGNORE;
                }
            } else if (fieldPrimitive.isString()) {
                switch (json.getAsString()) {
                    case DEFAULT_VALUE:
                        return FeedbackType.DEFAULT;
                    case RATE_VALUE:
                        return FeedbackType.RATE;
                    case SUBMITTED_VALUE:
                        return FeedbackType.SUBMITTED;
                }
            }
        } catch (IllegalStateException e) {
            throw new JsonParseException(e);
        }
        // Also reached by unknown strings. The message names the element class, such as
        // JsonPrimitive, not the value.
        throw new JsonParseException(String.format("feedback field: expected false boolean or String, found %s", json.getClass()));
    }
}

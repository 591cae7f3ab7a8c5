package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.ChatPreferences.ConversationSettings.GameState;

import java.lang.reflect.Type;

/**
 * Serialize {@link GameState} objects to conform with our Gson configuration.
 * <p>
 * Our model use a special {@link GameState}. During outgoing requests, we need to
 * convert it to a compatible JSON primitive in the protocol.
 * <p>
 * Serializing maps as follows:
 * <pre>{@code
 * POSSIBLE                             -> "default"
 * ALREADY_PLAYED_OR_DECLINED           -> false
 * anything else                        -> null
 * }</pre>
 * <p>
 * Parsing maps as follows:
 * <pre>{@code
 * "default"    -> POSSIBLE
 * false        -> ALREADY_PLAYED_OR_DECLINED
 * null         -> null
 * anything else                        -> throw {@link JsonParseException}
 * }</pre>
 *
 * @noinspection FieldCanBeLocal
 */
public final class GameStateAdapter implements JsonSerializer<GameState>, JsonDeserializer<GameState> {

    private static final String DEFAULT_VALUE = "default";

    public JsonElement toJsonPrimitive(GameState src, Type typeOfSrc, JsonSerializationContext context) {
        switch (src) {
            case ALREADY_PLAYED_OR_DECLINED:
                // false is the protocol's value for a game already played or declined.
                return new JsonPrimitive(false);
            case POSSIBLE:
                return new JsonPrimitive(DEFAULT_VALUE);
        }
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serialize(GameState src, Type typeOfSrc, JsonSerializationContext context) {
        return toJsonPrimitive(src, typeOfSrc, context);
    }

    @Override
    public GameState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Unlike FeedbackType and IdentityType, an explicit JSON null is accepted here and maps to
        // no state.
        if (json.isJsonNull()) {
            return null;
        }
        try {
            JsonPrimitive fieldPrimitive = json.getAsJsonPrimitive();
            if (fieldPrimitive.isBoolean()) {
                // true matches no state and falls through to the final throw.
                if (!json.getAsBoolean()) {
                    return GameState.ALREADY_PLAYED_OR_DECLINED;
                }
            } else if (fieldPrimitive.isString() && DEFAULT_VALUE.equals(json.getAsString())) {
                return GameState.POSSIBLE;
            }
        } catch (IllegalStateException e) {
            throw new JsonParseException(e);
        }
        // The message names the element class, not the offending value.
        throw new JsonParseException(String.format("game field: expected false boolean, default String or null, found %s", json.getClass()));
    }
}

/*
 * Converts IdentityType values to and from the protocol's identity field, which holds either a
 * string or the boolean false: UNDECIDED maps to "default", EMAIL to "email", PHONE to "phone",
 * and PROVIDED_OR_NOT_REQUIRED to false. Serializing any other value writes JSON null, and parsing
 * anything outside these four inputs throws JsonParseException.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.ChatPreferences.ConversationSettings.IdentityType;

import java.lang.reflect.Type;

/**
 * Serialize {@link IdentityType} objects to conform with our Gson configuration.
 *
 * @noinspection FieldCanBeLocal
 */
public final class IdentityTypeAdapter implements JsonSerializer<IdentityType>,
        JsonDeserializer<IdentityType> {

    /**
     * String labels are compile-time constants so the deserializer can switch on them.
     */
    private static final String DEFAULT_VALUE = "default";

    private static final String EMAIL_VALUE = "email";

    private static final String PHONE_VALUE = "phone";

    public JsonElement toJsonPrimitive(IdentityType src, Type typeOfSrc, JsonSerializationContext context) {
        switch (src) {
            case UNDECIDED:
                return new JsonPrimitive(DEFAULT_VALUE);
            case EMAIL:
                return new JsonPrimitive(EMAIL_VALUE);
            case PHONE:
                return new JsonPrimitive(PHONE_VALUE);
            case PROVIDED_OR_NOT_REQUIRED:
                return new JsonPrimitive(false);
        }
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serialize(IdentityType src, Type typeOfSrc, JsonSerializationContext context) {
        return toJsonPrimitive(src, typeOfSrc, context);
    }

    @Override
    public IdentityType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // A JSON null, object or array fails here with IllegalStateException, rewrapped below
            // as JsonParseException.
            JsonPrimitive fieldPrimitive = json.getAsJsonPrimitive();
            // Only false is accepted; true falls out of this branch to the final throw.
            if (fieldPrimitive.isBoolean()) {
                if (!json.getAsBoolean()) {
                    return IdentityType.PROVIDED_OR_NOT_REQUIRED;
                }
            } else if (fieldPrimitive.isString()) {
                // An unknown string such as "sms" matches no case and also reaches the final
                // throw.
                switch (json.getAsString()) {
                    case DEFAULT_VALUE:
                        return IdentityType.UNDECIDED;
                    case EMAIL_VALUE:
                        return IdentityType.EMAIL;
                    case PHONE_VALUE:
                        return IdentityType.PHONE;
                }
            }
        } catch (IllegalStateException e) {
            throw new JsonParseException(e);
        }
        // The message names the JSON element class, e.g. JsonPrimitive, not the value that failed.
        throw new JsonParseException(String.format("identity field: expected false boolean or String, found %s", json.getClass()));
    }
}

package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.MessageUser;

import java.lang.reflect.Type;

/**
 * MessageUser is the object {"user_id", "nickname", "avatar"} in both directions, whatever the
 * naming policy of the Gson instance.
 */
public final class MessageUserAdapter implements JsonSerializer<MessageUser>, JsonDeserializer<MessageUser> {

    private static final String USER_ID = "user_id";
    private static final String NICKNAME = "nickname";
    private static final String AVATAR = "avatar";

    @Override
    public MessageUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A non-object element makes getAsJsonObject throw before the user is built.
        JsonObject jsonObject = json.getAsJsonObject();
        return new MessageUser(getString(jsonObject, USER_ID), getString(jsonObject, NICKNAME),
                getString(jsonObject, AVATAR));
    }

    @Override
    public JsonElement serialize(MessageUser src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(USER_ID, src.getUserId());
        jsonObject.addProperty(NICKNAME, src.getNickname());
        jsonObject.addProperty(AVATAR, src.getAvatar());
        return jsonObject;
    }

    /**
     * An absent or JSON-null property gives null.
     */
    private static String getString(JsonObject jsonObject, String name) {
        JsonElement element = jsonObject.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}

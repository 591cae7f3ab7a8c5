package im.crisp.client.internal.serialization;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.ChatMessage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the properties of a message JSON object that no ChatMessage field holds as the message's
 * extras, and writes them back beside the fields.
 */
public final class ExtraAdapterFactory extends AbstractClassAdapterFactory<ChatMessage> {

    private static final String EXTRAS_KEY = "extras";

    /**
     * Each field's name as any of the Gson instances writes it, with or without the naming policy.
     */
    private static final Set<String> FIELD_KEYS = new HashSet<>();

    static {
        for (Field field : ChatMessage.class.getDeclaredFields()) {
            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            FIELD_KEYS.add(serializedName != null ? serializedName.value() : field.getName());
            FIELD_KEYS.add(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES.translateName(field));
        }
    }

    public ExtraAdapterFactory() {
        super(ChatMessage.class);
    }

    @Override
    public void readExtras(JsonElement jsonElement, ChatMessage what) {
        // The delegate gives null for a message it dropped.
        if (what == null) {
            return;
        }
        HashMap<String, String> extras = new HashMap<>();
        for (Map.Entry<String, JsonElement> member : jsonElement.getAsJsonObject().entrySet()) {
            if (!FIELD_KEYS.contains(member.getKey())) {
                extras.put(member.getKey(), member.getValue().toString());
            }
        }
        if (!extras.isEmpty()) {
            what.setExtras(extras);
        }
    }

    @Override
    public void writeExtras(ChatMessage what, JsonElement jsonElement) {
        // The extras field was written as an object; its members go back to the top level.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.remove(EXTRAS_KEY);
        if (what.getExtras() != null) {
            for (Map.Entry<String, String> extra : what.getExtras().entrySet()) {
                if (!jsonObject.has(extra.getKey())) {
                    jsonObject.add(extra.getKey(), JsonParser.parseString(extra.getValue()));
                }
            }
        }
    }
}

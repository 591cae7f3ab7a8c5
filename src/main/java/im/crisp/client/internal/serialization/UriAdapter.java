/*
 * Converts android.net.Uri to and from a plain JSON string for Gson.
 */
package im.crisp.client.internal.serialization;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Uri is a bare JSON string in both directions.
 */
public final class UriAdapter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {
    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Uri.parse does no validation, so any JSON string yields a Uri without an exception here.
        return Uri.parse(json.getAsString());
    }

    @Override
    public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes the string form that deserialize reads back with Uri.parse.
        return new JsonPrimitive(src.toString());
    }
}

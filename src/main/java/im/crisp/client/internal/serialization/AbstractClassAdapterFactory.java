package im.crisp.client.internal.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Class adapter factory allowing to write and store extra properties in the JSON object,
 * not present in the class.
 * @param <C> A class which types the data to parse.
 * @noinspection unused
 */
public abstract class AbstractClassAdapterFactory<C> implements TypeAdapterFactory {

    /**
     * Matched by exact raw type, so subclasses of C are not handled by this factory.
     */
    private final Class<C> clazz;

    public AbstractClassAdapterFactory(Class<C> clazz) {
        this.clazz = clazz;
    }

    /**
     * Extract extra attributes from the JSON object.
     *
     * @param jsonElement The JSON object where to extract extras from
     * @param what        The destination model object where to store extras
     */
    public abstract void readExtras(JsonElement jsonElement, C what);

    /**
     * Write extra attributes to the JSON object.
     *
     * @param what        The origin model where to extract extra attributes from.
     * @param jsonElement The destination JSON object where to write extras to.
     */
    public abstract void writeExtras(C what, JsonElement jsonElement);

    @SuppressWarnings({"unchecked"})
    private TypeAdapter<C> createDelegateAdapter(Gson gson, TypeToken<C> type) {

        // getDelegateAdapter skips this factory, so the delegate cannot resolve back to it and
        // recurse.
        final TypeAdapter<C> delegateAdapter = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(TypeToken.get(JsonElement.class));

        return new TypeAdapter<C>() {
            @Override
            public void write(JsonWriter jsonWriter, C what) throws IOException {
                // The value is built as a tree first, so writeExtras can edit it before anything
                // reaches the writer.
                JsonElement jsonElement = delegateAdapter.toJsonTree(what);
                writeExtras(what, jsonElement);
                jsonElementAdapter.write(jsonWriter, jsonElement);
            }

            @Override
            public C read(JsonReader jsonReader) throws IOException {
                // The whole value is buffered as a tree, so readExtras can still see keys the
                // delegate ignored.
                JsonElement jsonElement = jsonElementAdapter.read(jsonReader);
                C what = delegateAdapter.fromJsonTree(jsonElement);
                readExtras(jsonElement, what);
                return what;
            }
        };
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Returning null lets Gson try the next factory for every other type.
        return typeToken.getRawType() == clazz
                ? (TypeAdapter<T>) createDelegateAdapter(gson, (TypeToken<C>) typeToken)
                : null;
    }
}

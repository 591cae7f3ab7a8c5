package im.crisp.client.internal.serialization;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import im.crisp.client.internal.data.ChatMessage;

import java.io.IOException;

/**
 * Adapters for the subclasses of {@link ChatMessage}, such as MessageSentEvent: each is read
 * through its own registered adapter and written as a ChatMessage, so its content takes the same
 * form. ChatMessage itself is left to the next factories.
 */
public final class ChatAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Class<? super T> rawType = typeToken.getRawType();
        if (rawType == ChatMessage.class || !ChatMessage.class.isAssignableFrom(rawType)) {
            return null;
        }
        final TypeAdapter<T> reader = gson.getDelegateAdapter(this, typeToken);
        final TypeAdapter<ChatMessage> writer = gson.getAdapter(ChatMessage.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                writer.write(out, (ChatMessage) value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return reader.read(in);
            }
        };
    }
}

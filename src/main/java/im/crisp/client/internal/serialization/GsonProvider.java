/*
 * Builds, once at class load, the three shared Gson instances used for JSON in this package, all
 * carrying the same custom adapters for messages, dates, settings enums, events and chat model
 * types. They differ only in which fields are skipped, whether nulls are written, and the field
 * naming policy, and the getters return the same instances on each call.
 */
package im.crisp.client.internal.serialization;

import android.net.Uri;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import im.crisp.client.external.data.message.Message;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.ChatPreferences.ConversationSettings.FeedbackType;
import im.crisp.client.internal.data.ChatPreferences.ConversationSettings.GameState;
import im.crisp.client.internal.data.ChatPreferences.ConversationSettings.IdentityType;
import im.crisp.client.internal.data.MessageUser;
import im.crisp.client.internal.event.EventPayload;
import im.crisp.client.internal.event.MessageSentEvent;
import im.crisp.client.internal.event.MessageUpdateEvent;

import java.lang.reflect.Modifier;
import java.util.Date;

public final class GsonProvider {
    private static final GsonBuilder gsonBuilder;

    private static final Gson gson;

    private static final Gson gsonSerializeNulls;

    private static final Gson gsonWithNamingPolicy;

    static {
        // Every adapter is registered on one builder before any instance is created, so all three
        // instances share them.
        GsonBuilder builder = new GsonBuilder();

        // JSON data I/O
        builder.registerTypeAdapter(ChatMessage.class, new ChatMessageAdapter());
        builder.registerTypeAdapter(Date.class, new DateAdapter());
        builder.registerTypeAdapter(GameState.class, new GameStateAdapter());
        builder.registerTypeAdapter(FeedbackType.class, new FeedbackTypeAdapter());
        builder.registerTypeAdapter(IdentityType.class, new IdentityTypeAdapter());

        builder.registerTypeAdapter(EventPayload.class, new EventPayloadAdapter());
        builder.registerTypeAdapter(MessageSentEvent.class, new MessageSentEventAdapter());
        builder.registerTypeAdapter(MessageUpdateEvent.class, new MessageUpdateAdapter());

        // Chat data model
        builder.registerTypeAdapter(ChatMessage.Sender.class, new SenderAdapter());
        builder.registerTypeAdapter(Message.Origin.class, new MessageOriginAdapter());
        builder.registerTypeAdapter(MessageUser.class, new MessageUserAdapter());
        builder.registerTypeAdapter(Uri.class, new UriAdapter());
        builder.registerTypeAdapterFactory(new ChatAdapterFactory());
        builder.registerTypeAdapterFactory(new ChatMessageContentAdapter());
        builder.registerTypeAdapterFactory(new ExtraAdapterFactory());

        gsonBuilder = builder;

        gsonBuilder.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT);
        // Each create call captures the builder's current settings, so the later changes below do
        // not affect this instance, which skips static and transient fields and writes field names
        // as declared.
        gson = gsonBuilder.create();

        // excludeFieldsWithModifiers replaces the previous set rather than adding to it, so this
        // instance includes transient fields. Null serialization is turned on in a copy, since the
        // shared builder can't turn it off again for the third instance.
        gsonBuilder.excludeFieldsWithModifiers(Modifier.STATIC);
        gsonSerializeNulls = gsonBuilder.create().newBuilder().serializeNulls().create();

        // Transient fields are excluded again for the last instance after the previous step
        // cleared that setting.
        gsonBuilder.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT);
        // Only this instance maps Java field names to lower case with underscores, e.g. a field
        // fingerPrint would be written as finger_print.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonWithNamingPolicy = gsonBuilder.create();
    }

    public static Gson getGson() {
        return gson;
    }

    public static Gson getGsonWithNamingPolicy() {
        return gsonWithNamingPolicy;
    }

    public static Gson getGsonSerializeNulls() {
        return gsonSerializeNulls;
    }
}

package im.crisp.client.internal.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The channels besides this chat through which the website can be reached.
 */
public final class Channels {

    private static final String PREFIX = "crisp_sdk_channel_";
    private static final String OTHER = PREFIX + "other";

    private Channels() {
    }

    /**
     * One channel: its kind (such as "email" or "phone"), which names its icon and label
     * resources, and the URI that opens it (such as "mailto:..." or "tel:...").
     */
    public static final class ChannelOption {

        private final String type;
        private final String uri;

        public ChannelOption(String type, String uri) {
            this.type = type;
            this.uri = uri;
        }

        /**
         * @return the drawable of the kind's icon, or 0 for a kind that has none
         */
        public int getIconResource(Context context) {
            return context.getResources().getIdentifier(PREFIX + type, "drawable", context.getPackageName());
        }

        /**
         * @return the name of the string resource of the kind's label; a kind without one has the
         * label of other channels
         */
        public String getLabelResource(Context context) {
            String name = PREFIX + type;
            return context.getResources().getIdentifier(name, "string", context.getPackageName()) != 0 ? name : OTHER;
        }

        /**
         * Opens the channel's URI in the app that handles it.
         */
        public void open(Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

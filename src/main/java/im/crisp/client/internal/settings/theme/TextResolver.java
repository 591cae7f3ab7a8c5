/*
 * Returns the crisp_sdk_game_stop string resource in the given context's configuration.
 */
package im.crisp.client.internal.settings.theme;

import android.content.Context;

import im.crisp.client.R;

public final class TextResolver {

    private TextResolver() {
    }

    public static String getStopGameText(Context context) {
        return context.getString(R.string.crisp_sdk_game_stop);
    }
}

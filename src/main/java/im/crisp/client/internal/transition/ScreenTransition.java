package im.crisp.client.internal.transition;

import android.transition.Fade;

/**
 * The transition of a screen shown over the chat, as it enters and as it leaves.
 */
public final class ScreenTransition
  extends Fade
{
}

package im.crisp.client.internal.util;

import android.content.Context;
import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>
 * Custom {@link RecyclerView.EdgeEffectFactory} that creates EdgeEffects with custom color taken from SDK theme setup
 * </p>
 *
 * @see UiTheme.ThemeProvider
 */
public final class ThemedEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {

  private final int color;

  public ThemedEdgeEffectFactory(Context context) {
    // The color is resolved once, here, so edge effects from this factory keep that color even if
    // the theme color changes later.
    color = UiTheme.ThemeProvider.getThemeColor().getRegular(context);
  }

  @Override
  public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
    // The framework's default effect is kept and only its color is overridden.
    EdgeEffect edge = super.createEdgeEffect(view, direction);
    edge.setColor(color);
    return edge;
  }
}

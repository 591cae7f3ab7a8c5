/*
 * Checks under Robolectric that ThemedEdgeEffectFactory gives a RecyclerView edge effect the
 * context's crisp_sdk_theme_regular colour.
 */
package im.crisp.client.internal.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemedEdgeEffectFactoryTest {

    @Test
    public void edgeEffectsTakeTheRegularThemeColour() {
        Context context = RuntimeEnvironment.getApplication();
        ThemedEdgeEffectFactory factory = new ThemedEdgeEffectFactory(context);
        // Direction 0 is RecyclerView.EdgeEffectFactory.DIRECTION_LEFT, the only direction
        // checked.
        assertEquals(context.getColor(R.color.crisp_sdk_theme_regular),
                factory.createEdgeEffect(new RecyclerView(context, null), 0).getColor());
    }
}

/*
 * Robolectric tests for GameFragment as opened through ChatContainerFragment.showGame. setUp calls
 * showGame on a freshly set-up MainActivity, then takes the GAME child. The tests check that the
 * WebView loads GameFragment.GAME_URL with JavaScript enabled. They also check that the stop
 * button takes its tint and text colour from UiTheme.ThemeProvider's theme colour. Finally, the
 * stop button, the back key and CrispController.stopGame each remove the game child, with stopGame
 * acting only while the activity is resumed.
 */
package im.crisp.client.internal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.follow.clash.MainActivity;
import com.google.android.material.button.MaterialButton;

import im.crisp.client.R;
import im.crisp.client.internal.controller.CrispController;
import im.crisp.client.internal.settings.theme.ThemeColor;
import im.crisp.client.internal.util.UiTheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

    private ActivityController<MainActivity> activity;
    private ChatContainerFragment container;
    private GameFragment game;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        container = (ChatContainerFragment) activity.get().getSupportFragmentManager()
                .findFragmentByTag("im.crisp.client.chat");
        container.showGame();
        game = (GameFragment) container.getChildFragmentManager().findFragmentByTag(ChatContainerFragmentTest.GAME);
    }

    /**
     * Compares by identity, so a different game instance added by a later showGame would not count
     * as shown.
     */
    private boolean gameShown() {
        return container.getChildFragmentManager().findFragmentByTag(ChatContainerFragmentTest.GAME) == game;
    }

    @Test
    public void loadsTheGameWithAThemedStopButton() {
        WebView webView = game.getView().findViewById(R.id.crisp_sdk_chat_game_web);
        assertEquals(GameFragment.GAME_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        Context context = activity.get();
        ThemeColor theme = UiTheme.ThemeProvider.getThemeColor();
        MaterialButton stop = game.getView().findViewById(R.id.crisp_sdk_chat_game_stop);
        // The background tint uses the theme's regular colour and the text uses its reverse
        // colour, both resolved against the activity context.
        assertEquals(theme.getRegular(context), stop.getBackgroundTintList().getDefaultColor());
        assertEquals(theme.getReverse(context), stop.getCurrentTextColor());
        assertEquals(context.getString(R.string.crisp_sdk_game_stop), stop.getText().toString());
    }

    @Test
    public void stopButtonAndBackKeyReturnToMain() {
        // Clicking stop removes the GAME child and leaves MAIN's view visible.
        game.getView().findViewById(R.id.crisp_sdk_chat_game_stop).performClick();
        assertNull(container.getChildFragmentManager().findFragmentByTag(ChatContainerFragmentTest.GAME));
        assertEquals(View.VISIBLE, container.getChildFragmentManager()
                .findFragmentByTag(ChatContainerFragmentTest.MAIN).getView().getVisibility());

        // Running setUp again builds a new activity and opens a new game, so the back key is
        // tested on its own rather than after the stop click.
        setUp();
        activity.get().onBackPressed();
        assertNull(container.getChildFragmentManager().findFragmentByTag(ChatContainerFragmentTest.GAME));
    }

    @Test
    public void listensOnlyWhileResumed() {
        // While paused, stopGame leaves the game in place. After resume, the same call removes it
        // and destroys its view.
        activity.pause();
        CrispController.getInstance().stopGame();
        assertTrue(gameShown());
        activity.resume();
        CrispController.getInstance().stopGame();
        assertNull(container.getChildFragmentManager().findFragmentByTag(ChatContainerFragmentTest.GAME));
        assertNull(game.getView());
    }
}

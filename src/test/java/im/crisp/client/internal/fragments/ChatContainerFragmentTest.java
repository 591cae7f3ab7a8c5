/*
 * Robolectric tests for ChatContainerFragment. MainActivity adds it under the tag
 * "im.crisp.client.chat", and it keeps its screens as child fragments under the MAIN, GAME and
 * WEBVIEW tags. setUp builds a resumed activity and takes the container and its child fragment
 * manager. The tests drive the container through showGame, openWebView and showMain, checking
 * which children exist and whose view is visible. Other tests cover a repeated onCreateView with a
 * saved-state bundle, full activity recreation, and switch calls made after state is saved.
 */
package im.crisp.client.internal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.follow.clash.MainActivity;

import im.crisp.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatContainerFragmentTest {

    /**
     * Child fragment tags, left package-private so GameFragmentTest looks up the same children.
     */
    static final String MAIN = "im.crisp.client.chat.main";
    static final String GAME = "im.crisp.client.chat.game";
    static final String WEBVIEW = "im.crisp.client.chat.webview";

    private ActivityController<MainActivity> activity;
    private ChatContainerFragment container;
    private FragmentManager children;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        container = (ChatContainerFragment) activity.get().getSupportFragmentManager()
                .findFragmentByTag("im.crisp.client.chat");
        children = container.getChildFragmentManager();
    }

    /**
     * True when the child under the tag has a VISIBLE view. It throws NullPointerException if that
     * child or its view is absent, so it is only called for children known to exist.
     */
    private boolean shown(String tag) {
        return children.findFragmentByTag(tag).getView().getVisibility() == View.VISIBLE;
    }

    @Test
    public void mainIsAddedOnceAndNotAgainAfterARestore() {
        Fragment main = children.findFragmentByTag(MAIN);
        assertTrue(main instanceof MainChatFragment);
        assertTrue(shown(MAIN));
        // A non-null savedInstanceState makes this second call look like a restore. The same MAIN
        // instance must still be there afterwards, not a newly added one.
        container.onCreateView(LayoutInflater.from(activity.get()), null, new Bundle());
        assertSame(main, children.findFragmentByTag(MAIN));
    }

    @Test
    public void showsTheContainerAndMainOnceAfterTheActivityIsRecreated() {
        // recreate() destroys the activity and rebuilds it from saved state. The content view must
        // then hold exactly one container view, and its placeholder exactly one view, MAIN's, so
        // nothing was added twice.
        activity.recreate();
        ViewGroup content = activity.get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        ChatContainerFragment shown = (ChatContainerFragment) activity.get().getSupportFragmentManager()
                .findFragmentByTag("im.crisp.client.chat");
        assertSame(content.getChildAt(0), shown.getView());
        ViewGroup placeholder = shown.getView().findViewById(R.id.crisp_sdk_fragment_chat_placeholder);
        assertEquals(1, placeholder.getChildCount());
        assertSame(placeholder.getChildAt(0),
                shown.getChildFragmentManager().findFragmentByTag(MAIN).getView());
    }

    @Test
    public void switchesBetweenMainGameAndWebView() {
        container.showGame();
        Fragment game = children.findFragmentByTag(GAME);
        assertTrue(game instanceof GameFragment);
        assertFalse(shown(MAIN));
        // A second showGame replaces the game child with a new instance, and the old instance's
        // view is destroyed.
        container.showGame();
        assertNotSame(game, children.findFragmentByTag(GAME));
        assertNull(game.getView());

        assertFalse(container.isWebViewAttached());
        // Two opens in a row keep one WebView child attached and visible, showing the URL of the
        // last call.
        container.openWebView("file:///first.html");
        container.openWebView("file:///second.html");
        assertTrue(container.isWebViewAttached() && container.isWebViewVisible());
        assertEquals("file:///second.html",
                shadowOf((WebView) children.findFragmentByTag(WEBVIEW).getView()).getLastLoadedUrl());
        assertFalse(shown(MAIN));

        // showMain removes both the game and the WebView and makes MAIN visible again.
        container.showMain();
        assertNull(children.findFragmentByTag(GAME));
        assertFalse(container.isWebViewAttached());
        assertTrue(shown(MAIN));
    }

    @Test
    public void switchesAreIgnoredOnceStateIsSaved() {
        // After the activity saves its state, showGame and openWebView add no child and throw
        // nothing, and showMain leaves MAIN in place.
        activity.pause().stop().saveInstanceState(new Bundle());
        container.showGame();
        container.openWebView("file:///page.html");
        assertNull(children.findFragmentByTag(GAME));
        assertNull(children.findFragmentByTag(WEBVIEW));
        container.showMain();
        assertNotNull(children.findFragmentByTag(MAIN));
    }
}

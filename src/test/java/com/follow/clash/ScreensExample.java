/*
 * Walks the library's screens on a Robolectric MainActivity and prints the visible view tree after
 * each step with Start.print. The steps use the chat container found by its fragment tag: the
 * game, then a back press, then a web view. Last comes a channels fragment that this class adds,
 * and removes itself when the controller reports the channels closed.
 */
package com.follow.clash;

import android.view.View;

import im.crisp.client.R;
import im.crisp.client.internal.channel.Channels.ChannelOption;
import im.crisp.client.internal.controller.CrispController;
import im.crisp.client.internal.fragments.ChannelsFragment;
import im.crisp.client.internal.fragments.ChatContainerFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's screens (README, "Example"), with this class doing the host's part. */
@RunWith(RobolectricTestRunner.class)
public class ScreensExample {

    private MainActivity activity;

    private void show(String step) {
        System.out.println(step + ":");
        Start.print(activity.findViewById(android.R.id.content), "  ");
    }

    @Test
    public void example() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Relies on MainActivity having added a ChatContainerFragment under this tag by the end of
        // setup; otherwise the cast or the next call throws.
        ChatContainerFragment chat = (ChatContainerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("im.crisp.client.chat");
        show("Main screen");
        chat.showGame();
        show("Game");
        activity.onBackPressed();
        show("Back");
        chat.openWebView("https://example.com/");
        show("Web view");

        ChannelsFragment channels = new ChannelsFragment(List.of(
                new ChannelOption("email", "mailto:support@example.com"), new ChannelOption("phone", "tel:+100")));
        // Removing the channels fragment is the host's job here, done when the controller reports
        // the channels closed.
        CrispController.getInstance().addListener(new CrispController.ControllerListener() {
            @Override
            public void onChannelsClosed() {
                activity.getSupportFragmentManager().beginTransaction().remove(channels).commit();
            }
        });
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, channels, "channels").commit();
        show("Channels");
        View overlay = activity.findViewById(R.id.crisp_sdk_channels_overlay);
        // The last print shows whether the overlay tap led, through the listener above, to the
        // fragment's removal.
        overlay.performClick();
        show("Overlay tapped");
    }
}

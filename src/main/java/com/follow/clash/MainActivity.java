package com.follow.clash;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import im.crisp.client.internal.fragments.ChatContainerFragment;

/**
 * The launcher: shows the chat in its content.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager may hold the container already.
        if (getSupportFragmentManager().findFragmentByTag("im.crisp.client.chat") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ChatContainerFragment(), "im.crisp.client.chat")
                    .commit();
        }
    }
}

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
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ChatContainerFragment(), "im.crisp.client.chat")
                    .commit();
        }
    }
}

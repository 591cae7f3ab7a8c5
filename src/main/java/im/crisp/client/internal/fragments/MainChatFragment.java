package im.crisp.client.internal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The main chat screen that ChatContainerFragment adds once and then hides and shows.
 */
public final class MainChatFragment
  extends Fragment
{
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return new FrameLayout(inflater.getContext());
  }
}

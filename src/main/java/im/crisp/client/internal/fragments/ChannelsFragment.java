/*
 * A fragment that lists channels in a RecyclerView over a tappable overlay, and uses one
 * ScreenTransition for both entering and leaving. The adapter is built in onAttach from the list
 * given to the constructor, so it exists before onCreateView binds it. Tapping the overlay asks
 * the shared CrispController to close the channels screen.
 */
package im.crisp.client.internal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.channel.Channels.ChannelOption;
import im.crisp.client.internal.controller.CrispController;
import im.crisp.client.internal.header.ChannelAdapter;
import im.crisp.client.internal.transition.ScreenTransition;

import java.util.Collections;
import java.util.List;

public final class ChannelsFragment
  extends Fragment
{
  private ChannelAdapter channelsAdapter;
  private final List<ChannelOption> channels;
  private FrameLayout overlayView;
  
  public ChannelsFragment()
  {
    // The framework recreates fragments through this no-argument constructor, so a recreated
    // instance shows an empty list.
    this.channels = Collections.emptyList();
  }
  
  public ChannelsFragment(List<ChannelOption> channels)
  {
    this.channels = channels;
  }
  
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // A new adapter is made on every attach, wrapping the same list.
    this.channelsAdapter = new ChannelAdapter(this.channels);
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ScreenTransition transition = new ScreenTransition();
    setEnterTransition(transition);
    setExitTransition(transition);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.crisp_sdk_fragment_channels, container, false);
    this.overlayView = view.findViewById(R.id.crisp_sdk_channels_overlay);
    RecyclerView recycler = view.findViewById(R.id.crisp_sdk_channels_recycler);
    recycler.setAdapter(this.channelsAdapter);
    setupOverlayClick();
    return view;
  }
  
  private void setupOverlayClick()
  {
    // The handler is static and ignores the clicked view; any tap on the overlay closes the
    // channels.
    this.overlayView.setOnClickListener(ChannelsFragment::onOverlayClick);
  }
  
  private static void onOverlayClick(View view)
  {
    CrispController.getInstance().closeChannels();
  }
}

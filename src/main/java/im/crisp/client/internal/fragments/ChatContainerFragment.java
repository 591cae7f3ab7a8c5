/*
 * Hosts the chat screens in one placeholder, using child fragments told apart by tag: main chat,
 * game and web view. The main fragment is added once, on first creation, and after that it is only
 * hidden and shown. Game and web view fragments are created fresh each time they open and are
 * removed when main is shown again. Each switching method returns early once state is saved,
 * because committing a transaction then throws IllegalStateException; such a request is dropped,
 * not deferred.
 */
package im.crisp.client.internal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import im.crisp.client.R;

public final class ChatContainerFragment
  extends Fragment
{
  /**
   * The tags the child fragments are added and found by.
   */
  private static final String MAIN_TAG = "im.crisp.client.chat.main";
  private static final String GAME_TAG = "im.crisp.client.chat.game";
  private static final String WEBVIEW_TAG = "im.crisp.client.chat.webview";
  
  public ChatContainerFragment() {}
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.crisp_sdk_fragment_chat, container, false);
    // On restore, the child FragmentManager brings back its fragments by itself, so adding main
    // again here would create a duplicate.
    if (savedInstanceState == null) {
      addMainFragment();
    }
    return view;
  }
  
  private void addMainFragment()
  {
    FragmentManager childFragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = childFragmentManager.beginTransaction();
    
    MainChatFragment mainFragment = new MainChatFragment();
    transaction.add(R.id.crisp_sdk_fragment_chat_placeholder, mainFragment, MAIN_TAG);
    transaction.show(mainFragment);
    transaction.commit();
  }
  
  public void showGame()
  {
    FragmentManager childFragmentManager = getChildFragmentManager();
    // Once onSaveInstanceState has run, a commit would throw, so the call is ignored.
    if (childFragmentManager.isStateSaved()) {
      return;
    }
    FragmentTransaction transaction = childFragmentManager.beginTransaction();
    
    Fragment main = childFragmentManager.findFragmentByTag(MAIN_TAG);
    if (main != null) {
      transaction.hide(main);
    }
    Fragment game = childFragmentManager.findFragmentByTag(GAME_TAG);
    // Any earlier game is removed first so only one game fragment exists, and the game starts over
    // each time.
    if (game != null) {
      transaction.remove(game);
    }
    game = new GameFragment();
    transaction.add(R.id.crisp_sdk_fragment_chat_placeholder, game, GAME_TAG);
    
    transaction.show(game);
    transaction.commit();
  }
  
  public void showMain()
  {
    FragmentManager childFragmentManager = getChildFragmentManager();
    if (childFragmentManager.isStateSaved()) {
      return;
    }
    FragmentTransaction transaction = childFragmentManager.beginTransaction();
    
    Fragment game = childFragmentManager.findFragmentByTag(GAME_TAG);
    if (game != null) {
      transaction.remove(game);
    }
    Fragment webView = childFragmentManager.findFragmentByTag(WEBVIEW_TAG);
    if (webView != null) {
      transaction.remove(webView);
    }
    Fragment main = childFragmentManager.findFragmentByTag(MAIN_TAG);
    // This makes main visible again after showGame or openWebView hid it.
    if (main != null) {
      transaction.show(main);
    }
    transaction.commit();
  }
  
  public void openWebView(String url)
  {
    FragmentManager childFragmentManager = getChildFragmentManager();
    if (childFragmentManager.isStateSaved()) {
      return;
    }
    FragmentTransaction transaction = childFragmentManager.beginTransaction();
    
    Fragment main = childFragmentManager.findFragmentByTag(MAIN_TAG);
    if (main != null) {
      transaction.hide(main);
    }
    Fragment webView = childFragmentManager.findFragmentByTag(WEBVIEW_TAG);
    if (webView != null) {
      // The old web view is dropped so that a new URL replaces the page instead of stacking a
      // second fragment.
      transaction.remove(webView);
    }
    webView = new WebViewFragment(url);
    transaction.add(R.id.crisp_sdk_fragment_chat_placeholder, webView, WEBVIEW_TAG);
    
    transaction.show(webView);
    transaction.commit();
  }
  
  public boolean isWebViewAttached()
  {
    FragmentManager childFragmentManager = getChildFragmentManager();
    Fragment webViewFragment = childFragmentManager.findFragmentByTag(WEBVIEW_TAG);
    return webViewFragment != null;
  }
  
  public boolean isWebViewVisible()
  {
    // Like isWebViewAttached, this is true whenever a fragment with the web view tag exists; it
    // does not check whether that fragment is hidden.
    FragmentManager childFragmentManager = getChildFragmentManager();
    Fragment webViewFragment = childFragmentManager.findFragmentByTag(WEBVIEW_TAG);
    return webViewFragment != null;
  }
}

/*
 * Displays a single web page: the URL given to the constructor is loaded into a new WebView each
 * time the fragment's view is created.
 */
package im.crisp.client.internal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Shows one web page, given when it is created, over the chat.
 */
public final class WebViewFragment
  extends Fragment
{
  private final String url;
  
  public WebViewFragment(String url)
  {
    this.url = url;
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    WebView webView = new WebView(inflater.getContext());
    // loadUrl starts loading asynchronously, so the view is returned before the page arrives.
    webView.loadUrl(this.url);
    return webView;
  }
}

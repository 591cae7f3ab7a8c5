/*
 * A fragment that loads a web game page with JavaScript enabled and shows a themed stop button.
 * Both the stop button and the system back action ask CrispController to stop the game, rather
 * than removing this fragment directly. A controller listener is registered only between onResume
 * and onPause.
 */
package im.crisp.client.internal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import im.crisp.client.R;
import im.crisp.client.internal.util.ColorUtil;
import im.crisp.client.internal.controller.CrispController;
import im.crisp.client.internal.settings.theme.TextResolver;
import im.crisp.client.internal.settings.theme.ThemeColor;

public final class GameFragment
  extends Fragment
{
  static final String GAME_URL = "https://assets.crisp.chat/game/";
  private MaterialButton stopButton;
  private WebView webView;
  /**
   * Created enabled, so while it is registered, back presses go to stopGame instead of the default
   * back handling.
   */
  private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true)
  {
    @Override
    public void handleOnBackPressed()
    {
      CrispController.getInstance().stopGame();
    }
  };
  private final CrispController.ControllerListener controllerListener = new ControllerCallback(this);
  
  public GameFragment() {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Passing this fragment as the lifecycle owner makes the callback active only while the
    // fragment is at least started.
    requireActivity().getOnBackPressedDispatcher().addCallback(this, this.backCallback);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.crisp_sdk_fragment_chat_game, container, false);
    this.webView = view.findViewById(R.id.crisp_sdk_chat_game_web);
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.stopButton = view.findViewById(R.id.crisp_sdk_chat_game_stop);
    applyTheme(requireContext());
    setupStopButton();
    loadGame();
    return view;
  }
  
  public void onPause()
  {
    // Removing the listener on pause and adding it again on resume means it gets controller events
    // only while the fragment is in the foreground.
    CrispController.getInstance().removeListener(this.controllerListener);
    super.onPause();
  }
  
  public void onResume()
  {
    super.onResume();
    CrispController.getInstance().addListener(this.controllerListener);
  }
  
  public void onDestroy()
  {
    // Takes the back callback off the dispatcher so it no longer handles back presses once this
    // fragment is destroyed.
    this.backCallback.remove();
    super.onDestroy();
  }
  
  private void setupStopButton()
  {
    this.stopButton.setOnClickListener(GameFragment::stopGame);
  }
  
  private void loadGame()
  {
    this.webView.loadUrl(GAME_URL);
  }
  
  private void applyTheme(Context context)
  {
    ThemeColor theme = im.crisp.client.internal.util.UiTheme.ThemeProvider.getThemeColor();
    // The regular theme color fills the button and the reverse color is used for its text.
    int bgColor = theme.getRegular(context);
    int fgColor = theme.getReverse(context);
    String stopText = TextResolver.getStopGameText(context);
    
    this.stopButton.setBackgroundTintList(ColorUtil.toStateList(bgColor));
    this.stopButton.setTextColor(fgColor);
    this.stopButton.setText(stopText);
  }
  
  /**
   * A static method used as the click handler; it ignores the view it is given.
   */
  private static void stopGame(View view)
  {
    CrispController.getInstance().stopGame();
  }
}

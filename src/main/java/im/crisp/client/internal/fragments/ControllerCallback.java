package im.crisp.client.internal.fragments;

import im.crisp.client.internal.controller.CrispController;

/**
 * GameFragment's controller listener: a stopped game returns its container to the main screen.
 */
final class ControllerCallback
  implements CrispController.ControllerListener
{
  private final GameFragment fragment;
  
  ControllerCallback(GameFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onGameStopped()
  {
    if (this.fragment.getParentFragment() instanceof ChatContainerFragment) {
      ((ChatContainerFragment)this.fragment.getParentFragment()).showMain();
    }
  }
}

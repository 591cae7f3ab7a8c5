package im.crisp.client.internal.controller;

import im.crisp.client.internal.attachment.GifAttachment;
import im.crisp.client.internal.data.ChatMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one controller of the chat: each event it is told is handed on to every registered listener.
 */
public final class CrispController {

    private static CrispController instance;

    private final List<ControllerListener> listeners = new CopyOnWriteArrayList<>();

    private CrispController() {
    }

    public static synchronized CrispController getInstance() {
        if (instance == null) {
            instance = new CrispController();
        }
        return instance;
    }

    public void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ControllerListener listener) {
        listeners.remove(listener);
    }

    /**
     * A stored message changed in place, for example its unread marker or its group flags.
     */
    public void onMessageUpdated(ChatMessage message) {
        for (ControllerListener listener : listeners) {
            listener.onMessageUpdated(message);
        }
    }

    /**
     * The user picked a GIF to send.
     */
    public void onGifSelected(GifAttachment gif) {
        for (ControllerListener listener : listeners) {
            listener.onGifSelected(gif);
        }
    }

    /**
     * Asks the game on screen to stop.
     */
    public void stopGame() {
        for (ControllerListener listener : listeners) {
            listener.onGameStopped();
        }
    }

    /**
     * The user opened another channel to reach the website.
     */
    public void onChannelOpened() {
        for (ControllerListener listener : listeners) {
            listener.onChannelOpened();
        }
    }

    /**
     * Asks the channels screen to close.
     */
    public void closeChannels() {
        for (ControllerListener listener : listeners) {
            listener.onChannelsClosed();
        }
    }

    /**
     * Each event has a no-op default, so a listener overrides only the events it handles.
     */
    public interface ControllerListener {
        default void onMessageUpdated(ChatMessage message) {
        }

        default void onGifSelected(GifAttachment gif) {
        }

        default void onChannelOpened() {
        }

        default void onGameStopped() {
        }

        default void onChannelsClosed() {
        }
    }
}

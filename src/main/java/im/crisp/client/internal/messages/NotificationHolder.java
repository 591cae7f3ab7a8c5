/*
 * Row holder for MESSAGE_NOTIFICATION rows: setupViews fills the main and ask texts from fixed
 * string resources instead of message content, bind loads only the picker choices, and choosing
 * the value "ok" or "nothanks" calls ChatManager to accept or decline notifications.
 */
package im.crisp.client.internal.messages;

import android.content.Context;
import android.view.View;

import im.crisp.client.R;
import im.crisp.client.internal.content.PickerContent;
import im.crisp.client.internal.manager.ChatManager;

import java.util.List;

final class NotificationHolder extends MessageHolder {

    public NotificationHolder(View itemView) {
        super(itemView);
        setupViews(itemView.getContext());
    }

    @Override
    public void setupViews(Context context) {
        // Runs the base setup first so these texts are applied on top of it.
        super.setupViews(context);
        applyText(textTheme, textColor, textColor, mainTextView, context.getString(R.string.crisp_sdk_chat_chat_message_text_notification_main));
        applyText(textTheme, textColor, textColor, askTextView, context.getString(R.string.crisp_sdk_chat_chat_message_text_notification_ask));
    }

    @Override
    public void bind(PickerContent content, long messageId) {
        List<PickerContent.Item> items = content.getChoices();
        choicesAdapter = new PickerAdapter(items, this);
        choicesView.setAdapter(choicesAdapter);
    }

    @Override
    public void onChoiceSelected(Context context, PickerContent.Item item) {
        String itemValue = item.getValue();
        if ("ok".equals(itemValue)) {
            ChatManager.getInstance().acceptNotifications();
        } else if ("nothanks".equals(itemValue)) {
            ChatManager.getInstance().declineNotifications();
        }

        // Resets the choices after every selection, including values other than the two handled.
        choicesAdapter.reset();
    }
}

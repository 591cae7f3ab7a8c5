/*
 * Feeds a RecyclerView from a date-sorted map of chat messages, flattening each date bucket into
 * an optional date header row followed by one row per message. buildItems turns the map into the
 * items list and the id-to-row index, and reload pulls a fresh map from ChatStore, rebuilds both
 * and redraws everything; every message callback routes through reload. MessageType decides the
 * view type, whose ordinal onCreateViewHolder turns back into a layout and holder.
 * onBindViewHolder compares neighbouring messages in the same bucket to decide avatars, grouping
 * and delivery status, and a click on a failed message resends or updates it through ChatManager.
 */
package im.crisp.client.internal.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.content.AudioContent;
import im.crisp.client.internal.content.CarouselContent;
import im.crisp.client.internal.content.FieldContent;
import im.crisp.client.internal.content.FileContent;
import im.crisp.client.internal.content.GifAttachment;
import im.crisp.client.internal.content.PickerContent;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.FileUpload;
import im.crisp.client.internal.data.MessageUser;
import im.crisp.client.internal.manager.ChatManager;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.store.ChatStore;
import im.crisp.client.internal.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds; a constant's ordinal is the view type returned by getItemViewType and decoded
     * with values()[viewType] in onCreateViewHolder, so both sides depend on the same declaration
     * order.
     */
    public enum MessageType {
        DATE, MESSAGE_ANIMATION, MESSAGE_AUDIO, MESSAGE_FIELD, MESSAGE_FILE, MESSAGE_IDENTITY,
        MESSAGE_IMAGE, MESSAGE_PICKER, MESSAGE_TEXT, MESSAGE_TYPING, MESSAGE_CAROUSEL,
        MESSAGE_FEEDBACK, MESSAGE_GAME_INVITE, MESSAGE_NOTIFICATION;

        public static MessageType typeOf(ChatMessage message) {
            return fromMessage(message);
        }

        public static boolean canUpdate(MessageType type) {
            return isUpdatableMessage(type);
        }

        public static boolean isUserType(MessageType messageType) {
            return isUserMessage(messageType);
        }

        /**
         * Maps message.getType() to a row kind: FILE splits on isImage, PICKER splits on the
         * reserved ids -10002, -10007, -10005 and -10004 into identity, notification, feedback and
         * game invite, and any type without its own case falls to default, where id -10003 gives
         * typing and everything else text. Placing default before CAROUSEL does not change
         * matching, so CAROUSEL still yields MESSAGE_CAROUSEL.
         */
        private static MessageType fromMessage(ChatMessage message) {
            switch (message.getType()) {
                case ANIMATION:
                    return MessageType.MESSAGE_ANIMATION;
                case AUDIO:
                    return MessageType.MESSAGE_AUDIO;
                case FIELD:
                    return MessageType.MESSAGE_FIELD;
                case FILE:
                    // The cast assumes FILE messages carry FileContent; any other content class
                    // would throw ClassCastException here.
                    FileContent fileContent = (FileContent) message.getContent();
                    return fileContent.isImage() ?
                            MessageType.MESSAGE_IMAGE :
                            MessageType.MESSAGE_FILE;
                case PICKER:
                    if (message.getId() == -10002L) {
                        return MessageType.MESSAGE_IDENTITY;
                    } else if (message.getId() == -10007L) {
                        return MessageType.MESSAGE_NOTIFICATION;
                    } else if (message.getId() == -10005L) {
                        return MessageType.MESSAGE_FEEDBACK;
                    } else if (message.getId() == -10004L) {
                        return MessageType.MESSAGE_GAME_INVITE;
                    } else {
                        return MessageType.MESSAGE_PICKER;
                    }
                default:
                    if (message.getId() == -10003L) {
                        return MessageType.MESSAGE_TYPING;
                    }
                    return MessageType.MESSAGE_TEXT;
                case CAROUSEL:
                    return MESSAGE_CAROUSEL;
            }
        }

        /**
         * Only these kinds are re-sent through updateMessage when a failed message not sent by the
         * user is clicked in onMessageClick.
         */
        private static boolean isUpdatableMessage(MessageType type) {
            switch (type) {
                case MESSAGE_FIELD:
                case MESSAGE_IDENTITY:
                case MESSAGE_PICKER:
                case MESSAGE_NOTIFICATION:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Only rows of these kinds are inspected by isLastOfSender when it looks for a later
         * delivered user message.
         */
        private static boolean isUserMessage(MessageType type) {
            switch (type) {
                case MESSAGE_ANIMATION:
                case MESSAGE_FILE:
                case MESSAGE_IMAGE:
                case MESSAGE_TEXT:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * One adapter row: dateIndex is the bucket's position in messagesByDate iteration order,
     * messageIndex the position inside that bucket's list (-1 for a date header) and rowIndex the
     * adapter position. The indexes only hold for the map they were built from, which is why every
     * change goes through a full rebuild.
     */
    public static final class ListItem {

        private final int messageIndex;
        private final int rowIndex;
        private final int dateIndex;

        private final MessageType type;

        private ListItem(MessageType type, int dateIndex, int messageIndex, int rowIndex) {
            this.type = type;
            this.dateIndex = dateIndex;
            this.messageIndex = messageIndex;
            this.rowIndex = rowIndex;
        }

        public static MessageType getType(ListItem listItem) {
            return listItem.type;
        }

        public static int getDateIndex(ListItem listItem) {
            return listItem.dateIndex;
        }

        public static int getMessageIndex(ListItem listItem) {
            return listItem.messageIndex;
        }

        public static int getRowIndex(ListItem listItem) {
            return listItem.rowIndex;
        }

        public static ListItem createDate(int dateIndex, int rowIndex) {
            return newDateItem(dateIndex, rowIndex);
        }

        public static ListItem createMessage(
                ChatMessage message,
                int dateIndex,
                int messageIndex,
                int rowIndex) {
            return newMessageItem(message, dateIndex, messageIndex, rowIndex);
        }

        private static ListItem newDateItem(int dateIndex, int rowIndex) {
            return new ListItem(MessageType.DATE, dateIndex, -1, rowIndex);
        }

        private static ListItem newMessageItem(
                ChatMessage message,
                int dateIndex,
                int messageIndex,
                int rowIndex) {
            return new ListItem(MessageType.typeOf(message), dateIndex, messageIndex, rowIndex);
        }
    }

    /**
     * Buckets keyed by date in TreeMap order; the DateUtils.minDate and maxDate keys are buckets
     * that get no header row.
     */
    private TreeMap<Date, ArrayList<ChatMessage>> messagesByDate;

    private SettingsEvent settings;

    private RecyclerView recyclerView;

    private ArrayList<ListItem> items;
    /**
     * Message id to its row; if the same id appears twice, put keeps the row added last.
     */
    private TreeMap<Long, ListItem> itemsById;

    public MessageAdapter(TreeMap<Date, ArrayList<ChatMessage>> messagesByDate,
                          SettingsEvent settings) {
        super();
        this.messagesByDate = messagesByDate;
        this.settings = settings;
        // Built here so items exists before RecyclerView asks for view types.
        buildItems();
    }

    /**
     * Only stores the value; nothing is redrawn, so the new settings apply from the next bind
     * onward.
     */
    public void setSettings(SettingsEvent settings) {
        this.settings = settings;
    }

    /**
     * The message argument is unused here and in the other change callbacks; each one rebuilds
     * everything from ChatStore.
     */
    public void onMessageReceived(ChatMessage message) {
        reload();
    }

    public void onMessageAdded(ChatMessage message) {
        reload();
    }

    public void onMessageRemoved(ChatMessage message) {
        reload();
    }

    public void onIdsChanged(List<Long> ids) {
        reload();
    }

    /**
     * Returns -1 when the id has no row in the current items.
     */
    public int getPositionById(long messageId) {
        ListItem listItem;
        if ((listItem = itemsById.get(messageId)) != null) {
            return ListItem.getRowIndex(listItem);
        } else {
            return -1;
        }
    }

    /**
     * Walks rows in the same order buildItems creates them, up to and including position, and
     * collects ids of messages flagged isPendingRead. Example: one dated bucket [A, B, C] with
     * position 2 gives header row 0, A row 1, B row 2; at C the counter is 3, which is past 2, so
     * only A and B are checked.
     */
    public List<Long> getPendingReadIds(int position) {
        ArrayList<Long> ids = new ArrayList<>();
        // Iterates a copy of the map, so the walk does not run over the live map itself.
        Iterator<Map.Entry<Date, ArrayList<ChatMessage>>> entries = new TreeMap<>(messagesByDate).entrySet().iterator();
        int rowIndex = 0;
        while (entries.hasNext() && rowIndex <= position) {
            Map.Entry<Date, ArrayList<ChatMessage>> entry = entries.next();
            Date date = entry.getKey();
            // Placeholder dates have no header row
            if (!date.equals(DateUtils.minDate)
                    && !date.equals(DateUtils.maxDate)) {
                rowIndex++;
            }
            Iterator<ChatMessage> messages = entry.getValue().iterator();
            while (messages.hasNext()) {
                // Post-increment: the test uses the current row number, then advances it for the
                // next message.
                if (rowIndex++ > position) {
                    break;
                }
                ChatMessage message = messages.next();
                if (message.isPendingRead()) {
                    ids.add(message.getId());
                }
            }
        }
        return ids;
    }

    public void onMessageChanged(ChatMessage message) {
        reload();
    }

    public void onMessageDeleted(ChatMessage message) {
        reload();
    }

    /**
     * Does nothing while detached or when that row's holder is not an IdentityHolder.
     */
    public void updateFileProgress(int rowIndex, FileUpload.Progress progress) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.E(rowIndex);
            if (viewHolder instanceof IdentityHolder) {
                IdentityHolder identityHolder = (IdentityHolder) viewHolder;
                identityHolder.updateProgress(progress);
            }
        }
    }

    /**
     * Does nothing while detached or when that row's holder is not a RowHolder.
     */
    public void refreshItemAt(int rowIndex) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.E(rowIndex);
            if (viewHolder instanceof RowHolder) {
                RowHolder rowHolder = (RowHolder) viewHolder;
                rowHolder.refresh();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Recounts from the map with the same header rule as buildItems, so it equals items.size()
        // while messagesByDate is the map items were built from. Example: a minDate bucket of 2
        // messages plus one dated bucket of 3 gives 0 + 2 + 1 + 3 = 6.
        int count = 0;
        for (Map.Entry<Date, ArrayList<ChatMessage>> entry : messagesByDate.entrySet()) {
            // Count a date header unless the date is a placeholder
            Date date = entry.getKey();
            if (!date.equals(DateUtils.minDate)
                    && !date.equals(DateUtils.maxDate)) {
                count++;
            }
            // Count messages
            count += entry.getValue().size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem listItem = items.get(position);
        return ListItem.getType(listItem).ordinal();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept so updateFileProgress and refreshItemAt can reach live holders; cleared on detach
        // so those calls become no-ops.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /**
     * Every non-date kind inflates the shared row layout and replaces its ViewStub with a content
     * layout. Field, identity, picker, feedback, carousel, game invite and notification stretch to
     * MATCH_PARENT width, the rest wrap their content. Identity, feedback, game invite and
     * notification share the ask layout and differ only in holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        View view = null;
        switch (MessageType.values()[viewType]) {
            case DATE:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_date, parent, false);
                return new DateHolder(view);
            case MESSAGE_ANIMATION:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub animationStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                // Layout params are set on the stub before inflate so the inflated content view
                // takes them over.
                animationStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                animationStub.setLayoutResource(R.layout.crisp_sdk_message_content_animation);
                animationStub.inflate();
                return new AnimationHolder(view);
            case MESSAGE_AUDIO:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub audioStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                audioStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                audioStub.setLayoutResource(R.layout.crisp_sdk_message_content_audio);
                audioStub.inflate();
                return new AudioHolder(view);
            case MESSAGE_FIELD:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub askStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                askStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                askStub.setLayoutResource(R.layout.crisp_sdk_message_content_field);
                askStub.inflate();
                return new FieldHolder(view);
            case MESSAGE_FILE:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub fileStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                fileStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                fileStub.setLayoutResource(R.layout.crisp_sdk_message_content_file);
                fileStub.inflate();
                return new FileHolder(view);
            case MESSAGE_IDENTITY:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub identityStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                identityStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                identityStub.setLayoutResource(R.layout.crisp_sdk_message_content_ask);
                identityStub.inflate();
                return new IdentityHolder(view);
            case MESSAGE_IMAGE:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub imageStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                imageStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageStub.setLayoutResource(R.layout.crisp_sdk_message_content_image);
                imageStub.inflate();
                return new ImageHolder(view);
            case MESSAGE_PICKER:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub chipsStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                chipsStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                chipsStub.setLayoutResource(R.layout.crisp_sdk_message_content_picker);
                chipsStub.inflate();
                return new PickerHolder(view);
            case MESSAGE_FEEDBACK:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub feedbackStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                feedbackStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                feedbackStub.setLayoutResource(R.layout.crisp_sdk_message_content_ask);
                feedbackStub.inflate();
                return new FeedbackHolder(view);
            case MESSAGE_TEXT:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub textStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                textStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textStub.setLayoutResource(R.layout.crisp_sdk_message_content_text);
                textStub.inflate();
                return new TextHolder(view);
            case MESSAGE_TYPING:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub typingStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                typingStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                typingStub.setLayoutResource(R.layout.crisp_sdk_message_content_typing);
                typingStub.inflate();
                return new TypingHolder(view);
            case MESSAGE_CAROUSEL:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub carouselStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                carouselStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                carouselStub.setLayoutResource(R.layout.crisp_sdk_message_content_carousel);
                carouselStub.inflate();
                return new CarouselHolder(view);
            case MESSAGE_GAME_INVITE:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub gameInviteStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                gameInviteStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                gameInviteStub.setLayoutResource(R.layout.crisp_sdk_message_content_ask);
                gameInviteStub.inflate();
                return new GameInviteHolder(view);
            case MESSAGE_NOTIFICATION:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub notificationStub = view.findViewById(R.id.crisp_sdk_message_content_placeholder);
                notificationStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                notificationStub.setLayoutResource(R.layout.crisp_sdk_message_content_ask);
                notificationStub.inflate();
                return new NotificationHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DateHolder) {
            // dateIndex indexes the key set in the same iteration order buildItems used to number
            // buckets.
            Date date = (Date) messagesByDate.keySet().toArray()[ListItem.getDateIndex(items.get(position))];
            ((DateHolder) holder).bind(date);
            return;
        }

        ListItem listItem = items.get(position);
        List<ChatMessage> groupMessages = getGroupMessages(listItem);
        ChatMessage message = getMessage(groupMessages, listItem);
        long id = message.getId();
        boolean isUser = message.isFromUser();
        MessageUser sender = message.getUser();
        boolean isForHuman = message.isForHuman();
        // Delivered status shows on a user message only when no later user-kind row holds a
        // delivered user message, so just the newest one is marked.
        boolean isDelivered = isUser && message.isDelivered() && isLastOfSender(position);
        boolean isLast = isLastInGroup(id, groupMessages, listItem);
        // Get previous message in sequence
        ChatMessage previousMessage = getPreviousMessage(id, groupMessages, listItem);
        // Get next message in sequence
        ChatMessage nextMessage = isLast ?
                null : getNextMessage(groupMessages, listItem);
        // Check if this message ends a run of messages from the same sender
        boolean endsSequence = isLast ||
                !isSameSender(sender, isForHuman, nextMessage);
        // Check if previous message is from a similar sender
        boolean isSameSenderAsPreviousMessage = isSameSender(sender, isForHuman, previousMessage);
        // Set the avatar
        RowHolder rowHolder = (RowHolder) holder;
        rowHolder.setFromUser(isUser);
        MessageUser avatarSender =
                message.hasUser() ? message.getUser() : null;

        // With a user: id -10001 always shows the avatar, id -10003 never does, and others show it
        // only when the previous message in the bucket differs in user or isForHuman flag.
        boolean showAvatar;
        if (avatarSender != null) {
            if (id == -10001L) {
                showAvatar = true;
            } else {
                // The typing message never shows an avatar
                showAvatar = id != -10003L && !isSameSenderAsPreviousMessage;
            }
            if (showAvatar) {
                rowHolder.bindAvatar(avatarSender, isForHuman);
            }
            rowHolder.setAvatarVisible(showAvatar);
            rowHolder.bindSendState(message.isSendFinished(), message.isSendSuccessful());
        } else {
            // Without a user the avatar stays hidden and showAvatar is reused as the status flag;
            // null settings counts as status enabled.
            rowHolder.setAvatarVisible(false);
            showAvatar = settings == null || settings.isStatusEnabled();
            rowHolder.bindStatus(isDelivered, showAvatar, message.isSendFinished(), message.isSendSuccessful());
        }
        rowHolder.bindGrouping(endsSequence, isLast);

        // Rebound on every bind so a recycled view's listener refers to the message now shown, not
        // an earlier one.
        holder.itemView.setOnClickListener(view -> onMessageClick(message, isUser, listItem, view));

        // Each cast assumes the content class matches the kind chosen by fromMessage; the
        // MessageHolder branch covers holders, such as NotificationHolder, that match none of the
        // earlier checks.
        if (holder instanceof TextHolder) {
            ((TextHolder) holder).bindText(((TextContent) message.getContent()).getText());
            ((TextHolder) holder).bindExtras(message.getExtras());
        } else if (holder instanceof AnimationHolder) {
            ((AnimationHolder) holder).bind((GifAttachment) message.getContent());
        } else if (holder instanceof AudioHolder) {
            ((AudioHolder) holder).bind((AudioContent) message.getContent());
        } else if (holder instanceof FieldHolder) {
            ((FieldHolder) holder).bind((FieldContent) message.getContent(), message.getId());
        } else if (holder instanceof FileHolder) {
            ((FileHolder) holder).bind((FileContent) message.getContent());
        } else if (holder instanceof ImageHolder) {
            ((ImageHolder) holder).bind((FileContent) message.getContent());
        } else if (holder instanceof PickerHolder) {
            ((PickerHolder) holder).bind((PickerContent) message.getContent(), message.getId());
        } else if (holder instanceof MessageHolder) {
            ((MessageHolder) holder).bind((PickerContent) message.getContent(), message.getId());
        } else if (holder instanceof CarouselHolder) {
            ((CarouselHolder) holder).bind((CarouselContent) message.getContent());
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Audio and typing holders get attach and detach hooks; the two checks are independent.
        if (holder instanceof AudioHolder) {
            ((AudioHolder) holder).onAttached();
        }
        if (holder instanceof TypingHolder) {
            ((TypingHolder) holder).onAttached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AudioHolder) {
            ((AudioHolder) holder).onDetached();
        }
        if (holder instanceof TypingHolder) {
            ((TypingHolder) holder).onDetached();
        }
    }

    /**
     * Finds the bucket by position through toArray, which is linear in the number of dates on
     * every call.
     */
    private List<ChatMessage> getGroupMessages(ListItem listItem) {
        return (List<ChatMessage>) ((Map.Entry) messagesByDate.entrySet().toArray()[ListItem.getDateIndex(listItem)]).getValue();
    }

    private ChatMessage getMessage(List<ChatMessage> messages, ListItem listItem) {
        return messages.get(ListItem.getMessageIndex(listItem));
    }

    /**
     * Ids -10001 and -10003 get no previous message, so isSameSender compares them against null.
     */
    private ChatMessage getPreviousMessage(long id, List<ChatMessage> messages, ListItem listItem) {
        // Special ids have no previous message
        if (id == -10001L ||
                id == -10003L) {
            return null;
        }

        int messageIndex = ListItem.getMessageIndex(listItem);
        return messageIndex > 0 ? messages.get(--messageIndex) : null;
    }

    /**
     * Ids -10001 and -10003 count as last in their group whatever their position in the bucket.
     */
    private boolean isLastInGroup(long id, List<ChatMessage> messages, ListItem listItem) {
        // Special ids always end their group
        if (id == -10001L ||
                id == -10003L) {
            return true;
        }

        int messageIndex = ListItem.getMessageIndex(listItem);
        // If it's the last message during a normal operation
        return messageIndex == messages.size() - 1;
    }

    /**
     * Returns null for the bucket's last message.
     */
    private ChatMessage getNextMessage(List<ChatMessage> messages, ListItem listItem) {
        int messageIndex = ListItem.getMessageIndex(listItem);
        return messageIndex < messages.size() - 1 ? messages.get(++messageIndex) : null;
    }

    /**
     * Users are compared with Objects.equals, so two null users match; a null other message counts
     * as a null user with isForHuman false, so a userless message with isForHuman false still
     * matches null.
     */
    private boolean isSameSender(MessageUser sender, boolean isForHuman, ChatMessage otherMessage) {
        MessageUser otherSender = otherMessage != null ? otherMessage.getUser() : null;
        boolean otherIsForHuman = otherMessage != null && otherMessage.isForHuman();
        return Objects.equals(sender, otherSender) && isForHuman == otherIsForHuman;
    }

    /**
     * Scans the rows after position, inspecting only user-kind rows, and stops at the first whose
     * message is from the user and delivered. Example: delivered user text at rows 3 and 5 with a
     * picker at row 4: for position 3, row 5 is found and the result is false; for position 5
     * nothing follows, so true.
     */
    private boolean isLastOfSender(int position) {
        if (position < 0) {
            return true;
        }

        boolean foundHuman = false;
        final int lastMessageIndex = items.size() - 1;
        while (!foundHuman && position < lastMessageIndex) {
            ListItem listItem = items.get(++position);
            if (MessageType.isUserType(ListItem.getType(listItem))) {
                List<ChatMessage> groupMessages = getGroupMessages(listItem);
                ChatMessage message = getMessage(groupMessages, listItem);
                boolean isHuman = message.isFromUser() && message.isDelivered();
                foundHuman = isHuman;
            }
        }

        return !foundHuman;
    }

    /**
     * Only failed sends react: user messages are resent, other messages are re-sent through
     * updateMessage when their kind is updatable, and any other click does nothing.
     */
    private static void onMessageClick(
            ChatMessage message,
            boolean sentByHuman,
            ListItem listItem,
            View view) {
        // Check if this message is in an error state
        if (message.isSendFinished() && !message.isSendSuccessful()) {
            if (sentByHuman) {
                // Send the message again
                ChatManager.getInstance().resendMessage(message);
            } else if (MessageType.canUpdate(ListItem.getType(listItem))) {
                // Resend the payload to update the message
                ChatManager.getInstance().updateMessage(message.getId(), message.getContent());
            }
        }
    }

    /**
     * Replaces the map reference with the store's current map, then redraws everything, since
     * items are rebuilt without diffing.
     */
    private void reload() {
        this.messagesByDate = ChatStore.getInstance().getMessagesByDate();
        buildItems();

        notifyDataSetChanged();
    }

    /**
     * rowIndex counts every row added, so it always equals the item's index in items; dateIndex
     * advances for every bucket, placeholders included, keeping it aligned with the map iteration
     * that getGroupMessages and onBindViewHolder index into. Example: {minDate: [a], d1: [b, c]}
     * gives a at row 0 (date 0), the d1 header at row 1 (date 1), b at row 2 and c at row 3.
     */
    private void buildItems() {
        items = new ArrayList<>();
        itemsById = new TreeMap<>();
        int rowIndex = 0;
        int dateIndex = 0;
        for (Map.Entry<Date, ArrayList<ChatMessage>> entry : messagesByDate.entrySet()) {
            Date date = entry.getKey();
            if (!date.equals(DateUtils.minDate)
                    && !date.equals(DateUtils.maxDate)) {
                ListItem dateItem = ListItem.createDate(dateIndex, rowIndex++);
                items.add(dateItem);
            }

            ArrayList<ChatMessage> messages = entry.getValue();
            int messageIndex = 0;
            for (ChatMessage message : messages) {
                ListItem messageItem = ListItem.createMessage(
                        message,
                        dateIndex,
                        messageIndex++,
                        rowIndex++
                );
                items.add(messageItem);
                itemsById.put(message.getId(), messageItem);
            }
            dateIndex++;
        }
    }
}

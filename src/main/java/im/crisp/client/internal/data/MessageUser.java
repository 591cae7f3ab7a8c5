package im.crisp.client.internal.data;

import java.io.Serializable;

/**
 * The user who wrote a message: its id, its nickname and its avatar URL.
 */
public final class MessageUser implements MessageOwner, Serializable {

    private final String userId;
    private final String nickname;
    private final String avatar;

    public MessageUser(String userId, String nickname, String avatar) {
        this.userId = userId;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}

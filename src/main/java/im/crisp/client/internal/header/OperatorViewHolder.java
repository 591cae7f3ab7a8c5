package im.crisp.client.internal.header;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;

import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.error.UrlException;
import im.crisp.client.internal.image.OperatorAvatar;
import im.crisp.client.internal.session.SessionSettings;
import im.crisp.client.internal.util.OperatorLabels;
import im.crisp.client.internal.util.UiTheme.StringResolver;
import im.crisp.client.internal.util.UiTheme.ThemeProvider;
import im.crisp.client.internal.util.AvatarUrls;
import im.crisp.client.internal.util.ColorUtil;
import im.crisp.client.internal.util.DimensUtil;

final class OperatorViewHolder extends RecyclerView.ViewHolder {
    /**
     * This is computed once from the first holder's context and shared by all holders. For
     * example, 44 dp is 132 px at density 3.0, and that size is requested in every avatar URL.
     */
    private static int avatarSize = 0;

    private final OperatorAvatar avatar;

    /**
     * Shortcut to create the Operator view.
     *
     * @param view Provided by the Adapter
     */
    public OperatorViewHolder(View view) {
        super(view);

        Context context = view.getContext();

        // Zero means the size has not been computed yet.
        if (avatarSize == 0) {
            avatarSize = DimensUtil.dpToPx(context, 44);
        }

        // Apply border color to shapeable image view
        ShapeableImageView shapeView = (ShapeableImageView) view;
        int defaultColor = ThemeProvider.getThemeColor().getRegular(context);
        shapeView.setStrokeColor(ColorUtil.toStateList(defaultColor));

        this.avatar = new OperatorAvatar(shapeView);
    }

    /**
     * Bind the operator into this view.
     *
     * @param operator Operator object who joined the chat
     */
    public void bind(Operator operator) {
        // Load the avatar from the URL
        String avatarUrl = AvatarUrls.getUrl(AvatarUrls.AvatarType.OPERATOR, operator.getUserId(), null, avatarSize);
        RequestManager requestManager = Glide.with(itemView);
        // Clearing the request and resetting the avatar before loading keeps a recycled holder
        // from showing, or later receiving, the previous operator's avatar.
        requestManager.clear(this.avatar);
        this.avatar.reset();
        requestManager.load(avatarUrl).circleCrop().into(avatar);

        // Update content description for accessibility
        String contentDescription = OperatorLabels.getLabel(itemView.getContext(), operator.getName());
        itemView.setContentDescription(contentDescription);
        TooltipCompat.setTooltipText(itemView, contentDescription);
    }

    /**
     * Bind the website logo into this view, for when more operators are available that are unseen.
     *
     * @param numHidden  Number of operators that are not shown.
     */
    public void bindWebsite(int numHidden) {
        // Load the website avatar from the image URL
        String avatarUrl = null;
        // If the URL cannot be built, avatarUrl stays null. The slot then keeps the reset avatar
        // and no load starts.
        try {
            avatarUrl = AvatarUrls.getUrl(AvatarUrls.AvatarType.WEBSITE, SessionSettings.getWebsiteId(), null, avatarSize);
        } catch (UrlException e) {
            // Ignore
        }

        RequestManager requestManager = Glide.with(itemView);
        requestManager.clear(this.avatar);
        this.avatar.reset();
        if (avatarUrl != null) {
            requestManager.load(avatarUrl).circleCrop().into(avatar);
        }

        // Update content description for accessibility
        Context context = itemView.getContext();
        // Zero or a negative count means no operators are hidden, and the content description is
        // left unchanged.
        if (numHidden > 0) {
            @SuppressWarnings("SpellCheckingInspection")
            String contentDescription = StringResolver.resolve(context, numHidden);
            itemView.setContentDescription(contentDescription);
            TooltipCompat.setTooltipText(itemView, contentDescription);
        }
    }
}

package im.crisp.client.internal.article;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.client.R;
import im.crisp.client.internal.helpdesk.HelpdeskData.HelpdeskArticle;
import im.crisp.client.internal.util.UiTheme.ThemeProvider;
import im.crisp.client.internal.util.ColorUtil;

import java.lang.ref.WeakReference;

public final class ArticleViewHolder extends RecyclerView.ViewHolder {
    /**
     * The holder holds the listener weakly, so it does not keep the listener alive. Once the
     * listener is collected, clicks do nothing.
     */
    private final WeakReference<ArticleListener> listenerRef;

    private final ImageView icon;
    private final MaterialTextView title;
    private final MaterialTextView description;

    /**
     * Shortcut to create the helpdesk article view.
     *
     * @param view Provided by the Adapter
     */
    public ArticleViewHolder(View view, ArticleListener listener) {
        super(view);

        this.icon = view.findViewById(R.id.crisp_sdk_helpdesk_article_icon);
        this.title = view.findViewById(R.id.crisp_sdk_helpdesk_article_title);
        this.description = view.findViewById(R.id.crisp_sdk_helpdesk_article_description);
        this.listenerRef = new WeakReference<>(listener);

        // The tint is read from the theme once, when the holder is created. A later theme color
        // change reaches only holders created after it.
        applyTint(view.getContext());
    }

    /**
     * Apply tint on the article icon.
     *
     * @param context Context
     */
    private void applyTint(Context context) {
        int color = ThemeProvider.getThemeColor().getRegular(context);
        icon.setImageTintList(ColorUtil.toStateList(color));
    }

    /**
     * Bind the article data into this view.
     *
     * @param article HelpdeskArticle object to bind to this view
     */
    public void bind(HelpdeskArticle article) {
        title.setText(article.getTitle());
        description.setText(article.getDescription());

        // The click listener is replaced on each bind, so a click reports the article currently
        // bound to this recycled view.
        itemView.setOnClickListener(v -> onArticleClicked(article, v));
    }

    /**
     * Action upon Article click event.
     *
     * @param article Article selected by the user
     * @param v       Clicked view
     */
    private void onArticleClicked(@NonNull HelpdeskArticle article, View v) {
        ArticleListener listener = listenerRef.get();
        if (listener != null) {
            listener.onArticleSelected(article);
        }
    }

    /**
     * {@link ArticleViewHolder} listener interface.
     */
    public interface ArticleListener {
        void onArticleSelected(@NonNull HelpdeskArticle article);
    }
}

/*
 * Fills a RecyclerView with helpdesk articles: each created row is inflated from one layout and
 * given the listener, so a tap on a bound article is reported back through it. The adapter keeps
 * the listener only through a weak reference, so it does not keep the listener alive. setArticles
 * swaps the whole list and redraws every row.
 */
package im.crisp.client.internal.article;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.article.ArticleViewHolder.ArticleListener;
import im.crisp.client.internal.helpdesk.HelpdeskData.HelpdeskArticle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder> {
    private final WeakReference<ArticleListener> listenerRef;

    private List<HelpdeskArticle> articles;

    /**
     * {@link ArticleAdapter} constructor.
     * <p>
     * The constructor will initialize the internal {@link ArrayList} that holds all articles
     * to be displayed.
     */
    public ArticleAdapter(ArticleListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        // Starts empty, so the list shows no rows until setArticles is called.
        this.articles = new ArrayList<>();
    }

    /**
     * Setter for `articles` list.
     *
     * @param articles All articles to be displayed in this list
     */
    public void setArticles(List<HelpdeskArticle> articles) {
        // The given list is kept by reference rather than copied, and it drives getItemCount and
        // onBindViewHolder directly.
        this.articles = articles;

        // This is a full refresh, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
        HelpdeskArticle article = articles.get(position);
        holder.bind(article);
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.crisp_sdk_row_helpdesk_article, parent, false);

        // This may be null once the listener has been collected; the holder then ignores clicks.
        ArticleListener listener = listenerRef.get();
        return new ArticleViewHolder(view, listener);
    }
}

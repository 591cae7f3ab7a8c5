/*
 * Checks ArticleAdapter inside a RecyclerView. Rows show each article's title and description,
 * with the theme's regular colour as the icon tint. A click reports the article bound to that row.
 * A second setArticles replaces the rows, so clicks then report the new article.
 */
package im.crisp.client.internal.article;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.helpdesk.HelpdeskData.HelpdeskArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleAdapterTest {

    private final List<HelpdeskArticle> selected = new ArrayList<>();
    /**
     * Every click the adapter reports is appended here, so the list keeps the order of the clicks.
     */
    private final ArticleViewHolder.ArticleListener listener = selected::add;

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowArticlesAndClickTellsTheBoundOne() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context, null);
        ArticleAdapter adapter = new ArticleAdapter(listener);
        list.setAdapter(adapter);

        HelpdeskArticle a = new HelpdeskArticle("Billing", "Pay by card"), b = new HelpdeskArticle("Setup", "First steps");
        adapter.setArticles(List.of(a, b));
        assertEquals(2, list.getChildCount());
        // Index 1 holds the second article, b, so rows follow the order of the list given.
        View row = list.getChildAt(1);
        assertEquals("Setup", text(row, R.id.crisp_sdk_helpdesk_article_title));
        assertEquals("First steps", text(row, R.id.crisp_sdk_helpdesk_article_description));
        ImageView icon = row.findViewById(R.id.crisp_sdk_helpdesk_article_icon);
        // The icon tint is the theme's regular colour as a single-colour state list.
        assertEquals(context.getColor(R.color.crisp_sdk_theme_regular), icon.getImageTintList().getDefaultColor());
        row.performClick();
        // The click reports b, the article bound to the clicked row.
        assertEquals(List.of(b), selected);

        HelpdeskArticle c = new HelpdeskArticle("Refunds", "Within 30 days");
        // Replacing the list drops the old rows: one child remains, now bound to c.
        adapter.setArticles(List.of(c));
        assertEquals(1, list.getChildCount());
        assertEquals("Refunds", text(list.getChildAt(0), R.id.crisp_sdk_helpdesk_article_title));
        list.getChildAt(0).performClick();
        // Earlier reports are kept, and the row now reports c rather than b.
        assertEquals(List.of(b, c), selected);
    }
}

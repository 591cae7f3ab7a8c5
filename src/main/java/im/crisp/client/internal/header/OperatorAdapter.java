/*
 * Builds the header strip of operator avatars. It shows up to three operator rows followed by one
 * final row with the website logo, which also reports how many operators are not shown. The
 * operator list is copied at construction, so later changes to the caller's list don't change the
 * rows.
 */
package im.crisp.client.internal.header;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.Operator;

import java.util.ArrayList;
import java.util.List;

public final class OperatorAdapter extends RecyclerView.Adapter<OperatorViewHolder> {
    private static final int MAX_VISIBLE_OPERATORS = 3;

    private final ArrayList<Operator> operators;
    private final int totalCount;

    /**
     * {@link OperatorAdapter} constructor.
     *
     * @param operators Operator members to display avatars for
     * @param totalCount Total number of operators
     */
    public OperatorAdapter(List<Operator> operators, int totalCount) {
        this.operators = new ArrayList<>(operators);
        // This count is separate from the list size and is used only to work out how many
        // operators are hidden.
        this.totalCount = totalCount;
    }

    @Override
    public int getItemCount() {
        // Example: five operators give 3 + 1 = 4 rows, one operator gives 2 rows, and none gives
        // only the website row.
        return Math.min(operators.size(), MAX_VISIBLE_OPERATORS) + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull OperatorViewHolder holder, int position) {
        // The last position always becomes the website row. With totalCount 5 it receives 2, while
        // with totalCount 2 it receives -1, and bindWebsite sets a description only when the value
        // is above zero.
        if (position < getItemCount() - 1) {
            // Operator avatar
            holder.bind(operators.get(position));
        } else {
            // Website logo for no more avatars
            holder.bindWebsite(totalCount - MAX_VISIBLE_OPERATORS);
        }
    }

    @NonNull
    @Override
    public OperatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.crisp_sdk_row_operator, parent, false);
        return new OperatorViewHolder(view);
    }
}

/*
 * Shows a list of comments and has a second row type, a progress row, for elements that are not
 * Comment instances. Each comment row shows the author, the URL-decoded text and the creation
 * time. Taps on the report button, taps on the row and long presses on the row are reported, with
 * the row's bound position, to the listener set through setOnActionItemClickListener. The report
 * button is hidden on comments whose user id matches the user loaded by Utils.getUserInfo when the
 * adapter was built. addItem replaces the list with a new one that has the new comment on top.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsatro.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import model.Comment;
import model.User;

import utils.Utils;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Comment> itemArrayList;
    private Context context;
    private OnActionItemClickListener onActionItemClickListener;
    /**
     * Loaded once, in the constructor. onBindViewHolder compares each comment's user id with this
     * user's id, so later changes to the stored user are not seen here.
     */
    private User me;

    public CommentsAdapter(Context context, ArrayList<Comment> itemArrayList) {
        this.context = context;
        this.itemArrayList = itemArrayList;
        me = Utils.getUserInfo(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The list is typed as Comment, so every non-null element returns 1. Only a null element
        // fails instanceof and returns 2, which selects the progress row.
        return itemArrayList.get(position) instanceof Comment ? 1 : 2;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.row_comment, viewGroup, false);
            return new CommentViewHolder(v);
        } else {
            // The progress row is inflated with the parent's context, not with the stored context.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.progressbar_item, viewGroup, false);
            return new CommentsAdapter.ProgressViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            Comment comment = itemArrayList.get(position);
            // Text, tags and click handlers are bound only for comments that are not reported. The
            // report-button visibility below is set for both kinds.
            if (!comment.isReported()) {
                viewHolder.txtFullname.setText(comment.getFullname());
                try {
                    // Comment text is stored URL-encoded; for example, "Hi%21+there" is shown as
                    // "Hi! there".
                    viewHolder.txtComment.setText(URLDecoder.decode(comment.getText(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                viewHolder.txtCreated.setText(comment.getCreated());
                // Every tag holds the position at bind time. addItem rebinds the rows that moved
                // so these tags stay correct.
                viewHolder.reportBtn.setTag(position);
                viewHolder.reportBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onActionItemClickListener != null) {
                            onActionItemClickListener.onReportClick(v, (Integer) v.getTag());
                        }
                    }
                });
                viewHolder.rootComment.setTag(position);
                viewHolder.rootComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onActionItemClickListener != null) {
                            onActionItemClickListener.onRowClick(v, (Integer) v.getTag());
                        }
                    }
                });

                viewHolder.rootComment.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onActionItemClickListener != null) {
                            onActionItemClickListener.onLongClick(v, (Integer) v.getTag());
                        }
                        // Returning true consumes the long press, so the row's plain click
                        // listener does not also fire.
                        return true;
                    }
                });
            }
            // Visibility is set in both branches so a recycled holder does not keep the previous
            // row's state. Calling equals on getUserId requires the comment's user id to be
            // non-null.
            if (comment.getUserId().equals(me.getId())) {
                viewHolder.reportBtn.setVisibility(View.GONE);
            } else {
                viewHolder.reportBtn.setVisibility(View.VISIBLE);

            }
        } else {

            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            // An indeterminate bar spins with no progress value.
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return itemArrayList.size();
    }

    /**
     * Builds a new list with the comment first, followed by the old items. The caller's list is
     * left unchanged. The returned list is the one the adapter now uses. The rows that moved down
     * are bound again, so their position tags follow them.
     */
    public ArrayList<Comment> addItem(Comment comment) {
        ArrayList<Comment> original = itemArrayList;
        itemArrayList = new ArrayList<>();
        itemArrayList.add(comment);
        itemArrayList.addAll(original);
        notifyItemInserted(0);
        // If there were 5 old comments, the count is now 6. Rows 1 to 5 are marked changed and
        // rebound, which gives them the position tags 1 to 5.
        notifyItemRangeChanged(1, getItemCount() - 1);
        return itemArrayList;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener onActionItemClickListener) {
        this.onActionItemClickListener = onActionItemClickListener;
    }

    /**
     * Every callback receives the clicked view and the position read from that view's tag.
     */
    public interface OnActionItemClickListener {
        void onLongClick(View view, int position);

        void onRowClick(View view, int position);

        void onReportClick(View view, int position);
    }


    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView txtFullname, txtComment, txtCreated;
        CheckedTextView reportBtn;
        LinearLayout rootComment;

        public CommentViewHolder(View convertView) {
            super(convertView);
            txtFullname = convertView.findViewById(R.id.txtFullname);
            reportBtn = convertView.findViewById(R.id.reportBtn);
            txtComment = convertView.findViewById(R.id.txtComment);
            txtCreated = convertView.findViewById(R.id.txtCreated);
            rootComment = convertView.findViewById(R.id.rootComment);

        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}

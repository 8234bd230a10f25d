/*
 * Binds Conversation items to rows. Each row shows a URL-decoded title, a "posted" line, like and
 * reply counts, and a like icon that shows whether the item is marked as liked. Like taps, reply
 * taps, row taps and long presses are each reported with the position stored as the view's tag at
 * bind time. The like callback also receives the holder, so the caller can change the icon and
 * count in place. Null elements get view type 2 and an indeterminate progress row. clearData
 * empties the caller's list in place and notifies the range that was removed.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsatro.android.R;

import java.net.URLDecoder;
import java.util.ArrayList;

import model.Conversation;

public class ConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's own list, not a copy, so clearData empties it for the caller too.
     */
    private ArrayList<Conversation> itemArrayList;
    private Context context;
    private OnActionItemClickListener onActionItemClickListener;

    public ConversationsAdapter(Context context, ArrayList<Conversation> itemArrayList) {
        this.context = context;
        this.itemArrayList = itemArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        // Every non-null element of this Conversation list is a Conversation and gives 1. A null
        // element gives 2, the progress row.
        return itemArrayList.get(position) instanceof Conversation ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.row_conversation, viewGroup, false);
            return new ConversationViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.progressbar_item, viewGroup, false);
            return new ProgressViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ConversationViewHolder) {
            final ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
            Conversation conversation = itemArrayList.get(position);
            try {
                // Catching Exception also covers a null title, for which URLDecoder.decode throws
                // NullPointerException. The row then shows the title as it came, empty when null.
                holder.txtTitle.setText(URLDecoder.decode(conversation.getTitle(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                holder.txtTitle.setText(conversation.getTitle());
            }


            // String concatenation turns a null created value into the text "posted null".
            holder.txtDate.setText("posted " + (conversation.getCreated()));
            holder.txtCountLike.setText(conversation.getLikesNumber());
            holder.txtCountReply.setText(conversation.getReplyNumber());
            // Both branches set the image so a recycled holder does not keep the previous row's
            // like state.
            if (conversation.isiLiked()) {
                holder.likeBtn.setImageResource(R.drawable.iv_like_selected);
            } else {
                holder.likeBtn.setImageResource(R.drawable.iv_like_normal);
            }
            // Each clickable view stores the bound position as its tag. Its listener reads the tag
            // back as an Integer when it is clicked.
            holder.likeBtn.setTag(position);

            holder.likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onActionItemClickListener != null) {
                        // The holder variable is final so this listener can capture it. likeBtn
                        // and txtCountLike are public fields, so the receiver can update them
                        // directly.
                        onActionItemClickListener.onLikeClick(v, holder, (Integer) v.getTag());
                    }
                }
            });
            holder.replyBtn.setTag(position);
            holder.replyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onActionItemClickListener != null) {
                        onActionItemClickListener.onCommentClick(v, (Integer) v.getTag());
                    }
                }
            });
            holder.rootLinearLayout.setTag(position);
            holder.rootLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onActionItemClickListener != null) {
                        onActionItemClickListener.onRowClick(v, (Integer) v.getTag());
                    }
                }
            });

            holder.rootLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onActionItemClickListener != null) {
                        onActionItemClickListener.onLongClick(v, (Integer) v.getTag());
                    }
                    // Returning true consumes the long press, so the row click does not also fire
                    // when the press is released.
                    return true;
                }
            });

        } else {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) viewHolder;
            // The progress row has no item data. It only spins.
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return itemArrayList.size();
    }


    /**
     * Removes the element at index 0 once for each element, for example 4 removals for a list of
     * 4, and then sends a single range notification. An empty list sends none.
     */
    public void clearData() {
        int size = this.itemArrayList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.itemArrayList.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    public void setOnActionItemClickListener(OnActionItemClickListener onActionItemClickListener) {
        this.onActionItemClickListener = onActionItemClickListener;
    }

    public interface OnActionItemClickListener {
        void onLikeClick(View v, ConversationViewHolder holder, int pos);

        void onCommentClick(View v, int pos);

        void onRowClick(View v, int pos);

        void onLongClick(View v, int pos);
    }

    /**
     * An inner, non-static class; each instance belongs to an adapter instance.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        public ImageView replyBtn, likeBtn;
        public TextView txtCountLike;
        TextView txtTitle, txtDate, txtCountReply;
        LinearLayout rootLinearLayout;

        public ConversationViewHolder(View v) {
            super(v);
            replyBtn = v.findViewById(R.id.IvReply);
            likeBtn = v.findViewById(R.id.IvVote);
            txtTitle = v.findViewById(R.id.txtTitle);
            txtDate = v.findViewById(R.id.txtDate);
            txtCountLike = v.findViewById(R.id.txtCountVote);
            txtCountReply = v.findViewById(R.id.txtCountReply);
            rootLinearLayout = v.findViewById(R.id.rootLinearLayout);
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

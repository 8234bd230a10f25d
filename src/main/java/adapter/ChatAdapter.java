/*
 * Binds Chat messages to rows that show the sender's name in the sender's color, followed by the
 * message text. Each row's root layout is tagged with the position it was bound at. Tapping the
 * row reports that position to the listener set through setOnActionItemClickListener. clearData
 * empties the shared list in place and tells the RecyclerView how many rows were removed.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatro.android.R;

import java.util.ArrayList;

import model.Chat;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Chat> itemArrayList;
    private Context context;
    private OnActionItemClickListener onActionItemClickListener;

    public ChatAdapter(Context context, ArrayList<Chat> itemArrayList) {
        this.context = context;
        this.itemArrayList = itemArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_chat, viewGroup, false);
        return new PostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        PostViewHolder viewHolder = (PostViewHolder) holder;
        Chat chat = itemArrayList.get(position);
        viewHolder.txtName.setText(chat.getFullname());
        // Color.parseColor throws IllegalArgumentException if getColor returns a string it cannot
        // parse.
        viewHolder.txtName.setTextColor(Color.parseColor(chat.getColor()));
        viewHolder.txtConversation.setText(chat.getText());

        // The tag is the position at bind time and changes only when the row is bound again, so an
        // insert that does not rebind this row leaves the old index in the tag.
        viewHolder.rootLinearLayout.setTag(position);
        // The listener is checked for null when the click happens, so a listener set after binding
        // is still called.
        viewHolder.rootLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onRowClick(v, (Integer) v.getTag());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemArrayList.size();
    }

    /**
     * Removes the element at index 0 size times, which empties the same list object the caller
     * passed in. For size 3 this makes three removals and then calls notifyItemRangeRemoved(0, 3).
     * An empty list sends no notification.
     */
    public void clearData() {
        int size = this.itemArrayList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.itemArrayList.remove(0);
            }
            // Notifying after all removals keeps the count the RecyclerView expects equal to
            // getItemCount, which is now 0.
            this.notifyItemRangeRemoved(0, size);
        }
    }

    public void setOnActionItemClickListener(OnActionItemClickListener onActionItemClickListener) {
        this.onActionItemClickListener = onActionItemClickListener;
    }

    public interface OnActionItemClickListener {
        void onRowClick(View v, int pos);
    }


    public class PostViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtConversation;
        LinearLayout rootLinearLayout;

        public PostViewHolder(View v) {
            super(v);
            txtName = v.findViewById(R.id.txtName);
            txtConversation = v.findViewById(R.id.txtConversation);
            rootLinearLayout = v.findViewById(R.id.rootll);
        }
    }
}

/*
 * Binds a list of People to rows that each hold a text label and a down-arrow image, showing the
 * selected person's label and arrow in that person's own color. The adapter is the click listener
 * for every label. Each bound label carries its view holder as its tag, so onClick recovers the
 * holder and passes it, with its current adapter position, to the listener set through
 * setOnItemClickListener. The list passed to the constructor is used directly, so changes to it
 * need a notify call from its owner.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatro.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import model.People;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {

    /**
     * Held by reference; getItemCount and onBindViewHolder read this same list object.
     */
    private ArrayList<People> mArrayList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public CategoryAdapter(Context context, ArrayList<People> mArrayList) {
        this.context = context;
        this.mArrayList = mArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        People person = mArrayList.get(position);
        //EITHER YOU WILL IMPLEMENT SELECTED OR UNSELECTED
        if (person.isSelected()) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such
            // as one without a leading "#". The same color tints both the label and the arrow.
            viewHolder.txtCategory.setTextColor(Color.parseColor(person.getColor()));
            viewHolder.ivArrowDown.setColorFilter(Color.parseColor(person.getColor()));
            viewHolder.ivArrowDown.setVisibility(View.VISIBLE);

        } else {
            // Both branches set the text color and the arrow visibility, because a recycled holder
            // still shows the state of the row it last displayed.
            viewHolder.txtCategory.setTextColor(ContextCompat.getColor(context, R.color.black));
            viewHolder.ivArrowDown.setVisibility(View.GONE);
        }

        try {
            // Names are stored URL-encoded, so "Ann%20Lee" or "Ann+Lee" is shown as "Ann Lee". The
            // UTF-8 charset is always present on the Java platform.
            viewHolder.txtCategory.setText(URLDecoder.decode(person.getFullname(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        viewHolder.txtCategory.setOnClickListener(this);
        // The tag is the holder rather than a position, so onClick can read getAdapterPosition at
        // click time and still get the right index after inserts or removals that did not rebind
        // the row.
        viewHolder.txtCategory.setTag(viewHolder);
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    @Override
    public void onClick(View v) {
        // Only the label uses this adapter as its listener, so txtCategory is the only case
        // handled.
        switch (v.getId()) {
            case R.id.txtCategory:
                CategoryViewHolder holder = (CategoryViewHolder) v.getTag();
                if (onItemClickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is
                    // being removed, and that value is passed on unchanged.
                    onItemClickListener.onCategoryClick(holder, holder.getAdapterPosition());
                }

                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onCategoryClick(CategoryViewHolder viewHolder, int position);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCategory;
        public ImageView ivArrowDown;

        public CategoryViewHolder(View v) {
            super(v);
            txtCategory = v.findViewById(R.id.txtCategory);
            ivArrowDown = v.findViewById(R.id.IvArrowDown);
        }
    }
}

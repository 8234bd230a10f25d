/*
 * Fills a spinner with ConversationCategory items and uses the same row builder for the closed
 * spinner and for its drop-down list. Position 0 is a placeholder row: whatever item sits there,
 * it reads "Select a category" and is tagged "-1". Every other row shows its category's name and
 * is tagged with that category's id.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valsatro.android.R;

import java.util.ArrayList;

import model.ConversationCategory;

public class SpinnerCategoryAdapter extends ArrayAdapter<String> {

    private ArrayList data;

    LayoutInflater inflater;
    //the context
    private Activity activity;

    public SpinnerCategoryAdapter(Activity activity, int resource, ArrayList objects) {
        super(activity, resource, objects);
        //initializing values
        this.activity = activity;
        // The list is a raw type. getCustomView reads its elements directly, not through
        // ArrayAdapter.
        this.data = objects;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    //this method will return the actual view that we will see in the spinner
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        //inflating the layout to get the view
        View listItem = inflater.inflate(R.layout.row_spinner, parent, false);
        // A new row is inflated on every call and convertView is not used. Every element,
        // including the one at position 0, is cast to ConversationCategory, so the list must hold
        // only that type even though the superclass is declared for String.
        ConversationCategory category = (ConversationCategory) data.get(position);
        //getting textview from the row of spinner
        TextView textView = listItem.findViewById(R.id.txtSpinner);
        if (position == 0) {
            textView.setText("Select a category");
            // Callers can read the tag to tell the placeholder, "-1", apart from a real category
            // id.
            textView.setTag("-1");
        } else {
            textView.setText(category.getName());
            textView.setTag(category.getId());
        }


        return listItem;
    }
}

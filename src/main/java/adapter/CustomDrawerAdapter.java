/*
 * Builds navigation drawer rows from DrawerItem objects, each with an optional icon and a label. A
 * row view is inflated only when the ListView passes no recycled view. Its child views are looked
 * up once and kept in a holder stored as the view's tag. The layout id given to the constructor is
 * passed to ArrayAdapter and stored, but getView always inflates row_drawer_item.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatro.android.R;

import java.util.List;

import model.DrawerItem;

public class CustomDrawerAdapter extends ArrayAdapter {

    Context context;
    List drawerItemList;
    int layoutResID;

    public CustomDrawerAdapter(Context context, int layoutResourceID,
                               List listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        drawerItemList = listItems;
        layoutResID = layoutResourceID;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerItemHolder drawerHolder;
        View view = convertView;

        if (view == null) {
            // Casting context to Activity means the adapter must be built with an Activity. Any
            // other Context fails with ClassCastException the first time a row is inflated.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            view = inflater.inflate(R.layout.row_drawer_item, parent, false);
            drawerHolder.itemName = view.findViewById(R.id.nav_text);
            drawerHolder.icon = view.findViewById(R.id.nav_image);

            view.setTag(drawerHolder);

        } else {
            // A recycled view already carries the holder it was tagged with when it was first
            // inflated.
            drawerHolder = (DrawerItemHolder) view.getTag();

        }

        // The list is a raw type, so each element must be a DrawerItem or this cast throws
        // ClassCastException.
        DrawerItem dItem = (DrawerItem) this.drawerItemList.get(position);

        // A resource id of 0 means the item has no icon, so the icon is set to GONE. The VISIBLE
        // branch restores the icon on recycled views that had it hidden.
        if (dItem.getImgResID() != 0) {
            drawerHolder.icon.setImageDrawable(view.getResources().getDrawable(dItem.getImgResID()));
            drawerHolder.icon.setVisibility(View.VISIBLE);
        } else {
            drawerHolder.icon.setVisibility(View.GONE);
        }
        drawerHolder.itemName.setText(dItem.getItemName());


        return view;
    }

    private static class DrawerItemHolder {
        TextView itemName;
        ImageView icon;
    }
}

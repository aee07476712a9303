package com.ralbevo.bus3012;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Adapter for the drawer's route lists. Each row is a nav_list_item with a check box labelled with
 * the route name and a colour strip chosen by route type.
 */
public class RouteAdapter extends ArrayAdapter<Route> {
    private final Context context;

    public RouteAdapter(Context context, ArrayList<Route> items) {
        super(context, R.layout.nav_list_item, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item at this position
        Route routeItem = getItem(position);

        // View-holder pattern: child views are looked up once per inflated row and cached in the
        // row's tag.
        RouteViewHolder viewHolder;
        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the row itself. parent is still
            // passed so the row gets its layout params.
            convertView = inflater.inflate(R.layout.nav_list_item, parent, false);

            // Find the child views.
            viewHolder = new RouteViewHolder();
            viewHolder.routeCheckBox = (CheckBox) convertView.findViewById(R.id.checkBoxRoute);
            viewHolder.colorView = (FrameLayout) convertView.findViewById(R.id.flColor);

            // Cache the views in the tag for later retrieval.
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag.
            viewHolder = (RouteViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object.
        viewHolder.routeCheckBox.setText(String.valueOf(routeItem.getName()));


        // Only types 0, 1 and 2 set a colour; for any other type a recycled row keeps its previous
        // colour.
        if (routeItem.getType()==0) {
            viewHolder.colorView.setBackgroundColor(Color.parseColor("#ffb92b2b"));
        } else if (routeItem.getType()==1) {
            viewHolder.colorView.setBackgroundColor(Color.parseColor("#ff80c12b"));
        } else if (routeItem.getType()==2) {
            viewHolder.colorView.setBackgroundColor(Color.parseColor("#fffdb516"));
        }


        return convertView;
    }
}

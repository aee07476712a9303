/*
 * Draws each Vehicle as its own map marker. The icon comes from a single layout inflated once in
 * the constructor and handed to an IconGenerator. For each vehicle, configureMarker rewrites that
 * shared image and text and takes a bitmap snapshot of it, so marker creation relies on calls not
 * overlapping. Each marker also gets a title, a centred anchor and the vehicle's visibility flag.
 */
package com.ralbevo.bus3012;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

public class VehicleClusterRenderer extends DefaultClusterRenderer<Vehicle> {
    private final IconGenerator iconGenerator;
    private ImageView imageView;
    private TextView numberText;
    private View markerView;

    public VehicleClusterRenderer(Context context, GoogleMap map, ClusterManager<Vehicle> clusterManager) {
        super(context, map, clusterManager);

        iconGenerator = new IconGenerator(context);
        // The layout is inflated without a parent because it is never attached to a window;
        // IconGenerator only measures and draws it.
        markerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
        numberText = (TextView) markerView.findViewById(R.id.num_txt);
        imageView = (ImageView) markerView.findViewById(R.id.img);

        iconGenerator.setContentView(markerView);
        // Removes the generator's default background, so the icon is only the inflated layout.
        iconGenerator.setBackground(null);

    }


    @Override
    protected void onBeforeClusterItemRendered(Vehicle vehicle, MarkerOptions markerOptions) {
        configureMarker(vehicle, markerOptions);
    }

    protected void configureMarker(Vehicle vehicle, MarkerOptions options) {

        // custom_marker_a is the fallback for any route type that equals neither of the two
        // strings checked below.
        int markerDrawable = R.drawable.custom_marker_a;
        if (vehicle.getRouteType().equals("\u041c")) {
            markerDrawable = R.drawable.custom_marker_m;
        } else if (vehicle.getRouteType().equals("\u0422\u0440")) {
            markerDrawable = R.drawable.custom_marker_t;
        }

        imageView.setImageResource(markerDrawable);
        // The image is turned by the heading minus 90 degrees. A dir of 90 gives no rotation, and
        // a dir of 0 gives -90.
        imageView.setRotation(vehicle.getDir() - 90);
        numberText.setText(String.valueOf(vehicle.getRouteNumber()));

        // makeIcon renders the shared view as it is right now, so it must follow the image and
        // text updates above. The title joins type and route number, then a space and the
        // registration number. A hidden vehicle still gets a marker, just an invisible one.
        options.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
                .title(String.valueOf(vehicle.getRouteType() + vehicle.getRouteNumber()) + " " + vehicle.getGosNum())
                .anchor(0.5f, 0.5f) // центрирование маркера
                .visible(vehicle.isVisible());
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<Vehicle> cluster) {
        // every vehicle is always drawn as its own marker
        return false;
    }
}

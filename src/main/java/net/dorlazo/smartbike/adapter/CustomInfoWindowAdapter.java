/*
 * Builds the whole info window for a tapped marker as a white vertical box with two dark-grey text
 * lines, and builds a new layout on every call. getInfoWindow always returns a view, so the map
 * does not fall back to getInfoContents, which returns null. The views take their context from
 * BaseApplication.getInstance(), so no activity is held by the window.
 */
package net.dorlazo.smartbike.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

import net.dorlazo.smartbike.app.BaseApplication;

/**
 * A bike marker's info window: the title (walking time) over the snippet (distance).
 */
public class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {

    @Override
    public View getInfoWindow(Marker marker) {
        Context context = BaseApplication.getInstance();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Padding is in pixels: 24 on the left and right, 12 on the top and bottom.
        layout.setPadding(24, 12, 24, 12);
        layout.addView(text(context, marker.getTitle()));
        layout.addView(text(context, marker.getSnippet()));
        return layout;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private TextView text(Context context, String content) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        textView.setText(content);
        return textView;
    }
}

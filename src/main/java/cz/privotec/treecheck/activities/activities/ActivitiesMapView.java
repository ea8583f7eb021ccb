package cz.privotec.treecheck.activities.activities;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The feed's small map, which shows the tree of the selected visit.
 */
public class ActivitiesMapView extends MapView {

    /**
     * Constructor used by layout inflation; the attributes go to MapView unchanged.
     */
    public ActivitiesMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

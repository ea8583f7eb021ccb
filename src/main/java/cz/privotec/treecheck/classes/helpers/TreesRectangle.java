/*
 * A map region given by its north-east and south-west corners plus the camera altitude it was seen
 * from. It decides whether a new region stays close enough to this one in both extent and zoom.
 */
package cz.privotec.treecheck.classes.helpers;

import com.google.android.gms.maps.model.LatLng;

public class TreesRectangle {

    LatLng neCoord;
    LatLng swCoord;
    float zoomedAltitude = 0.00f;

    public TreesRectangle(LatLng aneCoord, LatLng aswCoord, float azoomedAltitude) {
        this.neCoord = aneCoord;
        this.swCoord = aswCoord;
        this.zoomedAltitude = azoomedAltitude;
    }

    public boolean isRectIntersectAndZoomEnough(  TreesRectangle rect)
    {
        // The defaults are a 20 percent margin on each side and a 10 percent altitude tolerance,
        // checked against the other rectangle's altitude.
        return isRectIntersectAndZoomEnough( rect, 20.0f, 20.0f, rect.zoomedAltitude, 10);
    }

    public boolean isRectIntersectAndZoomEnough(  TreesRectangle rect, double newNeScale, double newSwScale, double newZoomScale, double zoomThreshold)
    {
        return intersectWith(rect, newNeScale, newSwScale) && isZoomEnough(newZoomScale, zoomThreshold);
    }

    /**
     * True when rect lies wholly inside this rectangle grown on every side by the given percent of
     * its height and width. Latitude uses newNeScale and longitude uses newSwScale. For latitudes
     * 50 to 51 and scale 20, latScale is 0.2, so rect must stay within 49.8 to 51.2.
     */
    private boolean intersectWith(  TreesRectangle rect, double newNeScale, double newSwScale)
    {

        double latScale = (this.neCoord.latitude - this.swCoord.latitude)/100 * newNeScale;

        double lngScale = (this.neCoord.longitude - this.swCoord.longitude)/100 * newSwScale;

        double newNELat = this.neCoord.latitude + latScale;
        double newNELng = this.neCoord.longitude + lngScale;
        double newSWLat = this.swCoord.latitude - latScale;
        double newSWLng = this.swCoord.longitude - lngScale;


        return      (rect.neCoord.latitude <= newNELat) && (rect.neCoord.longitude <= newNELng) &&
                    (rect.swCoord.latitude >= newSWLat) && (rect.swCoord.longitude >= newSWLng);
    }
    /**
     * Accepts altitudes within threshold percent of this one, bounds included; for example,
     * altitude 100 with threshold 10 allows 90 to 110.
     */
    private boolean isZoomEnough(double newZoomedAltitude, double zoomThreshold)
    {
        double zoomTolerance = this.zoomedAltitude / 100f * zoomThreshold;
        return newZoomedAltitude <= zoomTolerance + this.zoomedAltitude && newZoomedAltitude >= this.zoomedAltitude - zoomTolerance;


    }

}

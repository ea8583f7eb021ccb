// Part of the Google Maps stand-in (Google Maps has no such class): what markers and circles share.
// Each lives in its map's list until removed and tells the map when it changes.
package com.google.android.gms.maps.model;

import java.util.Collection;

abstract class MapObject {
    final Collection<Object> owner;
    final Runnable changed;
    private boolean visible;
    private float zIndex;

    MapObject(Collection<Object> owner, Runnable changed, boolean visible, float zIndex) {
        this.owner = owner;
        this.changed = changed;
        this.visible = visible;
        this.zIndex = zIndex;
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed.run();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed.run();
    }
}

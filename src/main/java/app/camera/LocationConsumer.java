/*
 * Writes each location it receives into the fragment's lastLocation, which LocationPollTask polls;
 * the raw Consumer type casts, so other argument types throw ClassCastException.
 */
package app.camera;

import android.location.Location;

public final class LocationConsumer implements java.util.function.Consumer {
    public final com.bridetra.dev.view.d_camera.ShootingFragment fragment;

    public LocationConsumer(com.bridetra.dev.view.d_camera.ShootingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object location) {
        this.fragment.lastLocation = (Location) location;
    }
}

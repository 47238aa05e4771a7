/*
 * Run by a Timer, it checks the fragment's lastLocation on each run and stops at the first fix or
 * after the 101st empty poll, releasing locationLatch once and cancelling both itself and its
 * Timer.
 */
package app.camera;

import android.location.Location;

import com.bridetra.dev.view.d_camera.ShootingFragment;

import java.util.Timer;
import java.util.TimerTask;

// Waits for a location fix; gives up after 100 polls.
public class LocationPollTask extends TimerTask {
    public int pollCount;
    public final ShootingFragment fragment;
    public final Timer timer;

    public LocationPollTask(ShootingFragment fragment, Timer timer) {
        this.pollCount = 0;
        this.fragment = fragment;
        this.timer = timer;
    }

    @Override
    public void run() {
        this.pollCount++;

        Location location = this.fragment.lastLocation;

        if (location != null || this.pollCount > 100) {
            // On timeout the fragment's requestLocation is called with false before waiters are
            // released.
            if (this.pollCount > 100 && location == null) {
                this.fragment.requestLocation(fragment.activity, false);
            }
            this.fragment.locationLatch.countDown();
            this.cancel();
            this.timer.cancel();
        }
    }
}

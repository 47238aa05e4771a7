/*
 * A screen posts this Runnable to run a small step on itself later. The int type picks the step,
 * and target must be the matching screen because each case casts it; a mismatch fails with
 * ClassCastException. Each step only sets an enabled flag or a handler's paused flag.
 */
package app.handler;

import com.bridetra.dev.view.a_main.AgreementActivity;
import com.bridetra.dev.view.a_main.HomeFragment;
import com.bridetra.dev.view.c_info.NewsFragment;
import com.bridetra.dev.view.d_camera.ShootingFragment;

/**
 * Delayed or posted steps of several screens. 4: the consent screen's Next button is usable again,
 * 5 and 8: home's and the camera's dialog handler pause while the screen is paused, 7: the news
 * text takes taps again.
 */
public final class DelayedStep implements Runnable {
    public final Object target;
    public final int type;

    public DelayedStep(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 4:
                ((AgreementActivity) target).nextButton.setEnabled(true);
                break;
            case 5:
                ((HomeFragment) target).handler.paused = true;
                break;
            case 7:
                ((NewsFragment) target).detailView.setEnabled(true);
                break;
            // Every type other than 4, 5 and 7 lands here, so 8 and any unknown type treat target
            // as the camera screen.
            default:
                ((ShootingFragment) target).messageHandler.paused = true;
                break;
        }
    }
}

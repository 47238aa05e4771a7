package app.cyrozo.callback;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

/**
 * Re-enables one view of the fragment: index 0 enables cyrozoImageView, and every other value
 * enables deleteButton.
 */
public final class MyCyrozoDetailEnabler implements Runnable {
    public final int index;

    public MyCyrozoDetailEnabler(MyCyrozoDetailFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    public final MyCyrozoDetailFragment fragment;

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                fragment.cyrozoImageView.setEnabled(true);
                break;
            default:
                fragment.deleteButton.setEnabled(true);
                break;
        }
    }
}

package app.cyrozo.callback;

import android.view.View;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListFragment;

/**
 * ずかんリストのローディング表示などのUI更新に使うクラスです。<br>
 * Class used for UI updates such as the loading display of the cyrozo list.<br>
 */
public final class MyCyrozoListUiRunnable implements Runnable {

    public final int step;
    public final MyCyrozoListFragment fragment;


    public MyCyrozoListUiRunnable(MyCyrozoListFragment fragment, int step) {
        this.step = step;
        this.fragment = fragment;
    }

    /**
     * ステップ0ではフラグを立て、それ以外ではローディングを表示します。
     */
    @Override
    public final void run() {
        switch (step) {
            case 0:
                // Pauses the error handler. The progress bar is left unchanged.
                this.fragment.errorHandler.paused = true;
                break;
            // Steps 1 and 2, and any other value such as the 3 posted by MyCyrozoListLoadRunnable,
            // all show the progress bar.
            case 1:
            case 2:
            default:
                this.fragment.progressBar.setVisibility(View.VISIBLE);
        }
    }
}

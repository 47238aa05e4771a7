/*
 * On a click it hands one of the walkthrough activity's own buttons to that activity's onClick, as
 * if that button had been pressed.
 */
package listener;

import android.view.View;

import com.bridetra.dev.view.walkThrough.WalkThroughActivity;

/**
 * Forwards a walkthrough button click to the activity's own click handling: 0 the previous button,
 * any other index the start button.
 */
public final class ClickListener implements View.OnClickListener {
    public final WalkThroughActivity activity;
    public final int index;

    public ClickListener(WalkThroughActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // Every index except 0 reaches the start button, so 1, 2 and higher all act the same.
        switch (this.index) {
            case 0:
                activity.onClick(activity.previousButton);
                break;
            default:
                activity.onClick(activity.startButton);
                break;
        }
    }
}

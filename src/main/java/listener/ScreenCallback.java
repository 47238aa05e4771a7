/*
 * One object acts as a page listener, link callback and Task completion listener, and the int type
 * names which screen it serves. In the shown code only onComplete does anything, and only for the
 * parental gate's fetch. There a successful fetch is activated through the app's RemoteConfig
 * singleton, and a failed one is logged with its exception.
 */
package listener;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bridetra.dev.view.c_info.LinkClickMovementMethod;
import com.bridetra.dev.view.walkThrough.PollingView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import remoteconfig.RemoteConfig;

/**
 * Callbacks of several screens that carry their screen: 4 the news detail's link
 * callback, 5 the parental gate's remote-config fetch, 6 the walkthrough's page listener.
 */
public final class ScreenCallback implements PollingView.OnPageChangedListener, LinkClickMovementMethod.LinkCallback, OnCompleteListener<Void> {
    public final Object screen;
    public final int type;

    public ScreenCallback(Object screen, int type) {
        this.screen = screen;
        this.type = type;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        // Only type 5 acts; 4, 6 and any other type end the callback with no effect.
        switch (this.type) {
            case 5:
                // A fetched config is activated, so the next read sees it.
                if (task.isSuccessful()) {
                    // Activation comes from the singleton rather than from screen, so it works
                    // whatever object was passed.
                    RemoteConfig.getInstance().activate();
                } else {
                    // The log tag is fixed and does not come from screen's class.
                    Log.w("GatePairActivity", "remote config fetch failed", task.getException());
                }
                break;
            default:
                break;
        }
    }
}

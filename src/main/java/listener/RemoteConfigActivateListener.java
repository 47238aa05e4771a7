/*
 * Reacts when a screen's remote-config fetch-and-activate task ends. For the picture-book list it
 * copies two config strings onto the fragment, then starts its first load. The camera and
 * walkthrough cases only log success or failure under the screen's class name.
 */
package listener;

import android.util.Log;

import androidx.annotation.NonNull;

import app.cyrozo.callback.MyCyrozoListLoadRunnable;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion of a screen's remote-config fetchAndActivate: 1 the picture-book list takes its page
 * size and list version from it and starts loading, 2 the camera, 3 the walkthrough.
 */
public final class RemoteConfigActivateListener implements OnCompleteListener<Boolean> {
    public final Object screen;
    public final int type;

    public RemoteConfigActivateListener(Object screen, int type) {
        this.screen = screen;
        this.type = type;
    }

    @Override
    public final void onComplete(@NonNull Task<Boolean> task) {
        switch (this.type) {
            case 1:
                MyCyrozoListFragment fragment = (MyCyrozoListFragment) screen;
                // These reads run whether or not the task succeeded, so a failed fetch still lets
                // the list load with whatever values the config already holds.
                fragment.pageSize = fragment.remoteConfig.getString("my_picture_book_page_size");
                fragment.cyrozoDbVersion = fragment.remoteConfig.getString("my_picture_book_db_version");
                // run() is called directly rather than posted, so loading starts inside this
                // callback and only after both fields are set.
                new MyCyrozoListLoadRunnable(fragment, 1).run();
                break;
            default:
                // Nothing on these screens depends on the fetched values.
                Log.d(screen.getClass().getSimpleName(), "remote config activated: " + task.isSuccessful());
                break;
        }
    }
}

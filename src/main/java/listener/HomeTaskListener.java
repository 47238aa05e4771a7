/*
 * Receives the outcome of home's Task completions; the int type decides whether listener or screen
 * is used. For type 1 the result is handed to a TokenFetcher.TokenListener. The default only logs
 * whether the task succeeded, tagged with the screen's class name. Raw types let one class accept
 * tasks of any result type.
 */
package listener;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import messaging.TokenFetcher;

/**
 * Completions of home's tasks. 1: the messaging token goes to the token listener, 2: the remote
 * config fetch.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class HomeTaskListener implements OnCompleteListener {
    public final Object screen;
    public final Object listener;
    // Type 1 reads only listener and the default reads only screen, so the unused field may be
    // anything.
    public final int type;

    public HomeTaskListener(Object screen, Object listener, int type) {
        this.screen = screen;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public final void onComplete(@NonNull Task task) {
        switch (this.type) {
            case 1:
                TokenFetcher.TokenListener tokenListener = (TokenFetcher.TokenListener) listener;
                if (task.isSuccessful()) {
                    // The result is cast to String, so a type-1 task must yield the token as a
                    // String.
                    tokenListener.onSuccess((String) task.getResult());
                } else {
                    // A failed task never reaches onSuccess; the listener hears only that there is
                    // no token.
                    tokenListener.onNoToken();
                }
                break;
            default:
                // Nothing on home depends on the fetched values.
                Log.d(screen.getClass().getSimpleName(), "remote config activated: " + task.isSuccessful());
                break;
        }
    }
}

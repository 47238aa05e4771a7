package app.cyrozo.callback;

import android.content.SharedPreferences;

import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListFragment;

import java.util.List;

import androidx.preference.PreferenceManager;
import security.PrefsHelper;
import app.task.UiTask;

/**
 * Background steps of list loading. Step 0 runs the error handler. Step 1 chooses between a DB
 * refresh, an API fetch or showing the stored books. Step 2 and above fetch a page of pageSize
 * from the API.
 */
public final class MyCyrozoListLoadRunnable implements Runnable {
    public final int step;
    public final MyCyrozoListFragment fragment;

    public MyCyrozoListLoadRunnable(MyCyrozoListFragment fragment, int step) {
        this.step = step;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                this.fragment.errorHandler.resume();
                break;
            case 1: {
                // Reads from DB offset 0. The result is used only when the stored version matches.
                List<SelectableCyrozoItem> list = fragment.toBookItems(fragment.loadDbBooks(0));
                if (!PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("key_cyrozo_db_version", "").equals(fragment.cyrozoDbVersion)) {
                    // The DB version changed: store the new version and reload
                    SharedPreferences.Editor editor = PrefsHelper.getPrefsEditor(fragment.getContext());
                    editor.putString("key_cyrozo_db_version", fragment.cyrozoDbVersion);
                    editor.apply();
                    fragment.isLoading = false;
                    fragment.mainHandler.post(new MyCyrozoListUiRunnable(fragment, 1));
                    // clearDatabaseThen receives step 2, whose run fetches a page of pageSize
                    // from the API.
                    fragment.clearDatabaseThen(new MyCyrozoListLoadRunnable(fragment, 2));
                } else {
                    fragment.isLoading = false;
                    // No stored books: show loading and fetch the first page from the API.
                    if (list.size() == 0) {
                        fragment.mainHandler.post(new MyCyrozoListUiRunnable(fragment, 2));
                        fragment.fetchBooks(WebApiUtil.setMyCyrozoListGet(fragment.pageSize));
                    } else if (!PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("key_is_added_cyrozo_data", false)) {
                        fragment.isLoading = true;
                        // isLoading stays true only in this branch, where the stored books are
                        // handed to the main handler.
                        fragment.mainHandler.post(new UiTask(fragment, list, 2));
                    } else {
                        // Books exist and the added-data flag is set: refresh the DB, then step 3
                        // fetches from the API.
                        fragment.mainHandler.post(new MyCyrozoListUiRunnable(fragment, 3));
                        fragment.clearDatabaseThen(new MyCyrozoListLoadRunnable(fragment, 3));
                    }
                }
                break;
            }
            case 2:
                fragment.fetchBooks(WebApiUtil.setMyCyrozoListGet(fragment.pageSize));
                break;
            default:
                fragment.fetchBooks(WebApiUtil.setMyCyrozoListGet(fragment.pageSize));
        }
    }
}

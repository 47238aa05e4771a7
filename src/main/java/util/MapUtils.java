/*
 * newHashMap returns a mutable map with one entry, and showDialog applies cancelability before
 * showing the dialog under the given tag.
 */
package util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

/**
 * Small helpers for event parameter maps and dialogs.
 */
public final class MapUtils {
    public static <K, V> HashMap<K, V> newHashMap(K key, V value) {
        HashMap<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static void showDialog(DialogFragment dialog, boolean cancelable, Fragment fragment, String tag) {
        dialog.setCancelable(cancelable);
        // The parent fragment manager is used, so the dialog lives in the same manager as the
        // fragment that opens it; the fragment must be attached, or this throws.
        dialog.show(fragment.getParentFragmentManager(), tag);
    }
}

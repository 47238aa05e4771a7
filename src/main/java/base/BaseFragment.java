/*
 * Helpers that the screens share. Every helper that calls requireContext or requireActivity must
 * run while the fragment is attached, or that call throws IllegalStateException. clearUserData and
 * the file helpers manage the login state and the image folders the screens read back. toFileName
 * is the single mapping from an entry id to its file name.
 */
package base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import jp.co.bridetra.NANICOLENS.R;

import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigSettings;

import security.PrefsHelper;

/**
 * Base of the app's screens: the network check, back handling, the login state, dialogs, remote
 * config and the image files the screens keep.
 */
public class BaseFragment extends Fragment {
    public boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline only when there is no active default network; a connected network without
        // internet counts as online.
        return manager.getActiveNetwork() == null;
    }

    /**
     * Goes back one screen, or leaves the app from the first one.
     */
    public void handleBackPressed() {
        // popBackStack returns false when nothing is left to pop, and only then does the activity
        // itself finish.
        if (!NavHostFragment.findNavController(this).popBackStack()) {
            requireActivity().finish();
        }
    }

    /**
     * Forgets the signed-in ID: the login flag, the ID, its access token and the token's expiry.
     */
    public void clearUserData() {
        SharedPreferences.Editor editor = PrefsHelper.getPrefsEditor(requireContext());
        PrefsHelper.setLoggedIn(editor, false);
        try {
            // A failure here is only printed; the flag and the token fields below are still
            // cleared and committed.
            PrefsHelper.setAccountId(requireContext(), "");
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        editor.putString("key_access_token", "");
        editor.putString("key_date_of_expiry", "");
        // commit writes synchronously, so the cleared state is stored before the caller goes on.
        editor.commit();
    }

    public void dismissDialogs() {
        // Every DialogFragment in the parent manager is dismissed, not only the ones this screen
        // showed.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        }
    }

    /**
     * Applies the fetch interval and the app's defaults to the remote config.
     */
    public void applyRemoteConfig(RemoteConfig remoteConfig) {
        remoteConfig.setConfigSettingsAsync(new RemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(43200L).build());
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    /**
     * The path of a folder of the app's files, made when missing.
     */
    public String getDirectoryPath(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // The result of mkdirs is ignored, so an existing folder is reused as it is.
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Creates an empty file name + extension in the folder dir.
     */
    public static File createFile(String name, String extension, String dir) throws IOException {
        File file = new File(dir, name + extension);
        // createNewFile does nothing when the file already exists, so an existing file is returned
        // unchanged rather than emptied.
        file.createNewFile();
        return file;
    }

    /**
     * An ID made safe to use as a file name.
     */
    public static String toFileName(String id) {
        // Every character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore: "a/b c" gives "a_b_c".
        return id.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}

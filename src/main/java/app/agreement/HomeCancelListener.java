/*
 * Cancel handler for dialogs on the home screen. Mode 0 calls logout(false), and any other mode
 * opens this app's page in the Play Store app and then dismisses the fragment's dialogs.
 */
package app.agreement;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bridetra.dev.view.a_main.HomeFragment;

public final class HomeCancelListener implements DialogInterface.OnCancelListener {

    public final HomeFragment fragment;
    public final int mode;

    public HomeCancelListener(HomeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (mode) {
            case 0: fragment.logout(false);break;
            default:
                // ストアのアプリページを開く
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=jp.co.bridetra.NANICOLENS"));
                    intent.setPackage("com.android.vending");
                    // Limiting the intent to the store package makes startActivity throw when that
                    // app is missing; the empty catch then also skips dismissDialogs, so the
                    // dialogs stay open.
                    fragment.startActivity(intent);
                    fragment.dismissDialogs();
                } catch (Exception e) {
                }
                    break;
        }
    }
}

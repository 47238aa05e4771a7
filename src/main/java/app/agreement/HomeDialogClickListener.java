/*
 * Button handler for dialogs on the home screen. Mode 0 calls logout(true), and any other mode
 * tries to open this app's Play Store page and then dismisses the fragment's dialogs.
 */
package app.agreement;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bridetra.dev.view.a_main.HomeFragment;

public final class HomeDialogClickListener implements DialogInterface.OnClickListener {

    public final HomeFragment fragment;
    public final int mode;

    public HomeDialogClickListener(HomeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: fragment.logout(true);break;
            default:
                // ストアのアプリページを開く
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=jp.co.bridetra.NANICOLENS"));
                    intent.setPackage("com.android.vending");
                    fragment.startActivity(intent);
                } catch (Exception e) {
                }
                // This runs outside the try, so the dialogs close even when the store page could
                // not be opened, which differs from HomeCancelListener.
                fragment.dismissDialogs();
                    break;
        }
    }
}

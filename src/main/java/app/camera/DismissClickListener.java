/*
 * Stateless button listener that just dismisses the clicked dialog; the single INSTANCE can be
 * shared by every dialog.
 */
package app.camera;

public final class DismissClickListener implements android.content.DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

package app.cyrozo.callback;

import android.content.Intent;

import com.bridetra.dev.service.MyCyrozoDetailResponse;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Binds the click action of fragment.actionButton once the task callback fires. Which listener
 * class and which mode are used depends on buttonIndex.
 */
public final class MyCyrozoDetailButtonBinder implements OnCompleteListener<Boolean> {


    public final MyCyrozoDetailFragment fragment;
    public final int buttonIndex;
    public final MyCyrozoDetailResponse response;

    public MyCyrozoDetailButtonBinder(MyCyrozoDetailFragment fragment, int buttonIndex, MyCyrozoDetailResponse response) {
        this.fragment = fragment;
        this.buttonIndex = buttonIndex;
        this.response = response;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        // Nothing runs unless task.isSuccessful() is true, and that includes closing the loading dialog.
        if (task.isSuccessful()) {
            new Intent("android.intent.action.VIEW").addCategory("android.intent.category.DEFAULT");
            ((Boolean) task.getResult()).booleanValue();
            fragment.loadingDialog.close();
            // Choose the click action of the button by its index
            switch (buttonIndex) {
                // Indexes 1, 3 and 5 give MyCyrozoDetailClickListener modes 0, 1 and 2. Indexes 2
                // and 4 give the Extra listener modes 0 and 1. Any other index keeps the current
                // listener.
                case 1:
                    fragment.actionButton.setOnClickListener(new PictureBookCategoryClickListener(fragment, response, 0));
                    break;
                case 2:
                    fragment.actionButton.setOnClickListener(new PictureBookClickListener(fragment, response, 0));
                    break;
                case 3:
                    fragment.actionButton.setOnClickListener(new PictureBookCategoryClickListener(fragment, response, 1));
                    break;
                case 4:
                    fragment.actionButton.setOnClickListener(new PictureBookClickListener(fragment, response, 1));
                    break;
                case 5:
                    fragment.actionButton.setOnClickListener(new PictureBookCategoryClickListener(fragment, response, 2));
                    break;
            }
        }
    }


}

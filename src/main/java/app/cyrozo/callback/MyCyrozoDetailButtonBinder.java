package app.cyrozo.callback;

import com.bridetra.dev.service.MyCyrozoDetailResponse;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Binds the click action of fragment.openBookButton once the task callback fires. Which listener
 * class and which mode are used depends on kinds.
 */
public final class MyCyrozoDetailButtonBinder implements OnCompleteListener<Boolean> {


    public final MyCyrozoDetailFragment fragment;
    public final int kinds;
    public final MyCyrozoDetailResponse response;

    public MyCyrozoDetailButtonBinder(MyCyrozoDetailFragment fragment, int kinds, MyCyrozoDetailResponse response) {
        this.fragment = fragment;
        this.kinds = kinds;
        this.response = response;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        // Nothing runs unless task.isSuccessful() is true, and that includes closing the loading dialog.
        if (task.isSuccessful()) {
            task.getResult().booleanValue();
            fragment.pictureBookLoading.close();
            // Choose the click action of the button by the entry's kinds
            switch (kinds) {
                // kinds 1, 3 and 5 give PictureBookCategoryClickListener types 0, 1 and 2; kinds 2
                // and 4 give PictureBookClickListener types 0 and 1. Any other kinds keeps the
                // current listener.
                case 1:
                    fragment.openBookButton.setOnClickListener(new PictureBookCategoryClickListener(fragment, response, 0));
                    break;
                case 2:
                    fragment.openBookButton.setOnClickListener(new PictureBookClickListener(fragment, response, 0));
                    break;
                case 3:
                    fragment.openBookButton.setOnClickListener(new PictureBookCategoryClickListener(fragment, response, 1));
                    break;
                case 4:
                    fragment.openBookButton.setOnClickListener(new PictureBookClickListener(fragment, response, 1));
                    break;
                case 5:
                    fragment.openBookButton.setOnClickListener(new PictureBookCategoryClickListener(fragment, response, 2));
                    break;
            }
        }
    }


}

/*
 * Runs when a remote config task completes and sets the fragment's picture book title text for a
 * category. Categories 1 to 5 select the insect, plant, mammal, bird and reptile/amphibian name
 * keys.
 */
package app.cyrozo.callback;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class PictureBookNameCallback implements OnCompleteListener {
    // コンストラクタ
    public PictureBookNameCallback( MyCyrozoDetailFragment fragment , int category ) {
        this.category = category;
        this.fragment = fragment;
    }

    public final int category;
    public final MyCyrozoDetailFragment fragment;

    @Override
    public final void onComplete( Task task ) {
        // A failed task leaves the name view as it was.
        if ( task.isSuccessful() ) {
            ( ( Boolean ) task.getResult() ).booleanValue();
            // The returned task is not awaited; the names below come from the values active now.
            fragment.remoteConfig.fetchAndActivate();
            // Unlike the cover callback, there is no context check here, and any category outside
            // 1 to 5 leaves the text unchanged.
            switch ( category ) {
                case 1: fragment.pictureBookNameView.setText( fragment.remoteConfig.getString( "picture_book_name_insect" ) ); break;
                case 2: fragment.pictureBookNameView.setText( fragment.remoteConfig.getString( "picture_book_name_plant" ) ); break;
                case 3: fragment.pictureBookNameView.setText( fragment.remoteConfig.getString( "picture_book_name_mammal" ) ); break;
                case 4: fragment.pictureBookNameView.setText( fragment.remoteConfig.getString( "picture_book_name_bird" ) ); break;
                case 5: fragment.pictureBookNameView.setText( fragment.remoteConfig.getString( "picture_book_name_reptile_amphibian" ) ); break;
            }
        }
    }
}

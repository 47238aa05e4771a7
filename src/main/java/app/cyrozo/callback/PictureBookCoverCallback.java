/*
 * Runs when a remote config task completes and loads the picture book cover for a category into
 * the fragment's cover view with Glide. Categories 1 to 5 select the insect, plant, mammal, bird
 * and reptile/amphibian cover keys. The numbering differs from the click listeners' type values,
 * which start at 0.
 */
package app.cyrozo.callback;

import com.bumptech.glide.Glide;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class PictureBookCoverCallback implements OnCompleteListener {
    // コンストラクタ
    public PictureBookCoverCallback( MyCyrozoDetailFragment fragment , int category ) {
        this.category = category;
        this.fragment = fragment;
    }

    public final int category;
    public final MyCyrozoDetailFragment fragment;

    @Override
    public final void onComplete( Task task ) {
        // A failed task leaves the cover view untouched.
        if ( task.isSuccessful() ) {
            ( ( Boolean ) task.getResult() ).booleanValue();
            // The task returned here is not awaited, so the reads below use the values already
            // active.
            fragment.remoteConfig.fetchAndActivate();
            // 表紙画像を取得して表示する。
            if ( fragment.getContext() != null ) {
                // Glide.with needs a context, and getContext is null after the fragment detaches,
                // so the cover load is skipped then. A category outside 1 to 5 matches no case and
                // loads nothing.
                switch ( category ) {
                    case 1:
                        // Glide loads the URL asynchronously, so the image appears in the view
                        // later.
                        Glide.with( fragment.getContext() ).load( fragment.remoteConfig.getString( "picture_book_cover_insect" ) ).into( fragment.pictureBookCoverView );
                        break;
                    case 2:
                        Glide.with( fragment.getContext() ).load( fragment.remoteConfig.getString( "picture_book_cover_plant" ) ).into( fragment.pictureBookCoverView );
                        break;
                    case 3:
                        Glide.with( fragment.getContext() ).load( fragment.remoteConfig.getString( "picture_book_cover_mammal" ) ).into( fragment.pictureBookCoverView );
                        break;
                    case 4:
                        Glide.with( fragment.getContext() ).load( fragment.remoteConfig.getString( "picture_book_cover_bird" ) ).into( fragment.pictureBookCoverView );
                        break;
                    case 5:
                        Glide.with( fragment.getContext() ).load( fragment.remoteConfig.getString( "picture_book_cover_reptile_amphibian" ) ).into( fragment.pictureBookCoverView );
                        break;
                }
            }
        }
    }
}

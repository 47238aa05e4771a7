/*
 * Opens the picture book for a detail response when a view is tapped. The type chooses the remote
 * config key for the URL: 0 insect, 1 mammal, and any other value reptile and amphibian.
 */
package app.cyrozo.callback;

import android.view.View;

import com.bridetra.dev.service.MyCyrozoDetailResponse;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

public final class PictureBookCategoryClickListener implements View.OnClickListener {
    // コンストラクタ
    public PictureBookCategoryClickListener( MyCyrozoDetailFragment fragment , MyCyrozoDetailResponse response , int type ) {
        this.type = type;
        this.fragment = fragment;
        this.response = response;
    }
    public final int type;
    public final MyCyrozoDetailFragment fragment;
    public final MyCyrozoDetailResponse response;
    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick( View v ) {
        // The URL is read from remote config at click time, so it reflects whatever values are
        // active at that moment rather than when the listener was built.
        switch ( type ) {
            case 0 :
                fragment.openPictureBook( response , fragment.remoteConfig.getString( "picture_book_url_insect" ) );
                return;
            case 1 :
                fragment.openPictureBook( response , fragment.remoteConfig.getString( "picture_book_url_mammal" ) );
                return;
            // Every type other than 0 and 1, negatives included, ends here.
            default :
                fragment.openPictureBook( response , fragment.remoteConfig.getString( "picture_book_url_reptile_amphibian" ) );
                return;
        }
    }
}

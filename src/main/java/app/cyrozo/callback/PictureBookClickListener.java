/*
 * Opens the picture book for a detail response when a view is tapped, reading the URL from remote
 * config by type: 0 gives the plant URL and any other value gives the bird URL.
 */
package app.cyrozo.callback;

import android.view.View;

import com.bridetra.dev.service.MyCyrozoDetailResponse;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

public final class PictureBookClickListener implements View.OnClickListener {
    // コンストラクタ
    public PictureBookClickListener( MyCyrozoDetailFragment fragment , MyCyrozoDetailResponse response , int type ) {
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
        // The URL lookup happens per click, so a later remote config activation changes which page
        // opens.
        switch ( type ) {
            case 0 :
                fragment.openPictureBook( response , fragment.remoteConfig.getString( "picture_book_url_plant" ) );
                return;
            // Every type except 0 lands here, not only a type of 1.
            default :
                fragment.openPictureBook( response , fragment.remoteConfig.getString( "picture_book_url_bird" ) );
                return;
        }
    }
}

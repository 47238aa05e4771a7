/*
 * Turns an image path into a downscaled JPEG and opens a prepared activity with it as the "image"
 * extra. The fragment, stream and intent come in as Object fields and are cast back when the path
 * arrives, so each must really be of the expected class or the callback throws ClassCastException.
 */
package app.cyrozo.callback;

import android.content.Intent;
import android.graphics.Bitmap;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

import java.io.ByteArrayOutputStream;

/**
 * Opens the enlarged image once its path is known. fragment, stream and intent are cast to
 * MyCyrozoDetailFragment, ByteArrayOutputStream and Intent in onImagePath; type is never read.
 */
public final class CyrozoMultiTask implements MyCyrozoDetailFragment.OnImagePathListener {
    // コンストラクタ
    public CyrozoMultiTask( Object fragment , Object stream , Object intent , int type ) {
        this.type = type;
        this.fragment = fragment;
        this.stream = stream;
        this.intent = intent;
    }

    public final int type;
    public final Object fragment;
    public final Object stream;
    public final Object intent;


    @Override
    public void onImagePath(String key) {
        MyCyrozoDetailFragment fragment = ( MyCyrozoDetailFragment ) this.fragment;
        ByteArrayOutputStream stream = ( ByteArrayOutputStream ) this.stream;
        Intent intent = ( Intent ) this.intent;
        // An empty key skips everything: no bitmap is loaded and no activity starts.
        if (!key.isEmpty()) {
            // resizeBitmap receives 600 by 600 as its size values, so the loaded bitmap is shrunk
            // before it is compressed.
            Bitmap compressImage = MyCyrozoDetailFragment.resizeBitmap( MyCyrozoDetailFragment.loadBitmap( key ) , 600f , 600f );
            // JPEG quality 70 is written into the shared stream, whose bytes then become the
            // intent extra.
            compressImage.compress( Bitmap.CompressFormat.JPEG , 70 , stream );
            intent.putExtra( "image" , stream.toByteArray() );
            fragment.startActivity( intent );

            // getActivity returns null once the fragment is detached, so the fade transition is
            // skipped then.
            if ( fragment.getActivity() != null ) {
                fragment.getActivity().overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
            }
        }
    }

}

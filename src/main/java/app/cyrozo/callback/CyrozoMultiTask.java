package app.cyrozo.callback;

import android.content.Intent;
import android.graphics.Bitmap;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

import java.io.ByteArrayOutputStream;

/**
 * One object serves five callback interfaces. x, y and z are cast according to which method runs,
 * so the constructor arguments must match that method's order. type is only read in apply.
 */
public final class CyrozoMultiTask implements MyCyrozoDetailFragment.OnImagePathListener {
    // コンストラクタ
    public CyrozoMultiTask( Object x , Object y , Object z , int type ) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final int type;
    public final Object x;
    public final Object y;
    public final Object z;


    @Override
    public void onImagePath(String key) {
        MyCyrozoDetailFragment fragment = ( MyCyrozoDetailFragment ) x;
        ByteArrayOutputStream stream = ( ByteArrayOutputStream ) y;
        Intent intent = ( Intent ) z;
        // An empty key starts nothing: no image is encoded and no activity is opened.
        if (!key.isEmpty()) {
            // The bitmap is resized with 600 by 600 as its bounds, compressed as JPEG at quality
            // 70, and the bytes go into the "image" extra.
            Bitmap compressImage = MyCyrozoDetailFragment.resizeBitmap( MyCyrozoDetailFragment.loadBitmap( key ) , 600f , 600f );
            compressImage.compress( Bitmap.CompressFormat.JPEG , 70 , stream );
            intent.putExtra( "image" , stream.toByteArray() );
            fragment.startActivity( intent );

            if ( fragment.getActivity() != null ) {
                fragment.getActivity().overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
            }
        }
    }

}

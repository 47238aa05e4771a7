/*
 * Glide decoder that hands the loaded model back as a FileResource without opening it, so a load
 * ends with the File object itself rather than image data.
 */
package app.glide.file;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

/**
 * ファイルをそのままリソースとして返すデコーダ
 */
public class FileDecoder implements ResourceDecoder {
    /**
     * Returns the model wrapped without reading it. A model that is not a File throws
     * ClassCastException here.
     */
    @Override
    public Resource decode( Object model , int width , int height , Options options ) {
        return new FileResource( ( File ) model );
    }

    @Override
    public boolean handles( Object model , Options options ) {
        // Accepts every model, so the cast in decode is the only type check.
        return true;
    }
}

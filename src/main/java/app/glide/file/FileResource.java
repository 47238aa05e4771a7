/*
 * Wraps a non-null File as a Glide resource so that FileDecoder can return it. get hands back that
 * same object, and getResourceClass reports the runtime class of the object, which is File or a
 * subclass of it.
 */
package app.glide.file;

import java.io.File;
import java.util.Objects;

import com.bumptech.glide.load.engine.Resource;

/**
 * ファイルを保持するリソース
 */
public class FileResource implements Resource {
    public final Object file;

    public FileResource( File file ) {
        // A null file is rejected here with a NullPointerException.
        Objects.requireNonNull( file , "Argument must not be null" );
        this.file = file;
    }

    @Override
    public Class getResourceClass() {
        return file.getClass();
    }

    @Override
    public final Object get() {
        return file;
    }

    @Override
    public final int getSize() {
        // The size is fixed at 1 whatever the file's length. recycle does nothing because no
        // stream is held open.
        return 1;
    }

    @Override
    public void recycle() {}
}

package f2;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * Transcodes a resource of type Z into one of type R.
 */
public interface b_2<Z, R> {

    Resource<R> transcode(Resource<Z> resource, Options options);
}

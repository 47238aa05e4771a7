/*
 * Parses the image response body with Gson and checks jsonImg, books and image in turn. Only when
 * all three are non-null does the fragment get the Base64 text in imageData and the decoded
 * bitmap, with the error and progress views hidden. Every other success outcome, and every failure
 * except the UNSUPPORTED code, leaves the error view showing and the progress view hidden.
 */
package app.cyrozo.callback;

import com.bridetra.dev.service.MyCyrozoDetailImageResponse;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;

/**
 * Handles the image request for one cyrozo entry. It either shows the decoded image and saves it on
 * a background thread, or shows the error view.
 */
public class MyCyrozoDetailImageCallback implements WebApiTaskExecutor.OperateWebApiCallback {
    public final MyCyrozoDetailFragment fragment;
    public final String cyrozoId;
    public MyCyrozoDetailImageCallback(MyCyrozoDetailFragment fragment, String cyrozoId) {
        this.fragment = fragment;
        this.cyrozoId = cyrozoId;
    }

    @Override
    public void onFailed(WebApiErrorResponse webApiErrorResponse) {
        // An error_code of UNSUPPORTED throws instead of changing the views, so they stay as they
        // were.
        if (webApiErrorResponse.error_code.equals("UNSUPPORTED")) {
            throw new UnsupportedOperationException("UnsupportedOperationException() throw. ");
        }
        fragment.errorView.setVisibility(android.view.View.VISIBLE);
        fragment.progressView.setVisibility(android.view.View.INVISIBLE);
    }

    @Override
    public void onSuccess(String responseBody) {
        Gson jsonConverter = new Gson();
        MyCyrozoDetailImageResponse jsonImg = jsonConverter.fromJson(responseBody, MyCyrozoDetailImageResponse.class);
        if (jsonImg != null) {
            MyCyrozoDetailImageResponse.Books books = jsonImg.books;
            if (books != null) {
                String base64Img = books.image;
                if (base64Img != null) {
                    // imageData is set before the task is built, so the task receives the same
                    // string that was decoded.
                    fragment.imageData = base64Img;
                    fragment.cyrozoImageView.setImageBitmap(MyCyrozoDetailFragment.decodeBitmap(base64Img));
                    fragment.errorView.setVisibility(android.view.View.INVISIBLE);
                    fragment.progressView.setVisibility(android.view.View.INVISIBLE);
                    // A new single-thread executor runs the one CyrozoImageTask for cyrozoId.
                    // shutdown still lets that task finish but accepts no more work, and the
                    // return skips the error handling below.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(fragment.new CyrozoImageTask(cyrozoId, fragment.imageData));
                    executor.shutdown();
                    return;
                }
            }
        }
        // Reached when the body parses to null, or when books or image is missing.
        fragment.errorView.setVisibility(android.view.View.VISIBLE);
        fragment.progressView.setVisibility(android.view.View.INVISIBLE);
    }
}

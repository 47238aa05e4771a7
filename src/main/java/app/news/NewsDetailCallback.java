package app.news;

import android.text.util.Linkify;
import android.view.View;

import com.bridetra.dev.service.NewsDetailResponse;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.view.c_info.LinkClickMovementMethod;
import com.bridetra.dev.view.c_info.NewsDetail;
import com.bridetra.dev.view.c_info.NewsFragment;

import app.dialog.MessageDialogFragment;
import app.error.ErrorDialogClickListener;
import app.json.JsonConverter;
import app.cyrozo.callback.FragmentCancelListener;

import java.util.ArrayList;
import java.util.Objects;

import jp.co.bridetra.NANICOLENS.R;

import t1.k_2;

/**
 * お知らせ詳細 Fragment作成処理を担うcallbackの実装
 */
public class NewsDetailCallback implements WebApiTaskExecutor.OperateWebApiCallback {

    private final NewsFragment fragment;

    public NewsDetailCallback(NewsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Nothing visible happens when the response or its error code is null. "UNSUPPORTED" throws
     * out of the callback, "UE00001" opens a two-button dialog, and any other code goes to
     * showError.
     */
    @Override
    public void onFailed(WebApiErrorResponse errorResponse) {
        Objects.toString(errorResponse);

        String errorCode = null;
        if (errorResponse != null && (errorCode = errorResponse.error_code) != null) {
            if (errorCode.equals("UNSUPPORTED")) {
                // サポートされていないエラーコードの場合は例外を投げる
                throw new UnsupportedOperationException("UnsupportedOperationException() throw. " );
            } else if (errorCode.equals("UE00001")) {
                // UE00001
                MessageDialogFragment dialog = new MessageDialogFragment();
                dialog.message = fragment.u(R.string.web_api_error_message_UE00001);
                dialog.positiveText = fragment.u(R.string.dialog_ok);
                dialog.positiveListener = new ErrorDialogClickListener(fragment, 3);
                dialog.negativeText = fragment.u(R.string.dialog_cancel);
                dialog.negativeListener = new FragmentCancelListener(fragment, 1);
                dialog.l0(false);
                dialog.m0(fragment.q(), "");
            } else {
                // その他のエラー
                fragment.showError(errorResponse);
            }
        } else {
            Objects.toString(errorResponse);
        }
    }

    /**
     * A null parse result or a missing news item is shown through showError(null). Otherwise the
     * date, title, body and image are filled in.
     */
    @Override
    public void onSuccess(String httpResponse){
        JsonConverter converter = new JsonConverter();
        NewsDetailResponse response = converter.fromJson(httpResponse, NewsDetailResponse.class);
        if(response == null || response.news == null){
            // 取得失敗
            fragment.showError(null);
            return;
        }
        Objects.toString(response);

        // 日付 (yyyy-MM-dd → yyyy/MM/dd)
        NewsDetail news = response.news;
        String day;
        if (news.start != null) {
            // This keeps the first 10 characters and turns '-' into '/', so "yyyy-MM-ddTHH:mm"
            // becomes "yyyy/MM/dd". A non-null start shorter than 10 characters throws
            // StringIndexOutOfBoundsException.
            day = news.start.substring(0, 10).replace('-', '/');
        } else {
            day = "";
        }
        fragment.dateText.setText(day);
        fragment.titleText.setText(response.news.title);
        fragment.bodyText.setText(response.news.text);
        // This must follow setText, because Linkify only scans the text already in the view.
        Linkify.addLinks(fragment.bodyText, Linkify.WEB_URLS);
        // This is set after Linkify, which may install its own movement method when it finds
        // links, and this call replaces it.
        fragment.bodyText.setMovementMethod(
                new LinkClickMovementMethod(fragment.l(), new androidx.room.b_2(fragment, 4)));

        // 画像
        if (response.news.image_url != null) {
            // When l() returns null no request is made and the placeholder is shown, the same as
            // for a missing URL.
            if (fragment.l() == null) {
                fragment.newsImage.setVisibility(View.INVISIBLE);
                fragment.noImageView.setVisibility(View.VISIBLE);
            } else {
                com.bumptech.glide.f_2 request = (com.bumptech.glide.f_2) com.bumptech.glide.b_2.d(fragment.l())
                        .m(response.news.image_url)
                        .d(k_2.a);
                ImageLoadListener imageListener = new ImageLoadListener(fragment);

                // The request's listener list is replaced by one holding only imageListener.
                // Adding to it after the assignment still counts, since the request holds this
                // same list object.
                request.P = null;
                ArrayList listeners = new ArrayList();
                request.P = listeners;

                listeners.add(imageListener);
                request.u(fragment.newsImage);
            }
        } else {
            fragment.newsImage.setVisibility(View.INVISIBLE);
            fragment.noImageView.setVisibility(View.VISIBLE);
        }
    }

}

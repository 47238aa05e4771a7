/*
 * Takes the result of the news detail web API call and fills a NewsFragment from it. On failure it
 * switches on the error code: "UNSUPPORTED" throws, "UE00001" shows an OK/Cancel dialog, and any
 * other code goes to the fragment's showError. A null response or null code does nothing. On
 * success it parses the JSON body with Gson, then writes the date, title, linkified text and image
 * into the fragment's views, which must already exist.
 */
package app.news;

import android.text.util.Linkify;
import android.view.View;

import com.bridetra.dev.service.NewsDetailResponse;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.view.c_info.LinkClickMovementMethod;
import com.bridetra.dev.view.c_info.NewsDetail;
import com.bridetra.dev.view.c_info.NewsFragment;

import dialog.MessageDialogFragment;
import dialog.ErrorDialogClickListener;
import com.google.gson.Gson;
import app.cyrozo.callback.FragmentCancelListener;

import jp.co.bridetra.NANICOLENS.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import listener.ScreenCallback;

/**
 * お知らせ詳細 Fragment作成処理を担うcallbackの実装
 */
public class NewsDetailCallback implements WebApiTaskExecutor.OperateWebApiCallback {

    private final NewsFragment fragment;

    public NewsDetailCallback(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailed(WebApiErrorResponse errorResponse) {
        String errorCode = null;
        if (errorResponse != null && (errorCode = errorResponse.error_code) != null) {
            if (errorCode.equals("UNSUPPORTED")) {
                // サポートされていないエラーコードの場合は例外を投げる
                throw new UnsupportedOperationException("UnsupportedOperationException() throw. " );
            } else if (errorCode.equals("UE00001")) {
                // UE00001
                MessageDialogFragment dialog = new MessageDialogFragment();
                dialog.message = fragment.getString(R.string.web_api_error_message_UE00001);
                dialog.positiveButtonText = fragment.getString(R.string.dialog_ok);
                // The OK and Cancel actions come from these two listeners; setCancelable(false)
                // below means only a button press closes the dialog.
                dialog.positiveListener = new ErrorDialogClickListener(fragment, 3);
                dialog.negativeButtonText = fragment.getString(R.string.dialog_cancel);
                dialog.negativeListener = new FragmentCancelListener(fragment, 1);
                dialog.setCancelable(false);
                dialog.show(fragment.getParentFragmentManager(), "");
            } else {
                // その他のエラー
                fragment.showError(errorResponse);
            }
        }
    }

    @Override
    public void onSuccess(String httpResponse){
        Gson converter = new Gson();
        // Gson's fromJson returns null for an empty body, so the check below treats that like a
        // missing news object.
        NewsDetailResponse response = converter.fromJson(httpResponse, NewsDetailResponse.class);
        if(response == null || response.news == null){
            // 取得失敗
            fragment.showError(null);
            return;
        }

        // 日付 (yyyy-MM-dd → yyyy/MM/dd)
        NewsDetail news = response.news;
        String day;
        if (news.start != null) {
            // Only the first ten characters are kept, so any time part after the date is dropped;
            // a start shorter than ten characters throws StringIndexOutOfBoundsException.
            day = news.start.substring(0, 10).replace('-', '/');
        } else {
            day = "";
        }
        fragment.dayView.setText(day);
        fragment.titleView.setText(response.news.title);
        fragment.detailView.setText(response.news.text);
        Linkify.addLinks(fragment.detailView, Linkify.WEB_URLS);
        // Links added by Linkify only react to taps once a movement method is set; this one passes
        // taps to LinkClickMovementMethod with a ScreenCallback on this fragment.
        fragment.detailView.setMovementMethod(
                new LinkClickMovementMethod(fragment.getContext(), new ScreenCallback(fragment, 4)));

        // 画像
        if (response.news.image_url != null) {
            // When getContext() returns null no request is made and the placeholder is shown, the same as
            // for a missing URL.
            if (fragment.getContext() == null) {
                fragment.newsImage.setVisibility(View.INVISIBLE);
                fragment.noImageView.setVisibility(View.VISIBLE);
            } else {
                com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(fragment.getContext())
                        .load(response.news.image_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                ImageLoadListener imageListener = new ImageLoadListener(fragment);

                // The request's listener list is replaced by one holding only imageListener.
                request.listener(imageListener);

                // into() starts the load; on failure ImageLoadListener swaps in the no-image view,
                // on success visibility is left untouched.
                request.into(fragment.newsImage);
            }
        } else {
            // A null image URL shows the no-image view straight away and makes no request.
            fragment.newsImage.setVisibility(View.INVISIBLE);
            fragment.noImageView.setVisibility(View.VISIBLE);
        }
    }

}

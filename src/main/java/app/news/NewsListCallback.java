/*
 * Takes the news list web API result and builds the list screen of a NewsListFragment. On failure,
 * "UNSUPPORTED" throws, "UE00001" shows an OK/Cancel dialog and other codes go to showError, while
 * a null response or null code is ignored. On success the JSON is parsed with Gson, each entry is
 * copied into a NewsViewItem, and the list is sorted newest first. A NewsListAdapter with a
 * vertical LinearLayoutManager is then attached to the fragment's RecyclerView.
 */
package app.news;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bridetra.dev.service.NewsListResponse;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.view.c_info.NewsDetail;
import com.bridetra.dev.view.c_info.NewsListFragment;

import dialog.MessageDialogFragment;
import com.google.gson.Gson;
import listener.CloseClickListener;
import app.cyrozo.callback.CyrozoDialogCancelListener;

import java.util.ArrayList;
import java.util.Comparator;

import jp.co.bridetra.NANICOLENS.R;

/**
 * お知らせ一覧 Fragment作成処理を担うcallbackの実装
 */
public class NewsListCallback implements WebApiTaskExecutor.OperateWebApiCallback {

    private final NewsListFragment fragment;

    public NewsListCallback(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailed(WebApiErrorResponse errorResponse) {
        // errorCode is assigned only inside the condition, so with a null response or null code no
        // branch runs and nothing is shown.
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
                // DialogClickListener with kind 0 makes the OK button call logout(true) on this
                // fragment.
                dialog.positiveListener = new DialogClickListener(fragment, 0);
                dialog.negativeButtonText = fragment.getString(R.string.dialog_cancel);
                dialog.negativeListener = new CyrozoDialogCancelListener(fragment, 1);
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
        NewsListResponse response = converter.fromJson(httpResponse, NewsListResponse.class);
        if(response == null || response.news == null || response.news.list == null || response.news.list.size() == 0){
            // お知らせなし
            MessageDialogFragment dialog = new MessageDialogFragment();
            // An empty body, or an absent or empty list, gets a message with only an OK button.
            dialog.message = fragment.getString(R.string.news_list_no_news);
            dialog.negativeButtonText = fragment.getString(R.string.dialog_ok);
            dialog.setCancelable(false);
            dialog.show(fragment.getParentFragmentManager(), "");
            // No adapter is bound on this path, so onBindViewHolder never runs to hide the
            // progress bar; it is stopped and hidden here instead.
            fragment.progressBar.clearAnimation();
            fragment.progressBar.setVisibility(View.INVISIBLE);
            return;
        }

        ArrayList<NewsViewItem> items = new ArrayList<>();
        // Each entry is copied field by field into a NewsViewItem, and an empty list never reaches
        // this loop.
        for (NewsDetail detail : response.news.list) {
            NewsViewItem item = new NewsViewItem();
            item.code = detail.code;
            item.title = detail.title;
            item.imageUrl = detail.image_url;
            item.summary = detail.summary;
            item.start = detail.start;
            item.end = detail.end;
            item.unread = detail.unread;
            items.add(item);
        }
        // The sort below orders by start descending, then by code descending. Codes break ties
        // only when the whole start strings match, not just the day. For example, codes "B" and
        // "A" with equal start give B first. A null start or code throws NullPointerException
        // during the sort.
        // 開始日の降順、同じ日ならコードの降順
        items.sort(Comparator.comparing(StartKeyFunction.instance, Comparator.reverseOrder())
                .thenComparing(CodeKeyFunction.instance, Comparator.reverseOrder()));

        // The adapter keeps the fragment's progress bar so that its first bind can hide it.
        NewsListAdapter adapter = new NewsListAdapter(items, fragment.getContext(), fragment.progressBar);
        adapter.clickListener = new CloseClickListener(fragment, 8);
        // setHasFixedSize(true) tells RecyclerView that content changes do not change its own
        // size, which saves layout passes.
        fragment.recyclerView.setHasFixedSize(true);
        // 縦方向のリスト
        LinearLayoutManager manager = new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.VERTICAL, false);
        fragment.recyclerView.setLayoutManager(manager);
        fragment.recyclerView.setAdapter(adapter);

        // 前回の表示位置へ戻す
        if (fragment.fromNewsList && fragment.code != null) {
            // fragment.code is parsed as an integer and used as an adapter position; a non-numeric
            // value throws NumberFormatException.
            fragment.recyclerView.scrollToPosition(Integer.parseInt(fragment.code));
        }
    }
}

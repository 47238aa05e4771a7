package app.cyrozo.callback;

import app.handler.PostedStep;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetra.dev.data.db.MyCyrozoListInfo;
import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListFragment;

import java.util.List;

import androidx.preference.PreferenceManager;
import security.PrefsHelper;

/**
 * マイずかんスクロール時のリスナクラス<br>
 * Listener class when scrolling "My Cyrozo"
 */
public class MyCyrozoListScrollListener extends RecyclerView.OnScrollListener {


    public MyCyrozoListScrollListener(MyCyrozoListFragment fragment) {
        this.fragment = fragment;
    }

    public final MyCyrozoListFragment fragment;

    /**
     * 画面の最下部までスクロールしたときに「マイずかん」リストに表示するアイテムを追加します。<br>
     * DBのアイテムを表示中でない場合はAPIから次のページを取得します。<br>
     * DBのアイテムを表示中の場合はDBから次のアイテムを取得し、無い場合はAPIから次のページを取得します。<br>
     * Adds items to the "My Cyrozo" list when the screen is scrolled to the bottom.<br>
     * If DB items are not being shown, the next page is requested from the API.<br>
     * If DB items are being shown, the next items are read from the DB, or the next page is requested from the API if there are none.<br>
     *
     * @param recyclerView スクロール中RecyclerView
     * @param dx           X軸移動量
     * @param dy           Y軸移動量
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Runs only when the list cannot scroll further down. This repeats on every scroll event
        // at the bottom.
        if (!recyclerView.canScrollVertically(1)) {
            // When isLoading is false the next API page is requested. When it is true, the next DB
            // items are read instead.
            if (!this.fragment.isLoading) {
                // 新たにオフセットを持っている場合のみ通信を発火する
                // Generate communication only if there is a new offset.
                String apiOffset = PrefsHelper.getApiOffset(fragment.getContext());

                if (!apiOffset.equals("")) {
                    //新たな通信を発火
                    //Generate new communication
                    this.fragment.mainHandler.post(new PostedStep(this, 7));

                    this.fragment.fetchBooks(
                            WebApiUtil.setMyCyrozoListGetFrom2page(this.fragment.pageSize,
                                    PrefsHelper.getApiOffset(this.fragment.getContext())));
                }
            } else if (!PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("key_db_offset", "").equals("")) {
                // アダプターに登録されているリストを取得
                List<SelectableCyrozoItem> oldItems = this.fragment.adapter.selectableItems;
                //DBから新しく取得したリストを取得
                List<MyCyrozoListInfo> myCyrozoListData = this.fragment.loadDbBooks(Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("key_db_offset", "")));
                List<SelectableCyrozoItem> newItems = this.fragment.toBookItems(myCyrozoListData);
                //既存のリストに新しく取得したリストを追加
                if (oldItems != null && newItems.size() > 0) {
                    oldItems.addAll(newItems);
                    this.fragment.adapter.selectableItems = oldItems;
                    this.fragment.adapter.notifyDataSetChanged();
                } else {
                    // With no adapter list or no further DB items, fall back to the API, but only
                    // when an API offset is stored.
                    if (!PrefsHelper.getApiOffset(this.fragment.getContext()).equals("")) {
                        this.fragment.fetchBooks(WebApiUtil.setMyCyrozoListGetFrom2page(this.fragment.pageSize,
                                PrefsHelper.getApiOffset(fragment.getContext())));
                    }
                }
            }
        }
    }

    /**
     * Scroll state changes are ignored.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

}

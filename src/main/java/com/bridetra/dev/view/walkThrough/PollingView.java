/*
 * A horizontal image pager with a row of dot indicators. It inflates its layout and reads the
 * indicator images from XML attributes. setPollingImageView then builds one page and one indicator
 * per drawable and registers the page change listener, which updates indicators, buttons and
 * currentPage from then on. restoreLastPage must be set before that call, because it is read only
 * there to start on page 3.
 */
package com.bridetra.dev.view.walkThrough;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.co.bridetra.NANICOLENS.R;

public class PollingView extends LinearLayout {
    // ViewPager付きVIEW
    public ViewPager viewPager;
    // ページ遷移アダプター
    public ImagePagerAdapter adapter;

    // ページインジケータ
    public LinearLayout indicatorFrame;
    // ページインジケータ：ImageView
    public ImageView[] indicators;

    // インジケータの選択状態 背景更新に用いる
    public int selectedDrawableId;
    public int unselectedDrawableId;

    // 現在のページ
    public int currentPage = 0;

    // ページリスナー
    public OnPageChangedListener onPageChangedListener;
    /**
     * Only stores the listener; PollingPageChangeListener reads it on each page selection and
     * casts it to ScreenCallback.
     */
    public void setOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListener = listener;
    }


    /**
     * The adapter holds this same list, so the views added here are its pages. Each call to
     * setPollingImageView appends to it rather than replacing it.
     */
    public final List< ImageView > images = new ArrayList<>();

    // 最終ページから表示するか
    public boolean restoreLastPage = false;

    /**
     * Indicator images fall back to the pagination select and no-select drawables when the XML
     * omits the attributes.
     */
    public PollingView( Context context , AttributeSet attrs ) {
        super( context , attrs , 0 );
        TypedArray ta = context.obtainStyledAttributes( attrs , R.styleable.PollingView , 0 , 0 );
        try {
            selectedDrawableId = ta.getResourceId( R.styleable.PollingView_indicatorSelect , R.drawable.image_pagination_background_select );
            unselectedDrawableId = ta.getResourceId( R.styleable.PollingView_indicatorNoSelect , R.drawable.image_pagination_background_no_select );
        } finally {
            // The TypedArray is recycled in finally so it is released even if a lookup throws.
            ta.recycle();
        }
        // Passing this as the root attaches the inflated layout to this view, so the returned view
        // is this layout and the finds below search its children.
        View pagingView = LayoutInflater.from( getContext() ).inflate( R.layout.item_scroll_view , this );

        viewPager = pagingView.findViewById( R.id.view_pager_load_view );

        indicatorFrame = pagingView.findViewById( R.id.indicator_frame );
    }

    public void setPollingImageView( List< Integer > images ) {
        // ImageViewの配列作成
        for ( int image : images ) {
            ImageView imageView = new ImageView( getContext() );
            imageView.setImageResource( image );
            this.images.add( imageView );
        }

        // ViewPager設定
        adapter = new ImagePagerAdapter( this.images );
        // The adapter must be set before setCurrentItem below, because the pager needs an adapter
        // to move to a page.
        viewPager.setAdapter( adapter );
        adapter.notifyDataSetChanged();

        // ページインジケータ設定
        indicators = new ImageView[ this.images.size() ];
        // Clears indicators left over from an earlier call before new ones are added.
        indicatorFrame.removeAllViews();
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 4.5 dp to pixels, rounding to nearest: at density 3, 4.5 * 3 + 0.5 = 14.0,
        // giving 14 px on each side.
        int paddingPx = ( int ) ( 4.5f * scale + 0.5f );
        int initialPageInPolling = 0;

        //ポーリングの初期位置を決定する(ポーリングにおける、最終ページか否か で分岐)
        if ( restoreLastPage ) {
            // Page 3 is a fixed index, the fourth page, and it matches the four images the
            // walk-through supplies.
            viewPager.setCurrentItem( 3 );
            currentPage = 3;
            initialPageInPolling = 3;
        }

        for ( int i = 0 ; i < indicators.length ; i++ ) {
            ImageView imageView = new ImageView( getContext() );
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT );
            params.setMargins( paddingPx , 0 , paddingPx , 5 );
            imageView.setLayoutParams( params );
            // Only the indicator for the starting page, 0 or 3, is drawn as selected; the rest
            // show the unselected image.
            if ( i == initialPageInPolling ) {
                imageView.setImageResource( selectedDrawableId );
            } else {
                imageView.setImageResource( unselectedDrawableId );
            }
            indicators[ i ] = imageView;
            indicatorFrame.addView( imageView );
        }
        // Registered last, so the setCurrentItem call above fires no page callback; that is why
        // the starting indicator is set by the loop itself.
        PollingPageChangeListener pageChangeListener = new PollingPageChangeListener( this );
        viewPager.addOnPageChangeListener( pageChangeListener );
    }

    /**
     * ページ遷移アダプター
     */
    public static class ImagePagerAdapter extends PagerAdapter {
        public final List< ImageView > images;

        public ImagePagerAdapter( List< ImageView > adapterImages ){
            this.images = adapterImages;
        }

        @Override
        public int getCount(){
            return images.size();
        }

        @Override
        public boolean isViewFromObject( View view , Object object ){
            return view == object;
        }

        @Override
        public Object instantiateItem( ViewGroup container , int position ){
            // Each page is the stored ImageView itself, added to the pager and returned as its
            // key, which is why isViewFromObject compares by identity.
            container.addView( images.get( position ) );
            return images.get( position );
        }

        @Override
        public void destroyItem( ViewGroup container , int position , Object object ){
            // Removing the view lets the same ImageView be added again when the page is recreated.
            container.removeView( ( View ) object );
        }
    }

    /**
     * Declares no methods; it only types onPageChangedListener, which the page change listener
     * casts to ScreenCallback.
     */
    public interface OnPageChangedListener {
    }
}

/*
 * Shows the four-page walk-through and then hands off to the agreement screen. On create it reads
 * the type and detailCode extras and starts a remote config fetch. It then builds the pager,
 * optionally starting on the last page, and wires the previous, next and start buttons. Swipes
 * update the buttons through PollingPageChangeListener, while taps reach onClick, which moves the
 * pager or starts AgreementActivity with the saved extras. onStart logs a screen_view analytics
 * event.
 */
package com.bridetra.dev.view.walkThrough;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import listener.ScreenCallback;
import listener.RemoteConfigActivateListener;

import analytics.Analytics;

import base.BaseActivity;

import com.bridetra.dev.view.a_main.AgreementActivity;

import app.agreement.MultiScreenClickListener;

import listener.ClickListener;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.bridetra.NANICOLENS.R;

import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigSettings;

import security.PrefsHelper;

import util.MapUtils;

public class WalkThroughActivity extends BaseActivity {

    public PollingView pollingView;
    public ImageButton nextButton;
    public ImageButton previousButton;
    public ImageButton startButton;
    /**
     * When true, the pager starts on its last page and the buttons are set for it at the end of
     * onCreate.
     */
    public boolean lastPageMode = false;
    /**
     * type and detailCode default to empty strings and are only passed on to AgreementActivity.
     */
    public String type = "";
    public String detailCode = "";

    public RemoteConfig remoteConfig;


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        initialize();

        setContentView( R.layout.fragment_walk_through );

        Bundle bundle = getIntent().getExtras();
        // Without extras both values stay empty; a missing key also yields "" through the default
        // argument.
        if( bundle != null ) {
            type = bundle.getString("type","");
            detailCode = bundle.getString("detailCode","");
        }

        // RemoteConfigのインスタンス作成
        remoteConfig = RemoteConfig.getInstance();
        // RemoteConfigの設定
        RemoteConfigSettings.Builder settingsBuilder = new RemoteConfigSettings.Builder();
        // 43200 seconds is 12 hours between remote config fetches.
        settingsBuilder.setMinimumFetchIntervalInSeconds( 43200L );
        RemoteConfigSettings settings = settingsBuilder.build();
        remoteConfig.setConfigSettingsAsync( settings );
        // デフォルトの設定値の読み込み
        remoteConfig.setDefaults( R.xml.remote_config_defaults );
        // 設定情報を非同期で取得
        remoteConfig.fetchAndActivate().addOnCompleteListener( new RemoteConfigActivateListener( this , 3 ) );

        // "isSetLastPage" is read from the intent extras; when it is absent the pager starts at
        // page 0.
        lastPageMode = getIntent().getBooleanExtra( "isSetLastPage" , false );

        pollingView = findViewById( R.id.polling_view_scroll );

        // Must precede setPollingImageView, which reads restoreLastPage only while building the
        // pages.
        pollingView.restoreLastPage = lastPageMode;

        // Four pages, so index 3 is the last, matching the fixed page 3 in PollingView and its
        // listener.
        pollingView.setPollingImageView( Arrays.asList( R.drawable.walk_through_page_1 , R.drawable.walk_through_page_2 , R.drawable.walk_through_page_3 , R.drawable.walk_through_page_4 ) );

        // The page listener casts this callback to ScreenCallback and its screen to
        // WalkThroughActivity, so it must wrap this activity.
        pollingView.setOnPageChangedListener( new ScreenCallback( this , 6 ) );

        previousButton = findViewById( R.id.button_previous );
        previousButton.setOnClickListener( new ClickListener( this , 0 ) );
        nextButton = findViewById( R.id.button_next );
        nextButton.setOnClickListener( new MultiScreenClickListener( this , 3 ) );
        startButton = findViewById( R.id.button_start );
        startButton.setOnClickListener( new ClickListener( this , 1 ) );

        // The starting page fires no page change callback, so the buttons for last-page mode are
        // set here by hand.
        if ( lastPageMode ) {
            startButton.setVisibility( View.VISIBLE );
            nextButton.setVisibility( View.GONE );
            previousButton.setVisibility( View.VISIBLE );
        }

    }

    public void onClick( View v ) {
        if( v.getId() == R.id.button_previous ) {
            // Pre-decrement updates currentPage before the pager moves, so shared state and the
            // shown page agree.
            int previousPosition = --pollingView.currentPage;
            pollingView.viewPager.setCurrentItem( previousPosition );
        } else if ( v.getId() == R.id.button_start ) {
            // 同意画面へ遷移
            Intent intent = new Intent( getApplicationContext() , AgreementActivity.class );
            intent.putExtra( "type" , type );
            intent.putExtra( "detailCode" , detailCode );
            startActivity( intent );
            // finish removes the walk-through from the back stack, so back from the agreement
            // screen does not return here.
            finish();
        } else if ( v.getId() == R.id.button_next ) {
            // The guard stops at the last index: with 4 pages, a tap on page 3 does nothing.
            if ( pollingView.currentPage < pollingView.adapter.getCount() - 1 ) {
                int nextPosition = ++pollingView.currentPage;
                pollingView.viewPager.setCurrentItem( nextPosition );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Overwrite Activity life cycle method
    @Override
    public void onStart() {
        super.onStart();
        // "A-1" is the screen id sent with every screen_view from this activity.
        HashMap< String , String > params = MapUtils.newHashMap( "screen_id" , "A-1" );
        try {
            params.put( "gidpk" , PrefsHelper.getAccountId( this ) );
            params.put( "app_user_id" , PrefsHelper.getAppUserId( this ) );
        } catch ( GeneralSecurityException | IOException e ) {
            e.printStackTrace();
        }
        Analytics.getInstance().logEvent( "screen_view" , params );

        // flush is called right after logging so the screen_view event is sent without waiting for
        // a later batch.
        Analytics.getInstance().flush();
    }
}

/*
 * Shows the latest news entry on the home screen: an unread count, a date line, a summary, and a
 * button that opens the news list. It inflates item_home_news into itself and exposes the views as
 * fields. HomeFragment fills them through the two setHomeNewsView overloads, one for an item and
 * one for a plain message.
 */
package com.bridetra.dev.view.a_main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import listener.CloseClickListener;

import jp.co.bridetra.NANICOLENS.R;

public class HomeNewsView extends LinearLayout
{
    public TextView noReadCountView;
    public TextView latestDayView;
    public TextView latestSummaryView;
    public LinearLayout newsListButton;

    public View.OnClickListener summaryClickListener;

    /**
     * A plain holder built by HomeFragment.showLatestNews. All three fields are already display
     * strings.
     */
    public static class NewsItem {
        public String unreadCount;
        public String latestDay;
        public String summary;
    }

    public HomeNewsView(Context context, AttributeSet attrs)
    {

        super(context, attrs, 0);
        // Inflating with this as the parent attaches the layout inside this LinearLayout, so the
        // lookups below search its children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_home_news, this);

        // 未読件数
        noReadCountView = root.findViewById(R.id.text_item_home_news_no_read_count);
        // 日付
        latestDayView = root.findViewById(R.id.text_item_home_news_latest_day);
        // 概要
        latestSummaryView = root.findViewById(R.id.text_item_home_news_latest_summary);
        // ボタン
        newsListButton = root.findViewById(R.id.button_item_home_news_list);
    }

    /**
     * 表示項目のセット
     *
     * @param newsData お知らせのアイテム
     */
    public void setHomeNewsView(NewsItem newsData)
    {
        // Made visible by both overloads. Each call replaces the summary click listener with a new
        // CloseClickListener built with 4.
        noReadCountView.setVisibility(View.VISIBLE);
        noReadCountView.setText(newsData.unreadCount);
        latestDayView.setText(newsData.latestDay);
        latestSummaryView.setText(newsData.summary);

        latestSummaryView.setOnClickListener( new CloseClickListener(this,4));
    }

    /**
     * お知らせ概要クリックリスナー
     *
     * @param listener
     */
    public void setOnSummaryClickListener(View.OnClickListener listener)
    {
        summaryClickListener = listener;
    }

    public void setHomeNewsView(String message)
    {
        // Shows 0 unread and puts message in the date line. The summary text and its click
        // listener keep whatever an earlier item call set.
        noReadCountView.setVisibility(View.VISIBLE);
        noReadCountView.setText("0");
        latestDayView.setText(message);
    }
}

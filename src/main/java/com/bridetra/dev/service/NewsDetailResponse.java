/*
 * Wraps one view-layer NewsDetail as the news-detail reply; toString prints it through that
 * object's own toString.
 */
package com.bridetra.dev.service;

import com.bridetra.dev.view.c_info.NewsDetail;

import java.io.Serializable;

/**
 * NEWS_DETAILの応答
 */
public class NewsDetailResponse implements Serializable {
    public NewsDetail news;

    @Override
    public String toString() {
        return "NewsDetailResponse {" +
                "news='" + news + '\'';
    }
}

/*
 * Wraps the news-list reply: news holds a NewsListInfo whose list carries NewsDetail items, and
 * only the inner class overrides toString.
 */
package com.bridetra.dev.service;

import com.bridetra.dev.view.c_info.NewsDetail;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsListResponse implements Serializable {
    public NewsListInfo news;

    public static class NewsListInfo {
        public ArrayList<NewsDetail> list;

        @Override
        public String toString() {
            return "NewsListResponse news {" +
                    "list='" + list + '\'';
        }
    }
}

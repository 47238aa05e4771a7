/*
 * Holds the reply of the user-info call in three nested parts: the user with its login data,
 * per-category book counts, and news with an unread count and its entries. Each toString
 * concatenates its fields as name='value' pairs with no separator between the pairs. Nested
 * objects print through their own toString, so absent parts appear as null.
 */
package com.bridetra.dev.service;

import java.io.Serializable;
import java.util.List;

/**
 * APP_USER_INFO APIの応答
 */
public class AppUserInfoResponse implements Serializable {
    public User user;
    public Books books;
    public News news;

    @Override
    public String toString() {
        return "AppUserRegisterResponse {" +
                "user='" + user + '\'' +
                "books='" + books + '\'' +
                "news='" + news + '\'';
    }

    public static class User {
        public String app_user_id;
        public String os;
        public Bridetra bridetra;

        @Override
        public String toString() {
            return "User {" +
                    "app_user_id='" + app_user_id + '\'' +
                    "os='" + os + '\'' +
                    "bridetra='" + bridetra + '\'';
        }
    }

    public static class Bridetra {
        public String gidpk;
        /**
         * access_token_end is kept as a String, so any comparison against a time needs the caller
         * to parse it first.
         */
        public String access_token;
        public String access_token_end;

        @Override
        public String toString() {
            return "Bridetra {" +
                    "gidpk='" + gidpk + '\'' +
                    "access_token='" + access_token + '\'' +
                    "access_token_end='" + access_token_end + '\'';
        }
    }


    public static class Books {
        /**
         * The counts are primitive ints, so a key missing from the parsed data leaves the count at
         * 0.
         */
        public int all_sum;
        public int insect_sum;
        public int plant_sum;
        public int mammal_sum;
        public int bird_sum;
        public int reptile_amphibian_sum;

        @Override
        public String toString() {
            return "Books {" +
                    "all_sum='" + all_sum + '\'' +
                    "insect_sum='" + insect_sum + '\'' +
                    "plant_sum='" + plant_sum + '\'' +
                    "mammal_sum='" + mammal_sum + '\'' +
                    "bird_sum='" + bird_sum + '\'' +
                    "reptile_amphibian_sum='" + reptile_amphibian_sum + '\'';
        }
    }

    public static class News {
        /**
         * unread_count is a String here, unlike the int sums in Books, so it must be parsed before
         * any arithmetic.
         */
        public String unread_count;

        /**
         * The entries use the NewsDetail nested in this class, not the view-layer NewsDetail that
         * NewsDetailResponse and NewsListResponse use.
         */
        public List<NewsDetail> list;

        @Override
        public String toString() {
            return "NewsList {" +
                    "unread_count='" + unread_count + '\'' +
                    "list='" + list + '\'';
        }
    }

    public static class NewsDetail {
        public String code;
        public String title;
        public String summary;
        public String start;
        public String end;
        /**
         * This is a primitive boolean, so a missing unread key reads as false.
         */
        public boolean unread;

        @Override
        public String toString() {
            return "NewsDetail {" +
                    "code='" + code + '\'' +
                    "title='" + title + '\'' +
                    "summary='" + summary + '\'' +
                    "start='" + start + '\'' +
                    "end='" + end + '\'' +
                    "unread='" + unread + '\'';
        }
    }
}

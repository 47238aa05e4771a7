package com.bridetra.dev.service;

import java.io.Serializable;
import java.util.List;

/**
 * MYZUKAN_LIST APIの応答
 */
public class MyCyrozoListResponse implements Serializable {
    public Books books;

    @Override
    public String toString() {
        return "MyCyrozoListResponse {" +
                "books='" + (books == null ? null : books.list) + '\'';
    }

    public static class Books {
        public List<BookList> list;
        public String last_evaluated_key;
    }

    /**
     * One list entry. The date field here is date_time, whereas MyCyrozoDetailResponse.Books uses
     * date_taken.
     */
    public static class BookList {
        public String id;
        public String name;
        public String linne_id;
        /**
         * kinds is an int, matching MyCyrozoDetailResponse.Books.
         */
        public int kinds;
        public String date_time;
        public String location;
        public String certainty_factor;
        public String image_id;
    }
}

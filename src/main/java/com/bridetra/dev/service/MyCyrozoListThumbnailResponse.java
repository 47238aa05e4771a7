package com.bridetra.dev.service;

import java.io.Serializable;

/**
 * MYZUKAN_LIST_THUMBNAIL APIの応答
 */
public class MyCyrozoListThumbnailResponse implements Serializable {
    public Books books;

    public static class Books {
        /**
         * id is a String here but an int in MyCyrozoDetailImageResponse.Books.
         */
        public String id;
        public String image;
    }
}

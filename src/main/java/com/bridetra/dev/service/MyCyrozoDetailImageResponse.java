package com.bridetra.dev.service;

import java.io.Serializable;

/**
 * MYZUKAN_DETAIL API(イメージID付き)の応答
 */
public class MyCyrozoDetailImageResponse implements Serializable {
    public Books books;

    public static class Books {
        /**
         * id is an int here, while MyCyrozoListThumbnailResponse.Books keeps id as a String.
         */
        public int id;
        public String image;
    }
}

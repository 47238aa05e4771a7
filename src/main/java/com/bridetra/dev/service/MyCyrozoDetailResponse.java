/*
 * Holds the detail reply for one collection entry: the common fields in Books plus five category
 * objects for insect, plant, mammal, bird and reptile or amphibian. Apart from kinds and the
 * flags, every value is a String, so sizes, dates and page numbers arrive as text.
 */
package com.bridetra.dev.service;

import java.io.Serializable;

/**
 * MYZUKAN_DETAIL APIの応答
 */
public class MyCyrozoDetailResponse implements Serializable {
    public Books books;

    @Override
    public String toString() {
        return "MyCyrozoDetailResponse {" +
                "books='" + books + '\'';
    }

    public static class Books {
        public String id;
        public String name;
        public String location;
        public String linne_id;
        public String certainty_factor;
        public String date_taken;
        public String image_id;
        /**
         * kinds is an int, the same type as in MyCyrozoListResponse.BookList.
         */
        public int kinds;

        /**
         * These are five separate references; any object absent from the parsed data stays null,
         * so callers must null-check the one they read.
         */
        public Insect insect;
        public Plant plant;
        public Mammal mammal;
        public Bird bird;
        public Reptile reptile_amphibian;
    }

    /**
     * Under Gson's default naming each field name must equal its JSON key exactly, so the mixed
     * camelCase and snake_case names here cannot be renamed to one style without changing what is
     * read.
     */
    public static class Insect {
        public String classificationFamily;
        public String english_name;
        public String classificationOrder;
        public String categoryTblName;
        public String page;
        public String feature;
        public String season;
        public String distribution;
        public String length;
        public String breadth;
        /**
         * These boxed Boolean flags stay null when their key is absent, and unboxing one in a
         * condition then throws NullPointerException.
         */
        public Boolean endangered_species;
        public Boolean poison;
        public String larva_food;
    }
    public static class Plant {
        public String categoryTblName;
        public String classificationFamily;
        public String classificationOrder;
        public String page;
        public String feature;
        public String english_name;
        public String state;
        public String height;
        public String blooming_season;
        public String ripening_season;
        public String place_of_origin;
    }
    public static class Mammal {
        public String categoryTblName;
        public String classificationFamily;
        public String classificationOrder;
        public String page;
        public String feature;
        public String english_name;
        public String body_weight;
        public String size;
        public String distribution;
        public String food;
        public String place_of_origin;
        public Boolean endangered_species;
        public Boolean poison;
    }
    public static class Bird {
        public String categoryTblName;
        public String classificationFamily;
        public String classificationOrder;
        public String page;
        public String feature;
        public String english_name;
        public String japanese_distribution;
        public String world_distribution;
        /**
         * Bird carries separate Japanese and world flags instead of a single endangered_species.
         */
        public Boolean japanese_endangered_species;
        public Boolean world_endangered_species;
        public String environment;
        public String size;
        public String chirp;
        public String food;
    }
    public static class Reptile {
        public String categoryTblName;
        public String classificationFamily;
        public String classificationOrder;
        public String page;
        public String feature;
        public String distribution;
        public String food;
        public String size;
        public Boolean endangered_species;
    }
}

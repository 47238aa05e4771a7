/*
 * Holds one record's fields as public values, mostly strings plus an int kinds and a float
 * certainty, and is Serializable so Java serialization can carry it, while toString reveals only
 * the id.
 */
package com.bridetra.dev.service;

import java.io.Serializable;

public class CyrozoResistResponse implements Serializable {
    /**
     * 撮影日時
     */
    public String date_taken;
    /**
     * ID
     */
    public String id;
    /**
     * 名称
     */
    public String name;
    /**
     * 撮影場所
     */
    public String location;
    public int kinds;
    public String linne_id;
    /**
     * 確信度
     */
    public float certainty_factor;
    /**
     * 画像ID
     */
    public String image_id;

    @Override
    public String toString() {
        // Prints only id, labelled cyrozo_id.
        return "CyrozoResistResponse "
                + "{"
                + "cyrozo_id='" + id + '\'';
    }
}

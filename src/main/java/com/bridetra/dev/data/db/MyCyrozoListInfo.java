/*
 * One row of the stored picture-book list, with each column kept in a public field that the
 * constructor fills in column order. Only kinds is a boxed Integer, so a row without a kind keeps
 * null instead of 0.
 */
package com.bridetra.dev.data.db;

/**
 * マイ図鑑一覧の 1 件 (テーブル tb_info_of_myzukan_list)
 * <p>
 * Column order, as MyCyrozoListInfoDao_Impl binds and reads it: id (primary key, NOT NULL),
 * linne_id, name, kinds, certainty_factor, image_id, location, date_time.
 */
public class MyCyrozoListInfo {
    /**
     * 図鑑 ID (列 id、主キー、null 不可)
     */
    public String id;

    /**
     * リンネ ID (列 linne_id)
     */
    public String linneId;

    /**
     * 名前 (列 name)
     */
    public String name;

    /**
     * 種類 (列 kinds、null 可)
     */
    public Integer kinds;

    /**
     * 確信度 (列 certainty_factor)
     */
    public String certaintyFactor;

    /**
     * 画像 ID (列 image_id)
     */
    public String imageId;

    /**
     * 撮影場所 (列 location)
     */
    public String location;

    /**
     * 撮影日時 (列 date_time)
     */
    public String dateTime;

    /**
     * id must be non-null because its column is the NOT NULL primary key; the other arguments may
     * be null.
     */
    public MyCyrozoListInfo(String id, String linneId, String name, Integer kinds, String certaintyFactor,
                            String imageId, String location, String dateTime) {
        this.id = id;
        this.linneId = linneId;
        this.name = name;
        this.kinds = kinds;
        this.certaintyFactor = certaintyFactor;
        this.imageId = imageId;
        this.location = location;
        this.dateTime = dateTime;
    }
}

package com.bridetra.dev.data.db;

import java.util.List;

/**
 * Data access for stored MyCyrozoListInfo entries, paged by offset and range.
 */
public interface MyCyrozoListDao {

    List<MyCyrozoListInfo> getPage(int offset, int range);

    void deleteById(String imageId);

    void insert(MyCyrozoListInfo info);

    int count2();

    void deleteAll();
}

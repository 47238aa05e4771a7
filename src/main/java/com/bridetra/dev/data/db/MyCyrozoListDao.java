package com.bridetra.dev.data.db;

import java.util.List;

/**
 * Data access for stored MyCyrozoListInfo entries, paged by page size (limit) and offset.
 */
public interface MyCyrozoListDao {

    List<MyCyrozoListInfo> getPage(int limit, int offset);

    void deleteById(String id);

    void insert(MyCyrozoListInfo info);

    int count();

    void deleteAll();
}

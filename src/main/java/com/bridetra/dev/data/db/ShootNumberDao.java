/*
 * Declares lookup of one ShootNumber by its shoot date, a single insert, and an update of one or
 * more rows.
 */
package com.bridetra.dev.data.db;

public interface ShootNumberDao {
    ShootNumber findByShootDate(String shootDate);

    void insert(ShootNumber shootNumber);

    void update(ShootNumber... shootNumbers);
}

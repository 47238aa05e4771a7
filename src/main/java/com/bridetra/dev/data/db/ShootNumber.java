package com.bridetra.dev.data.db;

/**
 * 日付ごとの撮影回数
 */
public class ShootNumber {
    /**
     * 撮影日
     */
    public String shootDate = "";

    /**
     * 撮影が許可された回数
     */
    public int allowNumber;

    /**
     * 撮影操作の回数
     */
    public int shootNumber;
}

package com.qualavia.sns;

/**
 * A product as the native side receives it through CVCave.setStatus: the details that
 * CVBillingService.CSkuData carries.
 */
public class CBillingData {
    public String mProductID;   // 商品アイテムID
    public String mTitle;       // アイテム名
    public long   mPrice;       // 価格
    public double mdPrice;      // 価格
    public String mPriceCode;   // 通貨コード
}

package com.qualavia.sns;

import java.io.Serializable;

/**
 * One slot of CTransactionDataSave2, the transaction table that CVCave hands to the native side.
 * An empty mProdID marks a free slot.
 */
public class CTransactionData2 implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mProdID;
    public int mShopId;
    public int mPay;
    public String mTransactionID;
    public String mReceipt;
    public String mSignKey;
    public String mLocale;

    public void Init() {
        Clear();
    }

    public void Clear() {
        mProdID = "";
        mShopId = 0;
        mPay = 0;
        mTransactionID = "";
        mReceipt = "";
        mSignKey = "";
        mLocale = "";
    }
}

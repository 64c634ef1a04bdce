package com.qualavia.sns;

import java.io.Serializable;

/**
 * One slot of CTransactionDataSave, the older transaction table. An empty mProdID marks a free
 * slot.
 */
class CTransactionData implements Serializable {
    public String mProdID;
    public int mShopId;
    public int mPay;
    public String mTransactionID;
    public String mReceipt;
    public String mSignKey;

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
    }
}

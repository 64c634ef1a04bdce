package com.qualavia.sns;

/**
 * One slot of CTransactionDataSave2, the transaction table that CVCave hands to the native side:
 * the older record with the locale added. An empty mProdID marks a free slot.
 */
public class CTransactionData2 extends CTransactionData {
    private static final long serialVersionUID = 1L;

    public String mLocale;

    @Override
    public void Clear() {
        super.Clear();
        mLocale = "";
    }
}

/*
 * Keeps up to 300 per-product purchase records in a fixed array of CTransactionData, keyed by
 * product ID. Init must run first, since the array starts out full of nulls and every other method
 * reads each slot's mProdID. The Set methods update the first record whose ID matches or, failing
 * that, claim the first record with an empty ID. GetTransactionData falls back to the shared m_d
 * record, and the Crear methods reset every matching record.
 */
package com.qualavia.sns;

import java.io.Serializable;

class CTransactionDataSave implements Serializable {
    public static final int _MAX_TRANSACTION_DATA = 300;
    /**
     * Slots are searched in index order, so when two slots hold the same product ID, lookups and
     * setters only ever reach the lower one.
     */
    public CTransactionData mTransactionData[] = new CTransactionData[_MAX_TRANSACTION_DATA];
    // Returned when no entry matches the requested product ID
    public CTransactionData m_d;

    public CTransactionDataSave() {}

    /**
     * Calls Clear on every slot with this ID, not just the first, so duplicate entries are all
     * reset.
     */
    public void CrearTransactionData(String prod_id) {
        for (int i = 0; i < _MAX_TRANSACTION_DATA; i++){
            if (mTransactionData[i].mProdID.equals(prod_id)) {
                mTransactionData[i].Clear();
            }
        }
    }

    public void CrearTransactionID(String prod_id) {
        for (int i = 0; i < _MAX_TRANSACTION_DATA; i++){
            if (mTransactionData[i].mProdID.equals(prod_id)) {
                mTransactionData[i].mTransactionID = "";
            }
        }
    }

    /**
     * Returns the stored object itself, so a caller that changes it changes the table; a miss
     * returns m_d, the same object for every miss.
     */
    public CTransactionData GetTransactionData(String prod_id) {
        for (int i = 0; i < _MAX_TRANSACTION_DATA; i++) {
            if (mTransactionData[i].mProdID.equals(prod_id)) {
                return mTransactionData[i];
            }
        }
        return m_d;
    }

    public void Init() {
        for (int i = 0; i < _MAX_TRANSACTION_DATA; i++) {
            mTransactionData[i] = new CTransactionData();
            mTransactionData[i].Init();
        }
        m_d = new CTransactionData();
        m_d.Init();
    }

    public void SetDataPrice(String prod_id, int shop_id, int pay) {
        int i;
        for (i = 0; i < _MAX_TRANSACTION_DATA; i++) {
            if (mTransactionData[i].mProdID.equals(prod_id)) {
                break;
            }
        }
        // The search loop ends with i equal to 300 when nothing matched, and -1 sends control to
        // the insert branch.
        if (i >= _MAX_TRANSACTION_DATA) {
            i = -1;
        }
        if (i < 0){
            // Not found: take the first empty slot
            for (i = 0; i < _MAX_TRANSACTION_DATA; i++){
                if (mTransactionData[i].mProdID.equals("")) {
                    mTransactionData[i].mProdID = prod_id;
                    mTransactionData[i].mShopId = shop_id;
                    mTransactionData[i].mPay = pay;
                    break;
                }
            }
            // Returning here keeps the update lines below from running with i at 300 after a full
            // table, which would throw; when no slot is empty, the values are dropped without
            // notice.
            return;
        }
        mTransactionData[i].mShopId = shop_id;
        mTransactionData[i].mPay = pay;
    }

    public void SetPayLoad(String prod_id, String receipt, String s_sgin) {
        int i;
        for (i = 0; i < _MAX_TRANSACTION_DATA; i++) {
            if (mTransactionData[i].mProdID.equals(prod_id)) {
                break;
            }
        }
        if (i >= _MAX_TRANSACTION_DATA) {
            i = -1;
        }
        if (i < 0){
            for (i = 0; i < _MAX_TRANSACTION_DATA; i++){
                if (mTransactionData[i].mProdID.equals("")) {
                    mTransactionData[i].mProdID = prod_id;
                    mTransactionData[i].mReceipt = receipt;
                    mTransactionData[i].mSignKey = s_sgin;
                    break;
                }
            }
            return;
        }
        mTransactionData[i].mReceipt = receipt;
        mTransactionData[i].mSignKey = s_sgin;
    }

    public void SetTransactionDataID(String prod_id, String transaction_id) {
        int i;
        for (i = 0; i < _MAX_TRANSACTION_DATA; i++) {
            if (mTransactionData[i].mProdID.equals(prod_id)) {
                break;
            }
        }
        if (i >= _MAX_TRANSACTION_DATA) {
            i = -1;
        }
        if (i < 0){
            for (i = 0; i < _MAX_TRANSACTION_DATA; i++){
                if (mTransactionData[i].mProdID.equals("")) {
                    mTransactionData[i].mProdID = prod_id;
                    mTransactionData[i].mTransactionID = transaction_id;
                    break;
                }
            }
            return;
        }
        mTransactionData[i].mTransactionID = transaction_id;
    }

}

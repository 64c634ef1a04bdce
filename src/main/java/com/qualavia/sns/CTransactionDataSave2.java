/*
 * Holds the same 300-slot per-product purchase table as CTransactionDataSave, with a locale on
 * each record and a marker value in mMagic. Init allocates every slot and the fallback record and
 * stamps mMagic. It must run before Convert or Convert2, which copy field by field into those
 * existing slots, from an older-format table or from another instance. DataCheck reports whether
 * any slot or string field is null. The lookup and set methods follow the same first-match,
 * first-empty-slot rules as the older table, with SetDataPrice also storing the locale.
 */
package com.qualavia.sns;

import java.io.Serializable;

class CTransactionDataSave2 implements Serializable {
    /**
     * A fixed serialVersionUID stops Java deserialization from failing on a recomputed class hash
     * after edits to this class.
     */
    private static final long serialVersionUID = 1L;

    public static final int _SAVE_DATA_MAGIC = 20250319;
    /**
     * Set only by Init in the shown code; Convert and Convert2 leave it unchanged.
     */
    public int mMagic;

    protected static final int _MAX_TRANSACTION2_DATA = 300;
    public CTransactionData2 mTransactionData2[] = new CTransactionData2[_MAX_TRANSACTION2_DATA];
    // Returned when no entry matches the requested product ID
    public CTransactionData2 m_d2;

    public CTransactionDataSave2() {}

    /**
     * Both tables have 300 slots, so slot i maps straight to slot i, and dat must already be
     * initialized because each of its slots is read. String fields are copied as references. Every
     * migrated record, empty ones included, gets locale "000" because the older record has no
     * locale.
     */
    public void Convert(CTransactionDataSave dat) {
        for (int i = 0; i < _MAX_TRANSACTION2_DATA; i++){
            mTransactionData2[i].mProdID = dat.mTransactionData[i].mProdID;
            mTransactionData2[i].mShopId = dat.mTransactionData[i].mShopId;
            mTransactionData2[i].mPay = dat.mTransactionData[i].mPay;
            mTransactionData2[i].mTransactionID = dat.mTransactionData[i].mTransactionID;
            mTransactionData2[i].mReceipt = dat.mTransactionData[i].mReceipt;
            mTransactionData2[i].mSignKey = dat.mTransactionData[i].mSignKey;
            mTransactionData2[i].mLocale = "000";
        }
    }

    /**
     * Copies every field of each slot, locale included, but not dat's mMagic or m_d2, so this
     * object keeps the values Init gave it.
     */
    public void Convert2(CTransactionDataSave2 dat) {
        for (int i = 0; i < _MAX_TRANSACTION2_DATA; i++){
            mTransactionData2[i].mProdID= dat.mTransactionData2[i].mProdID;
            mTransactionData2[i].mShopId = dat.mTransactionData2[i].mShopId;
            mTransactionData2[i].mPay = dat.mTransactionData2[i].mPay;
            mTransactionData2[i].mTransactionID = dat.mTransactionData2[i].mTransactionID;
            mTransactionData2[i].mReceipt = dat.mTransactionData2[i].mReceipt;
            mTransactionData2[i].mSignKey = dat.mTransactionData2[i].mSignKey;
            mTransactionData2[i].mLocale = dat.mTransactionData2[i].mLocale;
        }
    }

    public void CrearTransactionData(String prod_id, int shop_id) {
        for (int i = 0; i < _MAX_TRANSACTION2_DATA; i++){
            if (mTransactionData2[i].mProdID.equals(prod_id)) {
                mTransactionData2[i].Clear();
            }
        }
    }

    public void CrearTransactionID(String prod_id) {
        for (int i = 0; i < _MAX_TRANSACTION2_DATA; i++){
            if (mTransactionData2[i].mProdID.equals(prod_id)) {
                mTransactionData2[i].mTransactionID = "";
            }
        }
    }

    /**
     * Stops at the first slot that is null or holds a null ID, transaction ID, receipt, sign key
     * or locale; the int fields and m_d2 are not checked. For example, a table whose slot 5 has a
     * null locale returns false without looking at slots 6 to 299.
     */
    public boolean DataCheck() {
        for (int i = 0; i < _MAX_TRANSACTION2_DATA; i++) {
            if(mTransactionData2[i] == null) return false;
            if(mTransactionData2[i].mProdID == null) return false;
            if(mTransactionData2[i].mTransactionID == null) return false;
            if(mTransactionData2[i].mReceipt == null) return false;
            if(mTransactionData2[i].mSignKey == null) return false;
            if(mTransactionData2[i].mLocale == null) return false;
        }
        return true;
    }

    /**
     * Returns the live record, or the shared m_d2 for any miss.
     */
    public CTransactionData2 GetTransactionData(String prod_id) {
        for (int i = 0; i < _MAX_TRANSACTION2_DATA; i++) {
            if (mTransactionData2[i].mProdID.equals(prod_id))
                return mTransactionData2[i];
        }
        return m_d2;
    }

    public void Init() {
        mMagic = _SAVE_DATA_MAGIC;

        for (int i = 0; i < _MAX_TRANSACTION2_DATA; i++) {
            mTransactionData2[i] = new CTransactionData2();
            mTransactionData2[i].Init();
        }
        m_d2 = new CTransactionData2();
        m_d2.Init();
    }

    /**
     * An update overwrites the locale along with shop ID and price; if no slot matches and none
     * has an empty ID, nothing is stored.
     */
    public void SetDataPrice(String prod_id, int shop_id, int pay, String locale) {
        int i;
        for (i = 0; i < _MAX_TRANSACTION2_DATA; i++) {
            if (mTransactionData2[i].mProdID.equals(prod_id))
                break;
        }
        if (i >= _MAX_TRANSACTION2_DATA) {
            i = -1;
        }
        if (i < 0){
            // Not found: take the first empty slot
            for (i = 0; i < _MAX_TRANSACTION2_DATA; i++){
                if (mTransactionData2[i].mProdID.equals("")) {
                    mTransactionData2[i].mProdID = prod_id;
                    mTransactionData2[i].mShopId = shop_id;
                    mTransactionData2[i].mPay = pay;
                    mTransactionData2[i].mLocale = locale;
                    break;
                }
            }
            // Returning skips the update lines, which would index slot 300 after a failed search
            // for an empty slot.
            return;
        }
        mTransactionData2[i].mShopId = shop_id;
        mTransactionData2[i].mPay = pay;
        mTransactionData2[i].mLocale = locale;
    }

    public void SetPayLoad(String prod_id, String receipt, String s_sgin) {
        int i;
        for (i = 0; i < _MAX_TRANSACTION2_DATA; i++) {
            if (mTransactionData2[i].mProdID.equals(prod_id))
                break;
        }
        if (i >= _MAX_TRANSACTION2_DATA) {
            i = -1;
        }
        if (i < 0){
            for (i = 0; i < _MAX_TRANSACTION2_DATA; i++){
                if (mTransactionData2[i].mProdID.equals("")) {
                    mTransactionData2[i].mProdID = prod_id;
                    mTransactionData2[i].mReceipt = receipt;
                    mTransactionData2[i].mSignKey = s_sgin;
                    break;
                }
            }
            return;
        }
        mTransactionData2[i].mReceipt = receipt;
        mTransactionData2[i].mSignKey = s_sgin;
    }

    /**
     * Only the transaction ID is written; a newly claimed slot keeps its other fields as they
     * were.
     */
    public void SetTransactionDataID(String prod_id, String transaction_id) {
        int i;
        for (i = 0; i < _MAX_TRANSACTION2_DATA; i++) {
            if (mTransactionData2[i].mProdID.equals(prod_id))
                break;
        }
        if (i >= _MAX_TRANSACTION2_DATA) {
            i = -1;
        }
        if (i < 0){
            for (i = 0; i < _MAX_TRANSACTION2_DATA; i++){
                if (mTransactionData2[i].mProdID.equals("")) {
                    mTransactionData2[i].mProdID = prod_id;
                    mTransactionData2[i].mTransactionID = transaction_id;
                    break;
                }
            }
            return;
        }
        mTransactionData2[i].mTransactionID = transaction_id;
    }

}

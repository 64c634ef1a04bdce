/*
 * Wraps the Play Billing client for one-time in-app products and reports results to the single
 * InventoryListener given at construction. Initialize builds the client with this object as both
 * purchase listener and connection listener, and a lost connection triggers a reconnect.
 * QuerySkuDetailsAsync refreshes a map of product details that BuyItem later reads, so a product
 * must have been listed before it can be bought. Purchases from a finished buy flow and from
 * QueryInventory both go through PurchasesProcess, which keeps only completed purchases and tags
 * the report QUERY or PURCHASE. Consume takes one of those records back by its token.
 */
package com.qualavia.sns;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CVBillingService implements PurchasesUpdatedListener, BillingClientStateListener {

    private static String TAG="CVBillingService";
    private Activity mAct=null;
    /**
     * Null until Initialize runs; each public call checks it first and either returns or reports
     * failure to a listener.
     */
    private BillingClient           mBillingClient=null;
    /**
     * QueryInventory and BuyItem call this without a null check, so construct the service with a
     * non-null listener.
     */
    private InventoryListener       mInventoryListener=null;

    //-----------------------------
    // 情報格納
    public class CSkuData {
        public String mProductID;   // 商品アイテムID
        public String mTitle;       // アイテム名
        /**
         * Whole currency units, truncated by integer division: 1,990,000 micros gives 1.
         */
        public long   mPrice;       // 価格
        /**
         * The same price with its fraction kept: 1,990,000 micros gives 1.99.
         */
        public double mdPrice;      // 価格
        public String mPriceCode;   // 通貨コード
    }
    public class CPurchaseData {
        public String mProductID;   // 商品アイテムID
        public String mPayload;     // 情報
        public String mSign;        // 署名
        /**
         * The purchase token that Consume sends back to the billing client.
         */
        public String mToken;       // 識別子
    }

    /**
     * Details from the last product query, keyed by product ID; BuyItem needs an entry here to
     * start a purchase flow.
     */
    private Map<String,SkuDetails> mSkuDetailsMap = new HashMap<>();

    private void AddSkuDetails(SkuDetails _details)
    {
        // The first entry for an ID wins, so a repeated ID in one response does not replace it.
        if ( mSkuDetailsMap.containsKey(_details.getSku()) ) return;
        mSkuDetailsMap.put(_details.getSku(),_details);
    }

    private void ClearSkuDetails()
    {
        // Called at the start of each product query, so products from an earlier query are no
        // longer buyable once a new query starts.
        mSkuDetailsMap.clear();
    }

    private SkuDetails GetSkuDetails(String _id)
    {
        // An absent ID gives null, which BuyItem reports as a failed purchase.
        if (!mSkuDetailsMap.containsKey(_id)) return null;
        return mSkuDetailsMap.get(_id);
    }

    //-----------------------------
    // ListenerList
    public interface InventoryListener {
        /**
         * onFinished receives only completed purchases and never an empty list; an empty result
         * arrives as onFailed instead.
         */
        public void onFinished(INVTYPE status,ArrayList<CPurchaseData> _datalist);
        public void onFailed(INVTYPE status);
        public void onCanceled(INVTYPE status);
    }
    public interface QuerySkuDetailsListener {
        public void onQuerySkuFinished(ArrayList<CSkuData> _datalist);
        public void onQuerySkuFailed();
    }
    /**
     * Tags each callback with its source: QUERY for QueryInventory, PURCHASE for a buy flow.
     */
    public enum INVTYPE {QUERY,PURCHASE}

    // コンストラクタ
    public CVBillingService(Activity _act,InventoryListener _listener)
    {
        mAct=_act;
        mInventoryListener=_listener;
    }

    //------------------------------------------------------
    // 初期化
    public void Initialize()
    {
        // Registers this object for purchase updates and starts connecting at once; the setup
        // result arrives later in onBillingSetupFinished.
        mBillingClient = BillingClient.newBuilder(mAct).enablePendingPurchases().setListener(this).build();
        StartConnection();
    }

    private void StartConnection()
    {
        if ( mBillingClient == null )   return;
        // Skips when already connected, so a reconnect request does not restart a live connection.
        if ( mBillingClient.isReady() ) return;

        mBillingClient.startConnection(this);

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only logs the outcome; no listener is told whether setup succeeded.
        if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ){
            Log.d(TAG, "BillingSetup OK");
        }else{
            Log.d(TAG, "BillingSetup Failue");
        }
    }


    //------------------------------------------------------
    // コールバック (引数は不変)

    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK response with a null list falls to the failure branch, and a user cancel is
        // reported as onCanceled so the caller can tell it from an error.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
            Log.d(TAG, "onPurchasesUpdated OK");
            PurchasesProcess(INVTYPE.PURCHASE,purchases);
        }else{
            if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ) {
                Log.d(TAG, "onPurchasesUpdated canceled");
                if ( mInventoryListener != null ) mInventoryListener.onCanceled(INVTYPE.PURCHASE);
            }else{
                Log.d(TAG, "onPurchasesUpdated Failed");
                // ハンドリングのエラー
                if ( mInventoryListener != null ) mInventoryListener.onFailed(INVTYPE.PURCHASE);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "BillingService Disconnected");
        // Reconnects on each disconnect through StartConnection, which does nothing if the client
        // is already ready.
        StartConnection();
    }

    //------------------------------------------------------
    // 外部からのコール (内部に解放処理は存在しない)

    // 消費
    public void Consume(CPurchaseData _data)
    {
        // Consumes by the token of a CPurchaseData built by PurchasesProcess; the result is only
        // logged, so no listener learns whether the consume succeeded.
        if ( mBillingClient == null ) return;

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(_data.mToken).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ){
                    // 成功
                    Log.d(TAG, "Consume ok");
                } else {
                    Log.d(TAG, "Consume failed");
                }
            }
        };
        mBillingClient.consumeAsync(consumeParams, listener);
    }

    // アイテムリストの取得
    public void QuerySkuDetailsAsync(ArrayList<String> skus,QuerySkuDetailsListener _listener){
        // With no client, this fails at once through the listener passed in, not the inventory
        // listener.
        if ( mBillingClient == null ){
            _listener.onQuerySkuFailed();
            return;
        }
        Log.d(TAG,"QuerySkuDetailsAsync");

        // The cache is emptied before the request, so until the response arrives BuyItem finds no
        // product and fails.
        ClearSkuDetails();
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
                // An error or a null list still ends in onQuerySkuFinished, with an empty list;
                // onQuerySkuFailed is used only when there is no client.
                ArrayList<CSkuData> result_list = new ArrayList<>();
                if ( (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (skuDetailsList != null) ){
                    for ( SkuDetails details : skuDetailsList ){
                        CSkuData skudata = new CSkuData();
                        result_list.add(skudata);

                        AddSkuDetails(details);
                        // アイテムIDを取得する
                        skudata.mProductID = details.getSku();
                        skudata.mTitle     = details.getTitle();
                        long price         = details.getPriceAmountMicros();
                        // Prices come in micros, millionths of a unit: 250,000,000 gives mPrice
                        // 250 and mdPrice 250.0.
                        skudata.mPrice     = price / 1000000;
                        skudata.mdPrice    = (double)price / (1000000.0f);
                        skudata.mPriceCode = details.getPriceCurrencyCode();
                    }
                }
                _listener.onQuerySkuFinished(result_list);
            }
        });
    }

    // アイテムの保有数を取得
    public void QueryInventory()
    {
        // Owning nothing is reported as onFailed(QUERY), the same as an error, so onFailed here
        // does not always mean the query broke.
        if ( mBillingClient == null ){
            mInventoryListener.onFailed(INVTYPE.QUERY);
            return;
        }
        Log.d(TAG,"QueryInventory");
        // Only one-time products are queried; subscriptions are not included.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult queryPurchases, List<Purchase> purchasesList) {
                int response_code=queryPurchases.getResponseCode();
                if ( response_code != BillingClient.BillingResponseCode.OK ){
                    mInventoryListener.onFailed(INVTYPE.QUERY);
                    Log.d(TAG,"QueryInventory Failed. ResponseCode:"+response_code);
                    return;
                }
                if ( purchasesList == null ){
                    mInventoryListener.onFailed(INVTYPE.QUERY);
                    Log.d(TAG, "QueryInventory Failed");
                    return;
                }
                // アイテム0
                if ( purchasesList.size() == 0 ){
                    mInventoryListener.onFailed(INVTYPE.QUERY);
                    Log.d(TAG, "QueryInventory Failed");
                }else{
                    // 保有アイテムあり
                    PurchasesProcess(INVTYPE.QUERY,purchasesList);
                }
            }
        });
    }

    // プロダクトの購入
    public void BuyItem(String _productid)
    {
        // Needs an earlier QuerySkuDetailsAsync that returned this product, because the flow is
        // built from the cached details.
        if ( mBillingClient == null ){
            mInventoryListener.onFailed(INVTYPE.PURCHASE);
            return;
        }
        Log.d(TAG,"BuyItem");

        SkuDetails skudetails=GetSkuDetails(_productid);
        if ( skudetails == null ){
            // アイテム存在しない
            mInventoryListener.onFailed(INVTYPE.PURCHASE);
            return;
        }

        BillingFlowParams flowparams = BillingFlowParams.newBuilder().setSkuDetails(skudetails).build();
        BillingResult billingres     = mBillingClient.launchBillingFlow(mAct,flowparams);
        // Only a failed launch is reported here; the purchase outcome arrives later through
        // onPurchasesUpdated.
        if ( billingres.getResponseCode() != BillingClient.BillingResponseCode.OK ){
            // 購入失敗
            mInventoryListener.onFailed(INVTYPE.PURCHASE);
        }
    }

    // 内部処理
    private void PurchasesProcess(INVTYPE _type,List<Purchase> purchasesList)
    {
        // 保有アイテムあり
        ArrayList<CPurchaseData> result_list=new ArrayList<>();
        // Pending and other non-purchased states are left out, and only the first SKU of each
        // purchase is kept in mProductID.
        for ( Purchase purchases : purchasesList ) {
            //------------------------------------
            if ( purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
                // 確定購入ステータス

                CPurchaseData purchaseData = new CPurchaseData();
                result_list.add(purchaseData);

                // Product IDを取得する
                purchaseData.mProductID = purchases.getSkus().get(0);
                // Keeps the raw purchase JSON and its signature together as a pair, alongside the
                // token Consume needs.
                purchaseData.mPayload   = purchases.getOriginalJson();
                purchaseData.mSign      = purchases.getSignature();
                purchaseData.mToken     = purchases.getPurchaseToken();
            } else {
                purchases.getPurchaseState();
            }
            //-----------------------------------------
        }
        // With no listener the collected results are dropped.
        if ( mInventoryListener != null ) {
            if (result_list.size() == 0) {
                // アイテム0
                mInventoryListener.onFailed(_type);
            } else {
                // 保有アイテムあり
                mInventoryListener.onFinished(_type, result_list);
            }
        }
    }
}

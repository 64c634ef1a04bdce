package com.qualavia.sns;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Joins CVCave to CVBillingService: it is that class's InventoryListener and
 * QuerySkuDetailsListener, and hands results to the native side through CVCave.setStatus with the
 * INVTYPE as the sub status (QUERY for the product list, PURCHASE for a purchase). It keeps the
 * transaction table in the app's own storage across restarts; an older table file is converted
 * once.
 */
public class CBillingService implements CVBillingService.InventoryListener, CVBillingService.QuerySkuDetailsListener {

	private static final String TAG = "CBillingService";
	private static final String SAVE_FILE = "transaction2.dat";
	private static final String OLD_SAVE_FILE = "transaction.dat";

	private Activity mAct;
	private CVCave mCVCave;
	CVBillingService mBillingService;
	private CTransactionDataSave2 mTransactionTable;
	private String mPublicKey = "";
	private String mPayload = "";

	public int mBillingDataCount = 0;
	public CBillingData[] mBillingData = new CBillingData[0];

	public void OnCreate(Activity act, CVCave cave) {
		mAct = act;
		mCVCave = cave;
		mBillingService = new CVBillingService(act, this);
		Object saved = Load(SAVE_FILE);
		if (saved instanceof CTransactionDataSave2 && ((CTransactionDataSave2) saved).DataCheck()) {
			mTransactionTable = (CTransactionDataSave2) saved;
		} else {
			mTransactionTable = new CTransactionDataSave2();
			mTransactionTable.Init();
			Object old = Load(OLD_SAVE_FILE);
			if (old instanceof CTransactionDataSave) {
				mTransactionTable.Convert((CTransactionDataSave) old);
			}
			Save();
		}
	}

	/** The key may come in pieces; they are joined in order. */
	public void StartBilling(String[] base64Key) {
		mPublicKey = String.join("", base64Key);
		mBillingService.Initialize();
	}

	public void GetItemList(String[] itemList) {
		mBillingService.QuerySkuDetailsAsync(new ArrayList<>(Arrays.asList(itemList)), this);
	}

	public void requestBilling(String productId, int flag) {
		mBillingService.BuyItem(productId);
	}

	public String GetPublicKey() {
		return mPublicKey;
	}

	/** The payload (original JSON) of the last finished purchase. */
	public String GetPayload() {
		return mPayload;
	}

	//------------------------------------------------------
	// トランザクション (変更のたびに保存)
	public void CrearTransactionID(String productId) {
		mTransactionTable.CrearTransactionID(productId);
		Save();
	}

	public void CrearTransactionData(String productId, int shopId) {
		mTransactionTable.CrearTransactionData(productId, shopId);
		Save();
	}

	public void SetTransactionDataID(String productId, String transactionId) {
		mTransactionTable.SetTransactionDataID(productId, transactionId);
		Save();
	}

	public void SetDataPrice(String productId, int price, int digit, String code) {
		mTransactionTable.SetDataPrice(productId, price, digit, code);
		Save();
	}

	public CTransactionData2 GetTransactionData(String productId) {
		return mTransactionTable.GetTransactionData(productId);
	}

	private Object Load(String name) {
		File file = new File(mAct.getFilesDir(), name);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Log.d(TAG, "Load failed: " + name, e);
			return null;
		}
	}

	private void Save() {
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new File(mAct.getFilesDir(), SAVE_FILE)))) {
			out.writeObject(mTransactionTable);
		} catch (IOException e) {
			Log.d(TAG, "Save failed", e);
		}
	}

	//------------------------------------------------------
	// CVBillingService.QuerySkuDetailsListener
	@Override
	public void onQuerySkuFinished(ArrayList<CVBillingService.CSkuData> datalist) {
		mBillingData = new CBillingData[datalist.size()];
		for (int i = 0; i < mBillingData.length; i++) {
			CVBillingService.CSkuData sku = datalist.get(i);
			CBillingData data = new CBillingData();
			data.mProductID = sku.mProductID;
			data.mTitle = sku.mTitle;
			data.mPrice = sku.mPrice;
			data.mdPrice = sku.mdPrice;
			data.mPriceCode = sku.mPriceCode;
			mBillingData[i] = data;
		}
		mBillingDataCount = mBillingData.length;
		mCVCave.setStatus(CVCave.STATUS_RESULT_SUCCESS, CVBillingService.INVTYPE.QUERY.ordinal(), mBillingData);
	}

	@Override
	public void onQuerySkuFailed() {
		mCVCave.setStatus(CVCave.STATUS_RESULT_ERROR, CVBillingService.INVTYPE.QUERY.ordinal(), null);
	}

	//------------------------------------------------------
	// CVBillingService.InventoryListener
	/**
	 * Records each purchase's receipt and signature, reports the revenue where the product's price
	 * is known, and consumes the purchase: its record stays in the table until the native side
	 * clears it.
	 */
	@Override
	public void onFinished(CVBillingService.INVTYPE status, ArrayList<CVBillingService.CPurchaseData> datalist) {
		for (CVBillingService.CPurchaseData purchase : datalist) {
			mTransactionTable.SetPayLoad(purchase.mProductID, purchase.mPayload, purchase.mSign);
			Save();
			mPayload = purchase.mPayload;
			for (int i = 0; i < mBillingDataCount; i++) {
				CBillingData data = mBillingData[i];
				if (data.mProductID.equals(purchase.mProductID)) {
					CVAdjust.SetRevenue(data.mPrice, data.mPriceCode, CVCave.getKeyChainKeyn());
					CVFirebase.SetRevenue(data.mdPrice, data.mPriceCode, data.mProductID);
				}
			}
			mBillingService.Consume(purchase);
		}
		mCVCave.setStatus(CVCave.STATUS_RESULT_SUCCESS, status.ordinal(), null);
	}

	@Override
	public void onFailed(CVBillingService.INVTYPE status) {
		mCVCave.setStatus(CVCave.STATUS_RESULT_ERROR, status.ordinal(), null);
	}

	@Override
	public void onCanceled(CVBillingService.INVTYPE status) {
		mCVCave.setStatus(CVCave.STATUS_LOGIN_CANCEL, status.ordinal(), null);
	}

	/** The billing client delivers its results itself; no activity result is taken here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Every change is saved as it is made; nothing is left to release. */
	public void onDestroy() {
	}
}

package com.qualavia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import jp.co.qualavia.CaveFlightAndroid.Game;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

/** Billing and login storage through CVCave's static calls, as the native side makes them. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String RECEIPT = "{\"productId\":\"gem_120\",\"purchaseToken\":\"tok-1\",\"purchaseState\":1}";

    private static String lastNativeCall() {
        List<String> calls = Game.nativeCalls();
        return calls.get(calls.size() - 1);
    }

    private static void listProducts() {
        CVCave.startBilling(new String[] {"MIIBIjAN", "BgkqhkiG"});
        Game.idle(0);
        CVCave.getBillingList(new String[] {"gem_120", "gem_980", "unknown"});
        Game.idle(0);
    }

    /** What the store would deliver for a paid purchase: test code alone makes the store paid. */
    private static void deliverPaidPurchase() throws JSONException {
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        CVCave.mBillingService.mBillingService.onPurchasesUpdated(ok, List.of(new Purchase(RECEIPT, "signature-1")));
        Game.idle(0);
    }

    @Test
    public void keyChainSaveLoadAndClear() {
        Game.start();
        assertFalse(CVCave.loadKeyChain());
        CVCave.setKeyChain("uid-1", 1234L, "Mia", "MIGRATE", "P-77");
        CVCave.mUid = null;
        Game.start();
        assertTrue(CVCave.loadKeyChain());
        assertEquals("uid-1", CVCave.getKeyChainKey());
        assertEquals(1234L, CVCave.getKeyChainKeyn());
        assertEquals("Mia", CVCave.getKeyChainName());
        assertEquals("MIGRATE", CVCave.getKeyChainMigrate());
        assertEquals("P-77", CVCave.getKeyChainPlayerID());

        CVCave.clearKeyChain();
        assertFalse(CVCave.loadKeyChain());
        CVCave.setKeyChain("", 5L, "", "", "");
        assertTrue(CVCave.loadKeyChain());
        CVCave.setKeyChain("uid-2", 0L, "", "", "");
        assertTrue(CVCave.loadKeyChain());
    }

    @Test
    public void macAddressOrAndroidId() {
        Game.start();
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:ff:00:11:22:33");
        assertEquals("0a:ff:00:11:22:33", CVCave.getMacAddress());
        shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", CVCave.getMacAddress());
        // the placeholder that current platform versions give for a masked address
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:00");
        assertEquals("a1b2c3", CVCave.getMacAddress());
    }

    @Test
    public void productsReachTheNativeSide() {
        Game.start();
        listProducts();
        assertEquals("MIIBIjANBgkqhkiG", CVCave.GetPublicKey());
        String status = lastNativeCall();
        assertTrue(status, status.startsWith("CVCave.setStatus(1, 0, [{"));
        assertTrue(status, status.contains("mProductID=\"gem_120\"") && status.contains("mPrice=120,")
                && status.contains("mPriceCode=\"JPY\"") && status.contains("mProductID=\"gem_980\""));
        assertFalse(status.contains("unknown"));
        assertEquals(2, CVCave.mBillingService.mBillingDataCount);
        assertEquals("", CVCave.GetPayload());
    }

    @Test
    public void billingBeforeStartReportsAnError() {
        Game.start();
        CVCave.getBillingList(new String[] {"gem_120"});
        assertEquals("CVCave.setStatus(2, 0, null)", lastNativeCall());
        CVCave.buyBilling("gem_120", 0);
        assertEquals("CVCave.setStatus(2, 1, null)", lastNativeCall());
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        Game.start();
        listProducts();
        CVCave.buyBilling("gem_120", 0);
        Game.idle(0);
        assertEquals("CVCave.setStatus(15, 1, null)", lastNativeCall());
        CVCave.buyBilling("unknown", 0);
        assertEquals("CVCave.setStatus(2, 1, null)", lastNativeCall());
    }

    @Test
    public void paidPurchaseIsRecordedReportedAndSent() throws JSONException {
        Game.start();
        CVCave.setKeyChain("uid", 42L, "", "", "");
        listProducts();
        deliverPaidPurchase();
        assertEquals("CVCave.setStatus(1, 1, null)", lastNativeCall());
        assertEquals(RECEIPT, CVCave.GetPayload());
        assertTrue(Game.logs("Adjust").contains("trackEvent mdq2wk {uid=42} revenue=120.0 JPY"));
        assertTrue(Game.logs("FirebaseAnalytics").stream().anyMatch(line -> line.startsWith("logEvent add_payment_info")
                && line.contains("item_id=gem_120") && line.contains("currency=JPY") && line.contains("value=120.0")));
        assertTrue(Game.logs("BillingClient").contains("consumeAsync tok-1"));

        CVCave.SetTransactionData();
        assertEquals("CVCave.setTransactionEnd()", lastNativeCall());
        CVCave.SetTransactionDataPrice("gem_120", 120, 1, "JPY");
        CVCave.SetTransactionDataID("gem_120", "order-1");
        CVCave.SetTransactionData();
        List<String> calls = Game.nativeCalls();
        String sent = calls.get(calls.size() - 2);
        assertTrue(sent, sent.startsWith("CVCave.setTransactionData({") && sent.contains("mProdID=\"gem_120\"")
                && sent.contains("mTransactionID=\"order-1\"") && sent.contains("mSignKey=\"signature-1\""));
        assertEquals("CVCave.setTransactionEnd()", lastNativeCall());
    }

    @Test
    public void transactionRecordsAreSetReadAndCleared() {
        Game.start();
        CVCave.SetTransactionDataID("gem_610", "order-9");
        CVCave.SetTransactionDataPrice("gem_610", 610, 1, "JPY");
        CVCave.GetTransactionData("gem_610");
        String read = lastNativeCall();
        assertTrue(read, read.startsWith("CVCave.getTransactionData({") && read.contains("mShopId=610")
                && read.contains("mPay=1") && read.contains("mTransactionID=\"order-9\"") && read.contains("mLocale=\"JPY\""));

        CVCave.CrearTransactionID("gem_610");
        CVCave.GetTransactionData("gem_610");
        assertTrue(lastNativeCall().contains("mTransactionID=\"\"") && lastNativeCall().contains("mShopId=610"));
        CVCave.CrearTransactionData("gem_610");
        CVCave.GetTransactionData("gem_610");
        assertTrue(lastNativeCall().contains("mProdID=\"\""));
    }

    @Test
    public void transactionTableSurvivesARestart() {
        Game.start();
        CVCave.SetTransactionDataID("gem_980", "order-3");
        Game.start();
        assertEquals("order-3", CVCave.mBillingService.GetTransactionData("gem_980").mTransactionID);
    }

    @Test
    public void olderTransactionFileIsConverted() throws IOException {
        CTransactionDataSave old = new CTransactionDataSave();
        old.Init();
        old.SetTransactionDataID("gem_120", "old-order");
        old.SetPayLoad("gem_120", "receipt", "sign");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "transaction.dat");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(old);
        }
        Game.start();
        CTransactionData2 converted = CVCave.mBillingService.GetTransactionData("gem_120");
        assertEquals("old-order", converted.mTransactionID);
        assertEquals("receipt", converted.mReceipt);
        assertEquals("000", converted.mLocale);
    }
}

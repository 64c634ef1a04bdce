/*
 * Checks the slot table of transaction records: setters find the slot already holding a product id
 * or claim the first free one, clearing frees a slot for reuse, a full table drops new ids, and
 * Convert copies records from the older table before DataCheck validates them.
 */
package com.qualavia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The transaction table's rules, which the billing records rest on. */
public class TransactionTableTest {
    private static CTransactionDataSave2 table() {
        CTransactionDataSave2 table = new CTransactionDataSave2();
        table.Init();
        return table;
    }

    @Test
    public void findOrClaimTheFirstFreeSlot() {
        CTransactionDataSave2 table = table();
        table.SetDataPrice("a", 100, 1, "JPY");
        table.SetPayLoad("b", "receipt-b", "sign-b");
        table.SetTransactionDataID("a", "order-a");
        // This call finds a's slot 0 again, so 100/JPY becomes 200/USD while the order id set in
        // between stays.
        table.SetDataPrice("a", 200, 2, "USD");
        assertSame(table.mTransactionData2[0], table.GetTransactionData("a"));
        assertEquals(200, table.mTransactionData2[0].mShopId);
        assertEquals("USD", table.mTransactionData2[0].mLocale);
        assertEquals("order-a", table.mTransactionData2[0].mTransactionID);
        assertEquals("receipt-b", table.mTransactionData2[1].mReceipt);

        // Clearing a frees slot 0, the first free one, so the new product c lands there.
        table.CrearTransactionData("a", 0);
        table.SetTransactionDataID("c", "order-c");
        assertSame(table.mTransactionData2[0], table.GetTransactionData("c"));
    }

    @Test
    public void clearTransactionIdKeepsTheSlot() {
        CTransactionDataSave2 table = table();
        table.SetTransactionDataID("a", "order-a");
        table.SetDataPrice("a", 100, 1, "JPY");
        table.CrearTransactionID("a");
        assertEquals("", table.GetTransactionData("a").mTransactionID);
        assertEquals(100, table.GetTransactionData("a").mShopId);
    }

    @Test
    public void fullTableStoresNothingMoreAndMissesShareOneRecord() {
        CTransactionDataSave2 table = table();
        for (int i = 0; i < 300; i++) {
            table.SetTransactionDataID("p" + i, "o" + i);
        }
        // With all 300 slots taken, extra is dropped rather than overwriting a stored record, as
        // the p299 check shows.
        table.SetTransactionDataID("extra", "lost");
        CTransactionData2 miss = table.GetTransactionData("extra");
        assertEquals("", miss.mProdID);
        // Every miss returns one shared record with an empty product id.
        assertSame(miss, table.GetTransactionData("other"));
        assertEquals("o299", table.GetTransactionData("p299").mTransactionID);
    }

    @Test
    public void dataCheckAndConvert() {
        CTransactionDataSave old = new CTransactionDataSave();
        old.Init();
        old.SetDataPrice("a", 100, 1);
        old.SetPayLoad("a", "receipt", "sign");
        CTransactionDataSave2 table = table();
        table.Convert(old);
        assertEquals(100, table.GetTransactionData("a").mShopId);
        assertEquals("receipt", table.GetTransactionData("a").mReceipt);
        // The older SetDataPrice takes no locale, so converted records get "000".
        assertEquals("000", table.GetTransactionData("a").mLocale);
        assertTrue(table.DataCheck());
        // Slot 5 was never written, yet its null sign key still makes DataCheck fail.
        table.mTransactionData2[5].mSignKey = null;
        assertFalse(table.DataCheck());
    }
}

/*
 * Writes values through the secure storage module as JavaScript would, then reads them with
 * MainActivity's static getters. It checks that stored JSON comes back parsed, and that text that
 * is not JSON, or a missing key, gives null.
 */
package com.obreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import li.yunqi.rnsecurestorage.RNSecureStorageModule;

/** Job 2: the secure getters give Java callers what JavaScript stored, or null. */
@RunWith(RobolectricTestRunner.class)
public class SecureReadsTest {

    @Test
    public void gettersReadWhatJavaScriptStored() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RNSecureStorageModule storage = MainActivity.Companion.getSECURE_STORAGE();
        // Keys match what the getters read. The offers key is SERVICE_OFFERS_ followed by the
        // category passed to getUserOffersSecure.
        store(storage, "USER_CARD_ID_DATA_KEY", "{\"card\":\"1234\"}");
        store(storage, "ChequesGuardados", "{\"cheques\":[1,2]}");
        store(storage, "SERVICE_OFFERS_food", "{\"offers\":3}");
        store(storage, "SERVICE_OFFERS_drink", "not json");

        List<JSONObject> read = new ArrayList<>();
        // Each getter hands its result to the callback, and the list is read right after. So the
        // test expects every callback to have run by the time its getter returns, null results
        // included.
        MainActivity.getUserDataSecure(read::add);
        MainActivity.getSavedChequesSecure(read::add);
        MainActivity.getUserOffersSecure("food", read::add);
        MainActivity.getUserOffersSecure("drink", read::add);
        // Nothing was stored for this category.
        MainActivity.getUserOffersSecure("none", read::add);

        assertEquals("1234", read.get(0).optString("card"));
        assertEquals(2, read.get(1).optJSONArray("cheques").length());
        assertEquals(3, read.get(2).optInt("offers"));
        assertNull(read.get(3));
        assertNull(read.get(4));
        assertEquals(5, read.size());
    }

    private static void store(RNSecureStorageModule storage, String key, String value) throws Exception {
        assertEquals("resolve:true", ReactTestHelper.call(p -> storage.setItem(key, value, "shared_preferences", p)));
    }
}

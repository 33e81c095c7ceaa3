/*
 * Checks PremuimUtils in a Robolectric activity where no billing service can be reached. The
 * premium query must answer only through its not-premium callback, and a purchase setup followed
 * by a connection attempt must fire none of its three callbacks.
 */
package com.VelriRen.i.muslim.prayer.times.GeneralUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** With no store to bind to, the real billing client never connects: no premium, nothing to buy. */
@RunWith(RobolectricTestRunner.class)
public class PremuimUtilsTest {

    @Test
    public void answersNotPremiumAndOffersNothingToBuyWithoutAStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();

        PremuimUtils premuim = new PremuimUtils(activity);
        premuim.isPremuim(() -> heard.add("premium"), () -> heard.add("not premium"));

        PremuimUtils buyer = new PremuimUtils(activity);
        buyer.initializeBillingClient(() -> heard.add("bought"), () -> heard.add("purchase failed"),
                () -> heard.add("product ready"));
        buyer.establishConnectionToGooglePlay();

        // Callbacks posted to the main looper only run when it idles, so without this the list
        // could still be empty when checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The exact string proves that one callback fired once across both instances and that
        // bought, purchase failed and product ready never ran.
        assertEquals("[not premium]", heard.toString());
        // skuDetails is read directly and must still be null, which agrees with product ready
        // never being heard.
        assertNull("no product to pay for", buyer.skuDetails);
    }
}

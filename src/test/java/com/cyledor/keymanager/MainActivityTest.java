/*
 * Robolectric tests that drive MainActivity's twelve buy buttons against a fake Play billing
 * service. installPlayStore registers that service, so the bind intent resolves and binding hands
 * back the fake; tests that skip it see billing as absent. A purchase is simulated in two steps: a
 * tap records an intent-sender request, then its request code and the fake's answer Intent go
 * straight into onActivityResult. Outcomes are read from the latest toast and the key layout's
 * visibility.
 */
package com.cyledor.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.android.vending.billing.PlayStoreBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PLAY = "com.android.vending";
    /**
     * The resolve entry below is registered for this action and the Play package together.
     */
    private static final String BIND = PLAY + ".billing.InAppBillingService.BIND";

    /** Installs the Play Store stand-in as a device has it. */
    private static PlayStoreBillingService installPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        PlayStoreBillingService store = new PlayStoreBillingService(app);
        // Without this entry the bind intent resolves to no service, which is the case
        // eachBuyButtonWithoutPlayBillingSaysUnavailable relies on by skipping this method.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BIND).setPackage(PLAY), new ResolveInfo());
        // A bindService call aimed at this component connects with the fake store as its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(PLAY, "Billing"), store);
        return store;
    }

    /** Taps "Buy key 500"; returns the request code its buy screen answers. */
    private static int tapBuyKey500(MainActivity activity) {
        // Index 4 is the fifth matching view in view-tree order; buyingAPaidKeyShowsIt checks that
        // this tap asks for key_500.
        buyButtons(activity).get(4).performClick();
        // If the tap started no intent sender, getLastIntentSenderRequest gives null and this
        // field read throws NullPointerException.
        return shadowOf(activity).getLastIntentSenderRequest().requestCode;
    }

    private static ArrayList<View> buyButtons(MainActivity activity) {
        ArrayList<View> buttons = new ArrayList<>();
        // TextView matching here is a case-insensitive substring test, so any view whose text
        // contains "buy key" is collected.
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Buy key", View.FIND_VIEWS_WITH_TEXT);
        return buttons;
    }

    @Test
    public void startsWithTwelveBuyButtonsNoKeyAndBillingInitialized() {
        installPlayStore();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(12, buyButtons(activity).size());
        assertEquals(View.GONE, activity.keyLL.getVisibility());
        // Initialization needs the service that installPlayStore set up before the activity was
        // created.
        assertTrue(activity.bp.isInitialized());
    }

    @Test
    public void eachBuyButtonWithoutPlayBillingSaysUnavailable() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (View button : buyButtons(activity)) {
            button.performClick();
            assertEquals("In-app billing service is unavailable !", ShadowToast.getTextOfLatestToast());
        }
        // Twelve toasts for twelve taps shows that each tap produced exactly one toast.
        assertEquals(12, ShadowToast.shownToastCount());
        assertEquals(View.GONE, activity.keyLL.getVisibility());
    }

    @Test
    public void buyingAPaidKeyShowsIt() throws JSONException {
        PlayStoreBillingService store = installPlayStore();
        // Marking must happen before buyScreenAnswer is called, since that method reads the
        // product recorded when the buy intent is requested.
        store.markPaid("key_500");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Arguments are evaluated left to right, so the tap records key_500 in the fake before
        // buyScreenAnswer builds its answer from it.
        activity.onActivityResult(tapBuyKey500(activity), Activity.RESULT_OK, store.buyScreenAnswer());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.keyLL.getVisibility());
        assertTrue(activity.keyTV.getText().toString().matches("key_500\\d{13}"));
    }

    @Test
    public void unpaidOrBrokenPurchaseShowsAnErrorAndNoKey() throws JSONException {
        PlayStoreBillingService store = installPlayStore();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // key_500 was never marked paid, so the answer carries only RESPONSE_CODE 1.
        activity.onActivityResult(tapBuyKey500(activity), Activity.RESULT_CANCELED, store.buyScreenAnswer());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // "x" is not JSON; the next assertion expects org.json's parse error message as the toast.
        activity.onActivityResult(tapBuyKey500(activity), Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "x"));
        assertEquals("Value x of type java.lang.String cannot be converted to JSONObject", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.keyLL.getVisibility());
    }

    @Test
    public void tapBeforeBillingIsInitializedAsksNoPurchase() {
        installPlayStore();
        // bindService now fails for the BIND action even though the intent still resolves, so
        // billing never connects.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        buyButtons(activity).get(0).performClick();
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        // Null here proves the tap started no buy screen.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void closingTheScreenReleasesBilling() {
        installPlayStore();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Exactly one connection is unbound when the activity is destroyed.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}

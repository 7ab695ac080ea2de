// Stand-in for the Play Store's in-app billing service, which these machines don't have. It answers
// unpaid: a buy screen's answer is canceled unless a test's own call has marked the product paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final Set<String> paid = new HashSet<>();
    private String product;
    private String payload;

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    /** For tests only: this product's buy screen answers with a purchase. */
    public void markPaid(String productId) {
        paid.add(productId);
    }

    /** What the last buy screen hands back to the app's onActivityResult. */
    public Intent buyScreenAnswer() throws JSONException {
        Intent answer = new Intent();
        if (!paid.contains(product)) return answer.putExtra("RESPONSE_CODE", 1);
        String data = new JSONObject().put("productId", product).put("developerPayload", payload)
                .put("purchaseToken", UUID.randomUUID().toString()).toString();
        return answer.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        product = sku;
        payload = developerPayload;
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Returns an empty Bundle with no RESPONSE_CODE or purchase lists, whatever the app owns;
        // the Play Store's service answers with a response code and the owned items.
        return new Bundle();
    }

    // The app reaches none of these.
    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) { return 0; }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extras) { return 0; }

    @Override
    public int stub(int apiVersion, String packageName, String type) { return 0; }

    /**
     * Returns the same fixed code for every token without consuming anything, unlike the Play
     * Store, whose answer depends on whether the token is owned.
     */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) { return 8; }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) { return new Bundle(); }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String developerPayload) { return new Bundle(); }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String developerPayload, Bundle extras) { return new Bundle(); }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
            Bundle extras) { return new Bundle(); }
}

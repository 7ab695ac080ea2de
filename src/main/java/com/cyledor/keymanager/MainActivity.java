/*
 * Sells twelve in-app products through the anjlab BillingProcessor and, after a successful
 * purchase, shows a panel with text built from the product id and the current time. onCreate
 * builds and initializes the processor, and onBillingInitialized then sets readyToPurchase. Each
 * buy handler checks that flag, then checks that the billing service is available, and only then
 * starts a purchase. The purchase result comes back through onActivityResult, which passes it to
 * the processor; the library then calls onProductPurchased or onBillingError. onDestroy releases
 * the processor.
 */
package com.cyledor.keymanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler{

    // Used to load the 'native-lib' library.
    static {
        // Runs when the class loads, before onCreate, so the native stringFromJNI call in onCreate
        // can be resolved; without it that call throws UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
    /**
     * Product ids passed to bp.purchase; each buyN handler uses the constant with the same number,
     * so buy300 buys "key_300".
     */
    private static final String ITEM_SKU_100 = "key_100";
    private static final String ITEM_SKU_200 = "key_200";
    private static final String ITEM_SKU_300 = "key_300";
    private static final String ITEM_SKU_400 = "key_400";
    private static final String ITEM_SKU_500 = "key_500";
    private static final String ITEM_SKU_600 = "key_600";
    private static final String ITEM_SKU_700 = "key_700";
    private static final String ITEM_SKU_800 = "key_800";
    private static final String ITEM_SKU_900 = "key_900";
    private static final String ITEM_SKU_1000 = "key_1000";
    private static final String ITEM_SKU_1100 = "key_1100";
    private static final String ITEM_SKU_1200 = "key_1200";


    /**
     * Created in onCreate and shared by every buy handler, onActivityResult and onDestroy.
     */
    BillingProcessor bp;
    Context context;
    /**
     * Stays false until the library calls onBillingInitialized; until then every buy handler shows
     * a toast and returns without purchasing.
     */
    private boolean readyToPurchase = false;
    /**
     * Made visible by onProductPurchased to reveal keyTV.
     */
    LinearLayout keyLL;
    TextView keyTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        keyLL = findViewById(R.id.keyLL);
        keyTV = findViewById(R.id.keyTV);
        // The native string goes in as the library's license key argument, and passing this as the
        // handler routes all billing callbacks to this activity.
        bp = new BillingProcessor(context,stringFromJNI(), this);
        // Starts the connection to the billing service; readiness is reported later through
        // onBillingInitialized, not on return.
        bp.initialize();
    }


    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public native String stringFromJNI();

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
        keyLL.setVisibility(View.VISIBLE);
        // Joins the product id and epoch milliseconds with no separator, e.g. product "key_300" at
        // millis 12345 shows "key_30012345".
        keyTV.setText(String.format("%s%d", productId, System.currentTimeMillis()));
    }

    /**
     * Left empty, so restored purchases do not change the screen.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The library may pass a null Throwable, so a generic message is shown in that case
        // instead of calling getLocalizedMessage on null.
        if (error !=null){
            Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBillingInitialized() {
        // The only place readyToPurchase becomes true.
        readyToPurchase = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to the purchase flow; only
        // other results go to the superclass. Without this call the library never learns the
        // outcome and neither purchase callback fires.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Frees the billing connection before the activity is destroyed; the null check skips
        // release if the processor was never created.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }


    /**
     * Has the public void (View) signature used by android:onClick handlers. The readiness check
     * comes first, so a tap before initialization never reaches the availability check or the
     * purchase.
     */
    public void buy100(View view) {
        if(!readyToPurchase){
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Static check that the device offers the in-app billing service; if it does not, only a
        // toast is shown.
        if (BillingProcessor.isIabServiceAvailable(context)) {
            // Opens the store purchase flow on top of this activity; the result returns through
            // onActivityResult.
            bp.purchase(this, ITEM_SKU_100);
        }
        else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as buy100, for "key_200".
     */
    public void buy200(View view) {
        if (!readyToPurchase) {
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BillingProcessor.isIabServiceAvailable(context)) {
            bp.purchase(this, ITEM_SKU_200);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as buy100, for "key_300".
     */
    public void buy300(View view) {
        if (!readyToPurchase) {
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BillingProcessor.isIabServiceAvailable(context)) {
            bp.purchase(this, ITEM_SKU_300);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as buy100, for "key_400".
     */
    public void buy400(View view) {
        if (!readyToPurchase) {
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BillingProcessor.isIabServiceAvailable(context)) {
            bp.purchase(this, ITEM_SKU_400);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as buy100, for "key_500".
     */
    public void buy500(View view) {
        if (!readyToPurchase) {
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BillingProcessor.isIabServiceAvailable(context)) {
            bp.purchase(this, ITEM_SKU_500);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as buy100, for "key_600".
     */
    public void buy600(View view) {
        if (!readyToPurchase) {
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BillingProcessor.isIabServiceAvailable(context)) {
            bp.purchase(this, ITEM_SKU_600);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as buy100, for "key_700".
     */
    public void buy700(View view) {
        if (!readyToPurchase) {
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BillingProcessor.isIabServiceAvailable(context)) {
            bp.purchase(this, ITEM_SKU_700);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as buy100, for "key_800".
     */
    public void buy800(View view) {
        if (!readyToPurchase) {
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BillingProcessor.isIabServiceAvailable(context)) {
            bp.purchase(this, ITEM_SKU_800);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as buy100, for "key_900".
     */
    public void buy900(View view) {
        if (!readyToPurchase) {
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BillingProcessor.isIabServiceAvailable(context)) {
            bp.purchase(this, ITEM_SKU_900);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as buy100, for "key_1000".
     */
    public void buy1000(View view) {
        if (!readyToPurchase) {
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BillingProcessor.isIabServiceAvailable(context)) {
            bp.purchase(this, ITEM_SKU_1000);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as buy100, for "key_1100".
     */
    public void buy1100(View view) {
        if (!readyToPurchase) {
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BillingProcessor.isIabServiceAvailable(context)) {
            bp.purchase(this, ITEM_SKU_1100);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as buy100, for "key_1200", the last of the twelve products.
     */
    public void buy1200(View view) {
        if (!readyToPurchase) {
            Toast.makeText(context, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BillingProcessor.isIabServiceAvailable(context)) {
            bp.purchase(this, ITEM_SKU_1200);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable !", Toast.LENGTH_SHORT).show();
        }
    }

}

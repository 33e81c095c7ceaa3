/*
 * Wraps Google Play Billing for one in-app product, SKU_PRO. The calls have an order:
 * initializeBillingClient builds the client with a purchase listener tied to the given success and
 * failure callbacks. establishConnectionToGooglePlay then connects and fills skuDetails before
 * running onSKUDetailsReady, and only after that can triggerPayment open the purchase screen. A
 * completed purchase runs the success callback and is then acknowledged through that same client.
 * isPremuim stands apart, building its own client to ask which purchases the user already owns.
 */
package com.VelriRen.i.muslim.prayer.times.GeneralUtils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PremuimUtils {

    private Context context;

    /**
     * Product id queried by getProductsAvailble; findPurchased checks purchase state only, not
     * this id.
     */
    public static String SKU_PRO = "prayer_now_lite_full_version";
    private BillingClient billingClient;
    public static String TAG = "zxcPremiumFeatures";
    /**
     * Null until the details query answers, and triggerPayment builds its flow from it, so it must
     * only run after onSKUDetailsReady.
     */
    public SkuDetails skuDetails;
    private Runnable onSKUDetailsReady;
    private PurchasesUpdatedListener purchasesUpdatedListener;


    public PremuimUtils(Context context)
    {
        this.context = context;
    }



    /**
     * Only stores the callbacks and builds the client; nothing connects until
     * establishConnectionToGooglePlay is called.
     */
    public void initializeBillingClient(Runnable onSuccessJop, Runnable onFailJop, Runnable onSKUDetailsReady)
    {
        this.onSKUDetailsReady = onSKUDetailsReady;

        purchasesUpdatedListener = new PurchasesUpdatedListener()
        {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list)
            {
                Log.d(TAG, "GoogleBilling :: onPurchasesUpdated.");

                // An OK result with a null list skips this branch and reaches the last one, which
                // also runs onFailJop.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
                {
                    Log.d(TAG, "GoogleBilling :: onPurchasesUpdated => Response OK");
                    // Only a purchase in the PURCHASED state counts, so a pending one runs
                    // onFailJop here.
                    Purchase purchased = findPurchased(list);

                    if (purchased != null)
                    {
                        // The success callback runs before the acknowledgement is sent and does
                        // not wait for its result.
                        onSuccessJop.run();
                        acknowledgePurchase(purchased); //acknowledge to show that the request was received successfully by the devs.
                    }
                    else
                    {
                        Log.d(TAG, "GoogleBilling :: onPurchasesUpdated => Purchase not completed");
                        onFailJop.run();
                    }
                }
                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                {
                    Log.d(TAG, "GoogleBilling :: onPurchasesUpdated => Response Cancel");
                    onFailJop.run();
                }
                else
                {

                    Log.d(TAG, "GoogleBilling :: onPurchasesUpdated => Response Others");
                    onFailJop.run();
                }
            }
        };


         // The listener above receives every purchase update from this client, including those
         // from the flow that triggerPayment launches.
         billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }


    public void establishConnectionToGooglePlay()
    {
        billingClient.startConnection(new BillingClientStateListener()

        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {

                // Product details are requested only when setup reports OK; on any other code
                // onSKUDetailsReady never runs and skuDetails stays null.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "GoogleBilling :: Establish Connection :: onBillingSetupFinished.");
                    getProductsAvailble();

                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // A lost connection is only logged here.
                Log.d(TAG, "GoogleBilling :: Establish Connection :: onBillingServiceDisconnected.");
            }
        });
    }


    private void getProductsAvailble()
    {
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_PRO);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(@NonNull @NotNull BillingResult billingResult, @Nullable @org.jetbrains.annotations.Nullable List<SkuDetails> list)
            {
                Log.d(TAG, "GoogleBilling :: showProducts Availble :: onSkuDetailsResponse." + String.valueOf(list));
                try
                {
                    // A null or empty list throws here, and the catch prints it, so
                    // onSKUDetailsReady is skipped and skuDetails stays as it was.
                    skuDetails = list.get(0); //Assign Product
                    onSKUDetailsReady.run(); //Tell that we are ready to buy this fabulous product.
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        };
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }




    public void triggerPayment()
    {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // context must be an Activity for this cast, since the purchase screen is launched from
        // it.
        int responseCode = billingClient.launchBillingFlow(((Activity) context), billingFlowParams).getResponseCode();
    }



    /**
     * Reports through one of the two callbacks when the purchase query answers; a disconnect
     * before that is ignored, so neither may run.
     */
    public void isPremuim(Runnable onResultPremuim, Runnable onResultNotPremuim) {

        PurchasesUpdatedListener purch = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @org.jetbrains.annotations.Nullable List<Purchase> list) {

            }
        };



        // A separate client with an empty listener serves only this check, so it works without
        // initializeBillingClient having run.
        BillingClient billingClient2check = BillingClient.newBuilder(context)
                .setListener(purch)
                .enablePendingPurchases()
                .build();
        billingClient2check.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The query is issued whatever result the setup reports, and it asks for owned
                // in-app purchases.
                billingClient2check.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull @NotNull BillingResult billingResult, @NonNull @NotNull List<Purchase> list)
                    {
                        Log.d(TAG, "GoogleBilling :: isPremuim :: onQueryPurchasesResponse");

                        // Any purchase in the PURCHASED state counts as premium, whatever its
                        // product id, and an owned purchase that is still pending counts as not
                        // premium.
                        if (list != null && findPurchased(list) != null)
                        {
                            Log.d(TAG, "GoogleBilling :: isPremuim :: onQueryPurchasesResponse => isPremuim & list.size = " + list.size());
                            onResultPremuim.run();
                        } else
                        {
                            Log.d(TAG, "GoogleBilling :: isPremuim :: onQueryPurchasesResponse => Not Premium & list.size = " + list.size());
                            onResultNotPremuim.run();
                        }

                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });



    }



    /**
     * Returns the first non-null entry in the PURCHASED state, or null when none is, including for
     * an empty list.
     */
    private static Purchase findPurchased(List<Purchase> list)
    {
        for (Purchase purchase : list)
        {
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                return purchase;
            }
        }
        return null;
    }



    public void acknowledgePurchase(Purchase purchase)
    {
        AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull @NotNull BillingResult billingResult)
            {
                Log.d(TAG, "GoogleBilling :: acknowledgePurchase :: onAcknowledgePurchaseResponse => billingResult = " + billingResult.toString());
                // Only an OK result is logged a second time; no other code leads to any further
                // step.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log.d(TAG, "GoogleBilling :: acknowledgePurchase :: onAcknowledgePurchaseResponse => ACK = OK "+ billingResult.getDebugMessage());

                }

            }
        };

        // Goes through the main billingClient, so initializeBillingClient must have run; purchases
        // already acknowledged or not in the PURCHASED state are skipped.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            if (!purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            }
        }
    }





}

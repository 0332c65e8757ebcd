// Stand-in for Google Play billing: BillingClient, built with newBuilder(context). There is no
// Play store here: connecting succeeds, sku details are made from the queried ids, and a purchase
// flow ends as BillingClient.purchaseOutcome decides (default: the user cancels, response code 1).
// A paid flow (code 0) makes a purchase that stays owned, and is returned by queryPurchases(type),
// until consumed. Answers arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class BillingClient {

    /**
     * Stand-in seam, not part of the billing library: decides how a purchase flow for a product
     * ends, as a billing response code (0 = paid, 1 = user cancelled, other = error).
     */
    public interface PurchaseOutcome {
        int responseCode(String sku);
    }

    /** How purchase flows end; by default the user cancels. Tests may replace it. */
    public static volatile PurchaseOutcome purchaseOutcome = new PurchaseOutcome() {
        @Override
        public int responseCode(String sku) {
            return 1;
        }
    };

    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = new ArrayList<>();

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.packageName = context.getPackageName();
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** This stand-in makes no pending purchases. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** It always sets up. */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(0, ""));
            }
        });
    }

    /** One per requested id, of the requested type. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> details = new ArrayList<>();
                for (String sku : params.skus) {
                    details.add(new SkuDetails(sku, params.type));
                }
                listener.onSkuDetailsResponse(new BillingResult(0, ""), details);
            }
        });
    }

    /** The flow's end goes to the purchases-updated listener. */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int code = purchaseOutcome.responseCode(params.skuDetails.sku);
                if (code != 0) {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code, "purchase flow ended with response code " + code), null);
                    return;
                }
                Purchase purchase = new Purchase(packageName, params.skuDetails.sku, params.skuDetails.type,
                        UUID.randomUUID().toString(), System.currentTimeMillis(),
                        params.obfuscatedAccountId, params.obfuscatedProfileId);
                synchronized (owned) {
                    owned.add(purchase);
                }
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(0, "");
    }

    /** Consumes the owned purchase with the params' token (response 8 when none is owned). */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean found = false;
                synchronized (owned) {
                    for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                        if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                            it.remove();
                            found = true;
                            break;
                        }
                    }
                }
                listener.onConsumeResponse(found ? new BillingResult(0, "") : new BillingResult(8, "item not owned"), params.purchaseToken);
            }
        });
    }

    /** Owned (not yet consumed) purchases of the type. */
    public Purchase.PurchasesResult queryPurchases(String type) {
        List<Purchase> result = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (type.equals(purchase.type)) {
                    result.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(0, ""), result);
    }
}

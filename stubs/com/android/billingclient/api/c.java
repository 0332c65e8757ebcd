// Stand-in for Google Play billing (obfuscated name c): BillingClient, built with c.a(context)
// (builder a(listener), a() = enable pending purchases, b() = build). There is no Play store
// here: connecting succeeds, sku details are made from the queried ids, and a purchase flow
// ends as c.purchaseOutcome decides (default: the user cancels, response code 1). A paid flow
// (code 0) makes a purchase that stays owned, and is returned by a(type), until consumed.
// Answers arrive on the main looper.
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

public final class c {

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
    private final k purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<j> owned = new ArrayList<>();

    private c(Context context, k purchasesUpdatedListener) {
        this.packageName = context.getPackageName();
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** A new builder. */
    public static a a(Context context) {
        return new a(context);
    }

    public static final class a {
        private final Context context;
        private k listener;

        private a(Context context) {
            this.context = context;
        }

        /** Purchases-updated listener. */
        public a a(k listener) {
            this.listener = listener;
            return this;
        }

        /** Enable pending purchases (this stand-in makes no pending purchases). */
        public a a() {
            return this;
        }

        /** Build. */
        public c b() {
            return new c(context, listener);
        }
    }

    /** Start the connection; it always sets up. */
    public void a(final e listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new g(0, ""));
            }
        });
    }

    /** Query sku details: one per requested id, of the requested type. */
    public void a(final m params, final n listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<l> details = new ArrayList<>();
                for (String sku : params.skus) {
                    details.add(new l(sku, params.type));
                }
                listener.a(new g(0, ""), details);
            }
        });
    }

    /** Launch the purchase flow; its end goes to the purchases-updated listener. */
    public g a(Activity activity, final f params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int code = purchaseOutcome.responseCode(params.skuDetails.sku);
                if (code != 0) {
                    purchasesUpdatedListener.a(new g(code, "purchase flow ended with response code " + code), null);
                    return;
                }
                j purchase = new j(packageName, params.skuDetails.sku, params.skuDetails.type,
                        UUID.randomUUID().toString(), System.currentTimeMillis(),
                        params.obfuscatedAccountId, params.obfuscatedProfileId);
                synchronized (owned) {
                    owned.add(purchase);
                }
                purchasesUpdatedListener.a(new g(0, ""), Collections.singletonList(purchase));
            }
        });
        return new g(0, "");
    }

    /** Consume the owned purchase with the params' token (response 8 when none is owned). */
    public void a(final h params, final i listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean found = false;
                synchronized (owned) {
                    for (Iterator<j> it = owned.iterator(); it.hasNext(); ) {
                        if (it.next().b().equals(params.purchaseToken)) {
                            it.remove();
                            found = true;
                            break;
                        }
                    }
                }
                listener.a(found ? new g(0, "") : new g(8, "item not owned"), params.purchaseToken);
            }
        });
    }

    /** Owned (not yet consumed) purchases of the type. */
    public j.a a(String type) {
        List<j> result = new ArrayList<>();
        synchronized (owned) {
            for (j purchase : owned) {
                if (type.equals(purchase.type)) {
                    result.add(purchase);
                }
            }
        }
        return new j.a(new g(0, ""), result);
    }
}

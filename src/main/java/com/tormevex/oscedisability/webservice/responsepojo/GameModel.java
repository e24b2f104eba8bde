/*
 * Holds one SkuDetails from the Play Billing library, exposed read-only.
 */
package com.tormevex.oscedisability.webservice.responsepojo;

import com.android.billingclient.api.SkuDetails;

public class GameModel {

    private SkuDetails skuDetails;

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}

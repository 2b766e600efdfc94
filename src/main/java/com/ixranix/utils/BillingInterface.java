package com.ixranix.utils;

/**
 * What the drawer's remove-ads item calls; NavDrawerExt gets it through setBillingActivity.
 */
public interface BillingInterface {
    void removeAds();
}

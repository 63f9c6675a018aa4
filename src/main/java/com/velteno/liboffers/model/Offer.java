package com.velteno.liboffers.model;

/**
 * One offer of another app, as the offers library's caller gives it. The image names are the
 * offer's icon renditions, by index.
 */
public class Offer {

    private final String name;
    private final String targetBundleId;
    private final String splitGroup;
    private final String affiliateRedirectUrl;
    private final String[] imageNames;

    public Offer(String name, String targetBundleId, String splitGroup, String affiliateRedirectUrl, String... imageNames) {
        this.name = name;
        this.targetBundleId = targetBundleId;
        this.splitGroup = splitGroup;
        this.affiliateRedirectUrl = affiliateRedirectUrl;
        this.imageNames = imageNames;
    }

    public String getName() {
        return name;
    }

    public String getTargetBundleId() {
        return targetBundleId;
    }

    public String getSplitGroup() {
        return splitGroup;
    }

    public String getAffiliateRedirectUrl() {
        return affiliateRedirectUrl;
    }

    public String offerImageName(int index) {
        return imageNames[index];
    }

    @Override
    public String toString() {
        return name;
    }
}

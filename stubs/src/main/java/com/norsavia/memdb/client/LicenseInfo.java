// Stand-in for the licence server client: the licence record. The licence server always refuses,
// so only code that builds a record itself gets one.
package com.norsavia.memdb.client;

import java.io.IOException;

/**
 * Licence details: expiry, licence type, product id and the most components an application may
 * hold.
 */
public class LicenseInfo {

    private final boolean expired;
    private final int licenseType;
    private final int productId;
    private final int maxAppComponents;

    /** Creates a licence record with the given values. */
    public LicenseInfo(boolean expired, int licenseType, int productId, int maxAppComponents) {
        this.expired = expired;
        this.licenseType = licenseType;
        this.productId = productId;
        this.maxAppComponents = maxAppComponents;
    }

    /**
     * Asks the licence server for the licence.
     *
     * @throws IOException always: the licence server refuses every request
     */
    public static LicenseInfo getLicenseInfo() throws IOException {
        throw new IOException("The licence server refused the request");
    }

    /** @return whether the licence has expired */
    public boolean isExpired() {
        return expired;
    }

    /** @return the licence type */
    public int getLicenseType() {
        return licenseType;
    }

    /** @return the product the licence is for */
    public int getProductId() {
        return productId;
    }

    /** @return the most components an application may hold */
    public int getMaxAppComponents() {
        return maxAppComponents;
    }
}

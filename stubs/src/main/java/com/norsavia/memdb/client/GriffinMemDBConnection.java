// Stand-in for the licence server client: a connection to a licence server that always refuses.
package com.norsavia.memdb.client;

/**
 * Connection to the licence server.
 */
public class GriffinMemDBConnection {

    /**
     * Asks the licence server for the licence.
     *
     * @throws Exception always: the licence server refuses every request
     */
    public LicenseInfo getLicenseInfo() throws Exception {
        throw new Exception("The licence server refused the request");
    }
}

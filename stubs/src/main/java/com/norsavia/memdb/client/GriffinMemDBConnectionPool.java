// Stand-in for the licence server client: a pool handing out connections to a licence server
// that always refuses.
package com.norsavia.memdb.client;

/**
 * Pool of connections to the licence server.
 */
public class GriffinMemDBConnectionPool {

    private static final GriffinMemDBConnectionPool INSTANCE = new GriffinMemDBConnectionPool();

    /** @return the shared pool */
    public static GriffinMemDBConnectionPool getInstance() {
        return INSTANCE;
    }

    /** @return a connection to the licence server */
    public GriffinMemDBConnection getConnection() {
        return new GriffinMemDBConnection();
    }
}

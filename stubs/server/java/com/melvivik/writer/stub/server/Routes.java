/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). Registers every
 * service's routes on one server.
 */
package com.melvivik.writer.stub.server;

final class Routes {

    private Routes() {
    }

    static void registerAll(StubServer server) {
    }
}

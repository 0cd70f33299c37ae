/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). Registers every
 * service's routes on one server.
 */
package com.melvivik.writer.stub.server;

import java.io.IOException;

final class Routes {

    private Routes() {
    }

    /** One line per service; the first route that matches a request answers it. */
    static void registerAll(StubServer server) throws IOException {
        new SignIn(server);
        new UserHost(server);
        Checklists.register(server, new Projects(server));
        ProjectCitations.register(server);
        Sources.register(server);
        Notebooks.register(server);
        Guide.register(server);
        ContentEvents.register(server);
        Media.register(server);
    }
}

/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). The content events
 * the app sends when a user opens content (base/tool/autobahn ApiAutobahn): each event is kept with
 * its user and time, and test code reads them with ContentEvents.of(server).
 */
package com.melvivik.writer.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static com.melvivik.writer.stub.server.StubServer.json;
import static com.melvivik.writer.stub.server.StubServer.map;

public final class ContentEvents {

    private static final Map<StubServer, ContentEvents> SERVERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final List<JsonObject> events = new ArrayList<>();

    private ContentEvents() {
    }

    static void register(StubServer server) {
        ContentEvents recorder = new ContentEvents();
        SERVERS.put(server, recorder);
        server.route("POST", "/services/pla/userloadscontentCSG", r -> {
            StubServer.User user = server.user(r);
            JsonObject event = StubServer.body(r);
            event.addProperty("username", user.username);
            event.addProperty("received", StubServer.now());
            synchronized (recorder) {
                recorder.events.add(event);
            }
            return json(map("status", "success"));
        });
    }

    /** The content events a server has recorded. */
    public static ContentEvents of(StubServer server) {
        return SERVERS.get(server);
    }

    /**
     * A copy of the recorded events, oldest first: the fields the app sent (appActivityAreaCode,
     * appId, contentId, contentType, deviceType, docSeqId, institution, pageTitle, userAgent) plus
     * the sender's username and the time received.
     */
    public synchronized List<JsonObject> events() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject event : events) copy.add(event.deepCopy());
        return copy;
    }
}

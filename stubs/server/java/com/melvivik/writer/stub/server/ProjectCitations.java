/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). The citations of a
 * project (lib/projects/net/citation ApiProjectCitation): each citation is the document the SDK
 * sent, kept with an id and revision for the token's user, and listed per project (its listid)
 * with its text formatted by CitationStyles.
 */
package com.melvivik.writer.stub.server;

import com.google.gson.JsonObject;
import com.melvivik.writer.stub.server.StubServer.Request;
import com.melvivik.writer.stub.server.StubServer.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melvivik.writer.stub.server.CitationStyles.s;
import static com.melvivik.writer.stub.server.StubServer.error;
import static com.melvivik.writer.stub.server.StubServer.json;
import static com.melvivik.writer.stub.server.StubServer.map;
import static com.melvivik.writer.stub.server.StubServer.newId;

final class ProjectCitations {

    /** The style of a citation whose document names none: the app's default project style. */
    static final String DEFAULT_STYLE = "mla8";

    private final StubServer server;
    /** Citation documents by id, and the user (lower-case username) each belongs to. */
    private final Map<String, JsonObject> documents = new LinkedHashMap<>();
    private final Map<String, String> owners = new LinkedHashMap<>();

    private ProjectCitations(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        ProjectCitations citations = new ProjectCitations(server);
        server.route("GET", "/services/sources/citationList/([^/]+)", citations::list);
        server.route("GET", "/services/sources/citation/([^/]+)", citations::get);
        server.route("POST", "/services/sources/citation", citations::add);
        server.route("DELETE", "/services/sources/citation/([^/]+)", citations::delete);
    }

    private String owner(Request r) {
        return server.user(r).username.toLowerCase();
    }

    private synchronized Response list(Request r) {
        String owner = owner(r), projectId = r.group(1);
        List<Object> list = new ArrayList<>();
        documents.forEach((id, doc) -> {
            if (owner.equals(owners.get(id)) && projectId.equals(s(doc, "listid"))) list.add(details(doc));
        });
        return json(list);
    }

    private synchronized Response get(Request r) {
        JsonObject doc = documents.get(r.group(1));
        if (doc == null || !owner(r).equals(owners.get(r.group(1)))) return error(404, "Object Not Found");
        return json(details(doc));
    }

    private synchronized Response add(Request r) {
        String owner = owner(r);
        JsonObject doc = StubServer.body(r);
        if (s(doc, "listid").isEmpty()) return error(400, "The citation needs the listid of its project.");
        if (s(doc, "source").isEmpty()) return error(400, "The citation needs its source type.");
        String id = newId();
        doc.addProperty("_id", id);
        doc.addProperty("_rev", "1-" + newId());
        if (s(doc, "date").isEmpty()) doc.addProperty("date", StubServer.now());
        documents.put(id, doc);
        owners.put(id, owner);
        return json(201, map("status", "ok", "id", id, "rev", s(doc, "_rev")));
    }

    /** Deletes every id of the comma-separated list, or none when one of them is not the user's. */
    private synchronized Response delete(Request r) {
        String owner = owner(r);
        List<String> ids = new ArrayList<>();
        for (String id : r.group(1).split(",")) {
            if (id.isBlank()) continue;
            if (!owner.equals(owners.get(id.trim()))) return error(404, "Object Not Found");
            ids.add(id.trim());
        }
        if (ids.isEmpty()) return error(404, "Object Not Found");
        for (String id : ids) {
            documents.remove(id);
            owners.remove(id);
        }
        return json(map("status", "ok", "deleted", ids));
    }

    /** A citation as the SDK's CitationDetails reads it: id, doc and the formatted text. */
    private static Map<String, Object> details(JsonObject doc) {
        String style = CitationStyles.STYLES.contains(s(doc, "style")) ? s(doc, "style") : DEFAULT_STYLE;
        return map("id", s(doc, "_id"), "key", s(doc, "listid"), "status", "active", "doc", doc,
                "formattedCitation", CitationStyles.format(style, doc));
    }
}

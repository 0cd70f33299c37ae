/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). The citations of a
 * project (lib/projects/net/citation ApiProjectCitation): each citation is the document the SDK
 * sent, kept with an id and revision for the token's user, and listed per project (its listid)
 * with its text formatted by CitationStyles in the project's style, which this service asks the
 * project service (Projects, on this same server) for with the caller's token.
 */
package com.melvivik.writer.stub.server;

import com.google.gson.JsonObject;
import com.melvivik.writer.stub.server.StubServer.Request;
import com.melvivik.writer.stub.server.StubServer.Response;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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

    /** The style of a citation whose document and project name none: the app's default project style. */
    static final String DEFAULT_STYLE = "mla8";

    private final StubServer server;
    /** Citation documents by id, and the user (lower-case username) each belongs to. */
    private final Map<String, JsonObject> documents = new LinkedHashMap<>();
    private final Map<String, String> owners = new LinkedHashMap<>();
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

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

    private Response list(Request r) throws Exception {
        String owner = owner(r), projectId = r.group(1), style = projectStyle(r, projectId);
        List<Object> list = new ArrayList<>();
        synchronized (this) {
            documents.forEach((id, doc) -> {
                if (owner.equals(owners.get(id)) && projectId.equals(s(doc, "listid"))) list.add(details(doc, style));
            });
        }
        return json(list);
    }

    private Response get(Request r) throws Exception {
        JsonObject doc;
        synchronized (this) {
            doc = owner(r).equals(owners.get(r.group(1))) ? documents.get(r.group(1)).deepCopy() : null;
        }
        if (doc == null) return error(404, "Object Not Found");
        return json(details(doc, projectStyle(r, s(doc, "listid"))));
    }

    /** The project's defaultStyle as the project service answers it to the caller; the default when it has none. */
    private String projectStyle(Request r, String projectId) throws Exception {
        HttpRequest.Builder ask = HttpRequest.newBuilder(URI.create(Sources.base(r) + "/services/projects/"
                + URLEncoder.encode(projectId, StandardCharsets.UTF_8).replace("+", "%20"))).timeout(Duration.ofSeconds(5));
        for (String header : List.of("X-Authorization", "Authorization")) if (r.header(header) != null) ask.header(header, r.header(header));
        HttpResponse<String> reply = http.send(ask.build(), HttpResponse.BodyHandlers.ofString());
        String style = reply.statusCode() != 200 ? ""
                : s(CitationStyles.o(StubServer.GSON.fromJson(reply.body(), JsonObject.class), "project"), "defaultStyle");
        return CitationStyles.STYLES.contains(style) ? style : DEFAULT_STYLE;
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

    /** A citation as the SDK's CitationDetails reads it: id, doc and the text formatted in its own style, else the project's. */
    private static Map<String, Object> details(JsonObject doc, String projectStyle) {
        String style = CitationStyles.STYLES.contains(s(doc, "style")) ? s(doc, "style") : projectStyle;
        return map("id", s(doc, "_id"), "key", s(doc, "listid"), "status", "active", "doc", doc,
                "formattedCitation", CitationStyles.format(style, doc));
    }
}

/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). The notebook service
 * (lib/projects/net/notes ApiNotes): POST /Launcher checks the user's token and answers a session
 * cookie for one notebook ("notebook_<projectId>") of that user; the other calls send the cookie
 * back. Notes are added, updated and deleted; assets are uploaded as multipart files, kept in
 * memory and served back at their asset_url until deleted.
 */
package com.melvivik.writer.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivik.writer.stub.server.StubServer.Request;
import com.melvivik.writer.stub.server.StubServer.Response;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.melvivik.writer.stub.server.CitationStyles.o;
import static com.melvivik.writer.stub.server.CitationStyles.s;
import static com.melvivik.writer.stub.server.StubServer.error;
import static com.melvivik.writer.stub.server.StubServer.json;
import static com.melvivik.writer.stub.server.StubServer.map;
import static com.melvivik.writer.stub.server.StubServer.newId;

final class Notebooks {

    static final String COOKIE = "NBSESSION";

    /** One user's notebook of one project: its notes by id, in the order they were added. */
    private static final class Notebook {
        String projectName;
        final Map<String, JsonObject> notes = new LinkedHashMap<>();
    }

    /** An uploaded file. */
    private static final class Asset {
        String noteId, name, contentType;
        byte[] bytes;
    }

    private final StubServer server;
    /** Notebooks by "user|notebookId"; sessions (cookie values) to that key. */
    private final Map<String, Notebook> notebooks = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Asset> assets = new HashMap<>();

    private Notebooks(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        Notebooks n = new Notebooks(server);
        server.route("POST", "/Launcher", n::launch);
        server.route("GET", "/services/notebook/notebook", r -> n.locked(r, n::notebook));
        server.route("POST", "/services/notebook/note", r -> n.locked(r, n::addNote));
        server.route("PUT", "/services/notebook/note", r -> n.locked(r, n::updateNote));
        server.route("DELETE", "/services/notebook/note/([^/]+)", r -> n.locked(r, n::deleteNote));
        server.route("POST", "/NotebookAsset", r -> n.locked(r, n::asset));
        server.route("GET", "/NotebookAsset/([^/]+)/[^/]+", n::file);
    }

    /** POST /Launcher (form: notebook_id, project_name, user_id, pi_token, oauth_consumer_key). */
    private synchronized Response launch(Request r) {
        Map<String, String> form = r.form();
        String token = form.getOrDefault("pi_token", "");
        StubServer.User user = server.user(new Request(r.method, r.path, r.query, Map.of("x-authorization", token), r.body, r.match));
        String notebookId = form.getOrDefault("notebook_id", "");
        if (!notebookId.startsWith("notebook_") || notebookId.length() == "notebook_".length()) return error(400, "A notebook id is required.");
        String key = user.username.toLowerCase() + "|" + notebookId;
        Notebook notebook = notebooks.computeIfAbsent(key, k -> new Notebook());
        if (!form.getOrDefault("project_name", "").isEmpty()) notebook.projectName = form.get("project_name");
        String session = newId();
        sessions.put(session, key);
        return json(map("status", "ok", "notebook_id", notebookId))
                .header("Set-Cookie", COOKIE + "=" + session + "; Path=/; HttpOnly");
    }

    interface NotebookHandler {
        Response handle(Request request, Notebook notebook);
    }

    /** Runs the handler on the notebook of the request's session cookie; 401 without a valid one. */
    private synchronized Response locked(Request r, NotebookHandler handler) {
        String session = null;
        for (String cookie : String.valueOf(r.header("Cookie")).split(";")) {
            if (cookie.trim().startsWith(COOKIE + "=")) session = cookie.trim().substring(COOKIE.length() + 1);
        }
        Notebook notebook = session == null ? null : notebooks.get(sessions.get(session));
        if (notebook == null) return error(401, "Unauthorized");
        return handler.handle(r, notebook);
    }

    private Response notebook(Request r, Notebook notebook) {
        return json(map("project_name", notebook.projectName, "display_mode", "free",
                "notes", new ArrayList<>(notebook.notes.values()), "outline", new ArrayList<>()));
    }

    /** Adds the sent note (the SDK's NoteBase) and answers it with its new id. */
    private Response addNote(Request r, Notebook notebook) {
        JsonObject sent = StubServer.body(r);
        if (s(sent, "title").isEmpty()) return error(400, "A note needs a title.");
        JsonObject note = new JsonObject();
        String id = newId();
        note.addProperty("note_id", id);
        note.addProperty("index", notebook.notes.size());
        note.addProperty("creation_time", System.currentTimeMillis());
        note.addProperty("x", "0px");
        note.addProperty("y", "0px");
        note.addProperty("z_index", 1);
        note.add("assets", new JsonArray());
        note.addProperty("hasAssets", false);
        note.add("notes", new JsonArray());
        take(sent, note);
        notebook.notes.put(id, note);
        sent.addProperty("id", id);
        sent.addProperty("index", String.valueOf(note.get("index").getAsInt()));
        return json(sent);
    }

    /** Takes the sent NoteBase fields over a held note (PWNote's names). */
    private static void take(JsonObject sent, JsonObject note) {
        note.addProperty("note_title", s(sent, "title"));
        note.addProperty("description", s(sent, "description"));
        note.addProperty("color", s(sent, "color").isEmpty() ? "Teal" : s(sent, "color"));
        note.addProperty("citation", s(sent, "citation"));
        note.addProperty("note_type", s(sent, "noteType").isEmpty() ? "note" : s(sent, "noteType"));
        if (sent.has("clippedText")) note.add("clipped_text", sent.get("clippedText"));
        if (sent.has("isOutline")) note.add("in_outline", sent.get("isOutline"));
        if (sent.has("isNoteClipper")) note.add("note_clipper", sent.get("isNoteClipper"));
        JsonObject at = o(sent, "coordinates");
        if (at != null) {
            if (!s(at, "x").isEmpty()) note.addProperty("x", s(at, "x"));
            if (!s(at, "y").isEmpty()) note.addProperty("y", s(at, "y"));
            if (!s(at, "zIndex").isEmpty()) note.add("z_index", at.get("zIndex"));
        }
    }

    private Response updateNote(Request r, Notebook notebook) {
        JsonObject sent = StubServer.body(r);
        JsonObject note = notebook.notes.get(s(sent, "id"));
        if (note == null) return error(404, "Note not found.");
        if (s(sent, "title").isEmpty()) return error(400, "A note needs a title.");
        take(sent, note);
        return new Response(204, "text/plain", new byte[0]);
    }

    private Response deleteNote(Request r, Notebook notebook) {
        JsonObject note = notebook.notes.remove(r.group(1));
        if (note == null) return error(404, "Note not found.");
        for (JsonElement asset : note.getAsJsonArray("assets")) assets.remove(s(asset.getAsJsonObject(), "asset_id"));
        return new Response(204, "text/plain", new byte[0]);
    }

    /** POST /NotebookAsset: a multipart upload (note_id, file), or a form that deletes (note_id, deleteFileName). */
    private Response asset(Request r, Notebook notebook) {
        String type = String.valueOf(r.header("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = r.form();
            JsonObject note = notebook.notes.get(form.getOrDefault("note_id", ""));
            String assetId = form.getOrDefault("deleteFileName", "");
            if (note == null || !note.getAsJsonArray("assets").remove(find(note, assetId))) return error(404, "Asset not found.");
            assets.remove(assetId);
            note.addProperty("hasAssets", note.getAsJsonArray("assets").size() > 0);
            return json(map("status", "ok", "asset_id", assetId));
        }
        Map<String, Part> parts = Part.parse(type, r.body);
        Part noteId = parts.get("note_id"), file = parts.get("file");
        if (noteId == null || file == null || file.fileName == null) return error(400, "A note_id and a file are required.");
        JsonObject note = notebook.notes.get(noteId.text());
        if (note == null) return error(404, "Note not found.");
        Asset asset = new Asset();
        asset.noteId = noteId.text();
        asset.name = file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        asset.contentType = file.contentType == null ? "application/octet-stream" : file.contentType;
        asset.bytes = file.bytes;
        String id = newId();
        assets.put(id, asset);
        JsonObject entry = new JsonObject();
        entry.addProperty("asset_id", id);
        entry.addProperty("asset_type", asset.contentType);
        entry.addProperty("asset_url", Sources.base(r) + "/NotebookAsset/" + id + "/" + asset.name);
        note.getAsJsonArray("assets").add(entry);
        note.addProperty("hasAssets", true);
        return json(entry);
    }

    private static JsonElement find(JsonObject note, String assetId) {
        for (JsonElement asset : note.getAsJsonArray("assets")) {
            if (s(asset.getAsJsonObject(), "asset_id").equals(assetId)) return asset;
        }
        return null;
    }

    /** GET an asset_url: the uploaded bytes. */
    private synchronized Response file(Request r) {
        Asset asset = assets.get(r.group(1));
        if (asset == null) return error(404, "Asset not found.");
        return new Response(200, asset.contentType, asset.bytes);
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String fileName, contentType;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8).trim();
        }

        /** The parts by name; empty when the content type names no boundary. */
        static Map<String, Part> parse(String contentType, byte[] body) {
            Map<String, Part> parts = new HashMap<>();
            // MIME parameter names are case-insensitive, but only the lower-case "boundary=" is
            // found here, so a Content-Type written with "Boundary=" yields no parts and the
            // upload is answered 400.
            int at = contentType.indexOf("boundary=");
            if (at < 0) return parts;
            byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> marks = new ArrayList<>();
            for (int i = indexOf(body, boundary, 0); i >= 0; i = indexOf(body, boundary, i + boundary.length)) marks.add(i);
            for (int m = 0; m + 1 < marks.size(); m++) {
                int start = marks.get(m) + boundary.length + 2, end = marks.get(m + 1) - 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headersEnd < 0 || headersEnd > end) continue;
                Part part = new Part();
                String name = null;
                for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-type:")) part.contentType = line.substring(13).trim();
                    if (lower.startsWith("content-disposition:")) {
                        name = attribute(line, "name");
                        part.fileName = attribute(line, "filename");
                    }
                }
                part.bytes = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end));
                if (name != null) parts.put(name, part);
            }
            return parts;
        }

        private static String attribute(String header, String key) {
            // Only double-quoted values are read, although Content-Disposition also allows a
            // parameter as a bare token (name=file) or in the extended filename* form. Either of
            // those gives null here, so parse drops a part without a quoted name, and asset
            // answers 400 for a file without a quoted filename.
            Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(header);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}

/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). The project service
 * of the SDK (lib/projects/net/project ApiProject, ApiProjectUserEmail): projects of the token's
 * user with revisions, each with the checklist made from resources/stub-server/checklist-template.json
 * when it is created, and the user's one alert e-mail address.
 */
package com.melvivik.writer.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivik.writer.stub.server.StubServer.Request;
import com.melvivik.writer.stub.server.StubServer.Response;
import com.melvivik.writer.stub.server.StubServer.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melvivik.writer.stub.server.StubServer.error;
import static com.melvivik.writer.stub.server.StubServer.json;
import static com.melvivik.writer.stub.server.StubServer.map;
import static com.melvivik.writer.stub.server.StubServer.newId;
import static com.melvivik.writer.stub.server.StubServer.now;

final class Projects {

    /** One user's data: projects by id, each project's checklist categories, the alert e-mail. */
    static final class Store {
        final Map<String, JsonObject> projects = new LinkedHashMap<>();
        final Map<String, List<JsonObject>> checklists = new HashMap<>();
        String email;
    }

    private static final class Template {
        String checklistName;
        List<TemplateCategory> categories;
    }

    private static final class TemplateCategory {
        String categoryName;
        List<String> questions;
        // question title -> clip of Media, e.g. "frames-3366cc-2" for /media/frames-3366cc-2.mp4
        Map<String, String> videos;
    }

    private final StubServer server;
    private final Template template;
    private final Map<String, Store> stores = new HashMap<>();
    private int nextNumber = 1;

    Projects(StubServer server) throws IOException {
        this.server = server;
        template = StubServer.data("checklist-template.json", Template.class);

        on("GET", "/services/projects/list", (r, s) -> json(new ArrayList<>(s.projects.values())));
        on("GET", "/services/projects/summaryList", (r, s) -> {
            List<Object> summaries = new ArrayList<>();
            for (JsonObject project : s.projects.values()) summaries.add(details(s, project));
            return json(summaries);
        });
        on("GET", "/services/projects/([^/]+)", (r, s) -> json(details(s, project(s, r.group(1)))));
        on("POST", "/services/projects", this::create);
        on("PUT", "/services/projects/archive/([^/]+)", (r, s) -> status(s, r.group(1), "inactive", "Project archived."));
        on("PUT", "/services/projects/unarchive/([^/]+)", (r, s) -> status(s, r.group(1), "active", "Project unarchived."));
        on("PUT", "/services/projects/([^/]+)", this::update);
        on("DELETE", "/services/projects/([^/]+)/([^/]+)", (r, s) -> {
            JsonObject project = project(s, r.group(1));
            if (!revision(project).equals(r.group(2))) return error(409, "Revision conflict.");
            s.projects.remove(r.group(1));
            s.checklists.remove(r.group(1));
            return ok("Project deleted.");
        });

        on("GET", "/services/user/email", (r, s) -> s.email == null ? error(404, "No email found.")
                : json(map("status", "ok", "email", s.email, "message", "Email found.")));
        on("POST", "/services/user/email", (r, s) -> {
            if (s.email != null) return error(400, "Email already exists.");
            return setEmail(r, s, "Email address saved.");
        });
        on("PUT", "/services/user/email", (r, s) -> s.email == null ? error(404, "No email found.") : setEmail(r, s, "Email address updated."));
    }

    interface StoreHandler {
        Response handle(Request request, Store store) throws Exception;
    }

    /** Registers a route whose handler gets the token user's store; all project data is used under one lock. */
    void on(String method, String path, StoreHandler handler) {
        server.route(method, path, r -> {
            User user = server.user(r);
            synchronized (this) {
                return handler.handle(r, stores.computeIfAbsent(user.username.toLowerCase(), k -> new Store()));
            }
        });
    }

    static Response ok(String message) {
        return json(map("status", "ok", "message", message));
    }

    static JsonObject project(Store store, String id) {
        JsonObject project = store.projects.get(id);
        if (project == null) throw new StubServer.Answer(error(404, "Project not found."));
        return project;
    }

    private static String revision(JsonObject project) {
        return project.get("_rev").getAsString();
    }

    /** CouchDB-like revisions: "3-..." follows "2-...". */
    private static void touch(JsonObject project) {
        int number = Integer.parseInt(revision(project).split("-")[0]);
        project.addProperty("_rev", (number + 1) + "-" + newId());
        project.addProperty("dateModified", now());
    }

    private static Map<String, Object> details(Store store, JsonObject project) {
        return map("project", project, "checklists", store.checklists.get(project.get("_id").getAsString()));
    }

    private Response create(Request r, Store store) {
        User user = server.user(r);
        JsonObject project = StubServer.body(r);
        String id = newId();
        project.addProperty("_id", id);
        project.addProperty("projectId", id);
        project.addProperty("_rev", "1-" + newId());
        project.addProperty("userId", user.userId);
        if (!project.has("status") || project.get("status").isJsonNull()) project.addProperty("status", "active");
        project.addProperty("dateCreated", now());
        project.addProperty("dateModified", now());
        store.projects.put(id, project);
        store.checklists.put(id, checklist(user, id, Sources.base(r)));
        return json(201, project);
    }

    private List<JsonObject> checklist(User user, String projectId, String base) {
        List<JsonObject> categories = new ArrayList<>();
        String checklistId = String.valueOf(nextNumber++);
        String checklistUid = newId();
        for (TemplateCategory source : template.categories) {
            JsonObject category = new JsonObject();
            category.addProperty("userCategoryId", String.valueOf(nextNumber++));
            category.addProperty("userCategoryUid", newId());
            category.addProperty("userId", String.valueOf(user.userId));
            category.addProperty("checklistId", checklistId);
            category.addProperty("moduleId", user.moduleId);
            category.addProperty("categoryName", source.categoryName);
            category.addProperty("categoryOrder", String.valueOf(categories.size() + 1));
            category.addProperty("projectId", projectId);
            category.addProperty("checklistUID", checklistUid);
            category.addProperty("checklistName", template.checklistName);
            category.addProperty("institutionName", user.institutionName);
            category.addProperty("deleted", false);
            category.addProperty("visibleCategory", true);
            JsonArray questions = new JsonArray();
            for (String title : source.questions) {
                JsonObject item = item(user, category, title, String.valueOf((questions.size() + 1) * 1000), null, false);
                if (source.videos != null && source.videos.containsKey(title)) {
                    item.addProperty("videoUrl", base + "/media/" + source.videos.get(title) + ".mp4");
                }
                questions.add(item);
            }
            category.add("questions", questions);
            categories.add(category);
        }
        return categories;
    }

    /** A checklist item of a category; template items are not editable, the user's own are. */
    JsonObject item(User user, JsonObject category, String title, String order, JsonElement dueDate, boolean editable) {
        JsonObject item = new JsonObject();
        item.addProperty("userQuestionId", String.valueOf(nextNumber++));
        item.addProperty("userQuestionUid", newId());
        item.addProperty("userId", String.valueOf(user.userId));
        item.addProperty("checklistId", category.get("checklistId").getAsString());
        item.addProperty("userCategoryId", category.get("userCategoryId").getAsString());
        item.addProperty("moduleId", user.moduleId);
        item.addProperty("userQuestion", title);
        item.add("dueDate", dueDate);
        item.add("videoUrl", null);
        item.add("videoPearson", null);
        item.addProperty("questionOrder", order);
        item.addProperty("projectId", category.get("projectId").getAsString());
        item.addProperty("complete", false);
        item.addProperty("deleted", false);
        item.addProperty("alerted", false);
        item.addProperty("visibleQuestion", true);
        item.addProperty("editable", editable);
        return item;
    }

    /** Takes the sent fields over the held project, except the ids; a stale revision is a 409. */
    private Response update(Request r, Store store) {
        JsonObject project = project(store, r.group(1));
        JsonObject sent = StubServer.body(r);
        JsonElement revision = sent.get("_rev");
        if (revision != null && !revision.isJsonNull() && !revision.getAsString().equals(revision(project))) {
            return error(409, "Revision conflict.");
        }
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            if (!List.of("_id", "projectId", "_rev", "userId", "dateCreated", "dateModified").contains(field.getKey())) {
                project.add(field.getKey(), field.getValue());
            }
        }
        touch(project);
        return json(project);
    }

    private static Response status(Store store, String id, String status, String message) {
        JsonObject project = project(store, id);
        project.addProperty("status", status);
        touch(project);
        return ok(message);
    }

    private static Response setEmail(Request r, Store store, String message) {
        String email = r.form().getOrDefault("email", "").trim();
        if (email.isEmpty()) return error(400, "An email address is required.");
        store.email = email;
        return ok(message);
    }
}

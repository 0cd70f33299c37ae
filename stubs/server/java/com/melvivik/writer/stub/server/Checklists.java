/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). The checklist
 * service of the SDK (lib/projects/net/checklist/ApiChecklist): the categories and items of the
 * token user's projects, held by Projects.
 */
package com.melvivik.writer.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivik.writer.stub.server.StubServer.Answer;
import com.melvivik.writer.stub.server.StubServer.Request;
import com.melvivik.writer.stub.server.StubServer.Response;

import java.util.ArrayList;
import java.util.List;

import static com.melvivik.writer.stub.server.Projects.ok;
import static com.melvivik.writer.stub.server.StubServer.GSON;
import static com.melvivik.writer.stub.server.StubServer.error;
import static com.melvivik.writer.stub.server.StubServer.json;

final class Checklists {

    private Checklists() {
    }

    static void register(StubServer server, Projects projects) {
        projects.on("GET", "/services/checklists/summary/([^/]+)", (r, s) -> {
            Projects.project(s, r.group(1));
            return json(s.checklists.get(r.group(1)));
        });
        projects.on("POST", "/services/checklists/question", (r, s) -> {
            JsonObject sent = StubServer.body(r);
            JsonObject category = null;
            for (JsonObject candidate : s.checklists.getOrDefault(text(sent, "projectId"), List.of())) {
                if (candidate.get("userCategoryId").getAsString().equals(text(sent, "userCategoryId"))) category = candidate;
            }
            if (category == null) return error(404, "Checklist category not found.");
            JsonObject item = projects.item(server.user(r), category, text(sent, "userQuestion"), text(sent, "questionOrder"),
                    sent.get("dueDate"), true);
            if (sent.has("visibleQuestion")) item.add("visibleQuestion", sent.get("visibleQuestion"));
            category.getAsJsonArray("questions").add(item);
            return json(201, item);
        });
        projects.on("PUT", "/services/checklists/question", (r, s) -> {
            JsonObject sent = StubServer.body(r);
            JsonObject item = find(s, text(sent, "userQuestionUid"), false);
            item.add("userQuestion", sent.get("userQuestion"));
            if (sent.has("dueDate") && !sent.get("dueDate").isJsonNull()) item.add("dueDate", sent.get("dueDate"));
            return ok("Checklist item updated.");
        });
        projects.on("PUT", "/services/checklists/questionComplete", (r, s) -> flag(s, StubServer.body(r), "complete"));
        projects.on("PUT", "/services/checklists/questionShowHide", (r, s) -> flag(s, StubServer.body(r), "visibleQuestion"));
        projects.on("PUT", "/services/checklists/questionOrder", (r, s) -> {
            String[] uids = array(r, String[].class);
            List<JsonObject> items = new ArrayList<>();
            for (String uid : uids) items.add(find(s, uid, false));
            for (int i = 0; i < items.size(); i++) items.get(i).addProperty("questionOrder", String.valueOf((i + 1) * 1000));
            return ok("Checklist items ordered.");
        });
        projects.on("DELETE", "/services/checklists/([^/]+)/questions/([^/]+)", (r, s) -> {
            find(s, r.group(2), true);
            return ok("Checklist item deleted.");
        });
        projects.on("PUT", "/services/checklists/questionBatch", (r, s) -> {
            JsonObject[] sent = array(r, JsonObject[].class);
            for (JsonObject one : sent) find(s, text(one, "userQuestionUid"), false);
            for (JsonObject one : sent) {
                if (!one.has("deleted") || one.get("deleted").getAsBoolean()) find(s, text(one, "userQuestionUid"), true);
            }
            return ok("Checklist items deleted.");
        });
        projects.on("PUT", "/services/checklists/categoryname", (r, s) -> {
            JsonObject sent = StubServer.body(r);
            category(s, text(sent, "userCategoryUid")).add("categoryName", sent.get("categoryName"));
            return ok("Checklist category renamed.");
        });
        projects.on("PUT", "/services/checklists/questions", (r, s) -> {
            JsonObject sent = StubServer.body(r);
            JsonObject category = category(s, text(sent, "userCategoryUid"));
            copy(sent, category, "categoryName", "categoryOrder", "visibleCategory", "deleted");
            JsonArray questions = sent.has("questions") && sent.get("questions").isJsonArray() ? sent.getAsJsonArray("questions") : new JsonArray();
            for (JsonElement question : questions) {
                JsonObject one = question.getAsJsonObject();
                boolean deleted = one.has("deleted") && one.get("deleted").getAsBoolean();
                JsonObject item = find(s, text(one, "userQuestionUid"), deleted);
                if (!deleted) copy(one, item, "userQuestion", "dueDate", "questionOrder", "complete", "visibleQuestion");
            }
            return ok("Checklist category updated.");
        });
    }

    private static <T> T[] array(Request request, Class<T[]> type) {
        try {
            T[] array = GSON.fromJson(request.text(), type);
            if (array != null) return array;
        } catch (RuntimeException e) {
            // answered below
        }
        throw new Answer(error(400, "A JSON array body is required."));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) to.add(key, from.get(key));
        }
    }

    private static Response flag(Projects.Store store, JsonObject sent, String key) {
        if (!sent.has(key)) return error(400, key + " is required.");
        find(store, text(sent, "userQuestionUid"), false).add(key, sent.get(key));
        return ok("Checklist item updated.");
    }

    private static JsonObject category(Projects.Store store, String uid) {
        for (List<JsonObject> categories : store.checklists.values()) {
            for (JsonObject category : categories) {
                if (category.get("userCategoryUid").getAsString().equals(uid)) return category;
            }
        }
        throw new Answer(error(404, "Checklist category not found."));
    }

    /** The item with this uid in any of the store's checklists, removed from its category when asked. */
    private static JsonObject find(Projects.Store store, String uid, boolean remove) {
        for (List<JsonObject> categories : store.checklists.values()) {
            for (JsonObject category : categories) {
                JsonArray questions = category.getAsJsonArray("questions");
                for (int i = 0; i < questions.size(); i++) {
                    JsonObject item = questions.get(i).getAsJsonObject();
                    if (item.get("userQuestionUid").getAsString().equals(uid)) {
                        if (remove) questions.remove(i);
                        return item;
                    }
                }
            }
        }
        throw new Answer(error(404, "Checklist item not found."));
    }
}

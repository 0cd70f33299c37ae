/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). The writing guide
 * (lib/wg/net ApiWritersGuide): the courses, lessons, sub-lessons and assets of
 * resources/stub-server/guide.json, each asset's page or media served by this server (audio and
 * video made by Media), bookmarks per user id, and a search over asset titles with suggestions and
 * the token user's search history.
 */
package com.melvivik.writer.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivik.writer.stub.server.StubServer.Request;
import com.melvivik.writer.stub.server.StubServer.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.melvivik.writer.stub.server.CitationStyles.s;
import static com.melvivik.writer.stub.server.StubServer.error;
import static com.melvivik.writer.stub.server.StubServer.json;
import static com.melvivik.writer.stub.server.StubServer.map;

final class Guide {

    private static final class Course {
        String name;
        List<Lesson> lessons;
    }

    private static final class Lesson {
        String name;
        List<SubLesson> subLessons;
    }

    private static final class SubLesson {
        String name;
        List<JsonObject> assets;
    }

    private static final class Content {
        List<Course> courses;
    }

    private static final int HISTORY_SIZE = 10;

    private final StubServer server;
    private final Content content;
    /** Every asset by id, with the names of its course, lesson and sub-lesson added. */
    private final Map<Integer, JsonObject> assets = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> bookmarks = new HashMap<>();
    private final Map<String, LinkedList<String>> history = new HashMap<>();

    private Guide(StubServer server) throws IOException {
        this.server = server;
        content = StubServer.data("guide.json", Content.class);
        for (Course course : content.courses) {
            for (Lesson lesson : course.lessons) {
                for (SubLesson subLesson : lesson.subLessons) {
                    for (JsonObject asset : subLesson.assets) {
                        asset.addProperty("course", course.name);
                        asset.addProperty("lesson", lesson.name);
                        asset.addProperty("subLesson", subLesson.name);
                        assets.put(asset.get("id").getAsInt(), asset);
                    }
                }
            }
        }
    }

    static void register(StubServer server) throws IOException {
        Guide guide = new Guide(server);
        guide.on("GET", "/api/guide/courses", guide::courses);
        guide.on("GET", "/api/guide/courses/([^/]+)/lessons/([^/]+)/assets", guide::lessonAssets);
        guide.on("GET", "/api/guide/assets/([^/]+)", guide::asset);
        guide.on("POST", "/api/guide/bookmarks", guide::addBookmark);
        guide.on("DELETE", "/api/guide/bookmarks", guide::removeBookmark);
        guide.on("GET", "/api/guide/users/([^/]+)/bookmarks", guide::bookmarks);
        guide.on("GET", "/api/guide/search", guide::search);
        guide.on("GET", "/api/guide/suggestions", guide::suggestions);
        server.route("GET", "/guide/content/(\\d+)", guide::page);
    }

    /** A guide API route: the token's user must be known (401 otherwise); the guide's data is used under one lock. */
    private void on(String method, String path, StubServer.Handler handler) {
        server.route(method, path, r -> {
            server.user(r);
            synchronized (this) {
                return handler.handle(r);
            }
        });
    }

    private Response courses(Request r) {
        List<Object> courses = new ArrayList<>();
        for (Course course : content.courses) {
            List<Object> lessons = new ArrayList<>();
            for (Lesson lesson : course.lessons) lessons.add(map("name", lesson.name, "count", count(lesson), "subLessons", subLessons(lesson)));
            courses.add(map("name", course.name, "count", lessons.size(), "lessons", lessons));
        }
        return json(map("count", courses.size(), "courses", courses));
    }

    private static int count(Lesson lesson) {
        int count = 0;
        for (SubLesson subLesson : lesson.subLessons) count += subLesson.assets.size();
        return count;
    }

    private static List<Object> subLessons(Lesson lesson) {
        List<Object> list = new ArrayList<>();
        for (SubLesson subLesson : lesson.subLessons) list.add(map("name", subLesson.name, "count", subLesson.assets.size()));
        return list;
    }

    /** GET .../courses/{course}/lessons/{lesson}/assets?userId= : the lesson with all its assets. */
    private Response lessonAssets(Request r) {
        for (Course course : content.courses) {
            if (!course.name.equalsIgnoreCase(r.group(1))) continue;
            for (Lesson lesson : course.lessons) {
                if (!lesson.name.equalsIgnoreCase(r.group(2))) continue;
                List<Object> list = new ArrayList<>();
                for (SubLesson subLesson : lesson.subLessons) for (JsonObject asset : subLesson.assets) list.add(asset(r, asset, false));
                return json(map("name", lesson.name, "count", list.size(), "assets", list, "subLessons", subLessons(lesson)));
            }
        }
        return error(404, "No such course or lesson.");
    }

    /** GET /api/guide/assets/{id}?userId= : one asset; a core concept with the assets it groups. */
    private Response asset(Request r) {
        JsonObject asset = r.group(1).matches("\\d{1,9}") ? assets.get(Integer.parseInt(r.group(1))) : null;
        if (asset == null) return error(404, "No such asset.");
        return json(asset(r, asset, true));
    }

    /** An asset as PWAsset reads it, with its URLs on this server and whether the query's userId bookmarked it. */
    private Map<String, Object> asset(Request r, JsonObject data, boolean withMembers) {
        int id = data.get("id").getAsInt();
        String type = s(data, "contentType"), base = Sources.base(r), url;
        if (type.equals("Audio")) url = base + "/media/tone-" + s(data, "hertz") + "-" + s(data, "seconds") + ".wav";
        else if (type.equals("Video")) url = base + "/media/frames-" + s(data, "color") + "-" + s(data, "seconds") + ".mp4";
        else url = base + "/guide/content/" + id;
        Map<String, Object> asset = map("id", id, "title", s(data, "title"), "contentType", type, "description", s(data, "description"),
                "course", s(data, "course"), "lesson", s(data, "lesson"), "subLesson", s(data, "subLesson"),
                "isCoreConcept", type.equals("Core Concept"), "desktopUrl", url, "mobileUrl", url,
                "isBookmarked", bookmarks.getOrDefault(r.query.getOrDefault("userId", ""), Set.of()).contains(id));
        if (data.has("quiz")) asset.put("quiz", quiz(id, data.getAsJsonArray("quiz")));
        if (withMembers && data.has("members")) {
            List<Object> members = new ArrayList<>();
            for (JsonElement member : data.getAsJsonArray("members")) members.add(asset(r, assets.get(member.getAsInt()), false));
            asset.put("assets", members);
        }
        return asset;
    }

    /** The quiz with ids for its questions and answers (question 2 of asset 107 is 10702, its answer 1 is 107021). */
    private static JsonArray quiz(int assetId, JsonArray questions) {
        JsonArray quiz = questions.deepCopy();
        for (JsonElement element : quiz) {
            JsonObject question = element.getAsJsonObject();
            int questionId = assetId * 100 + question.get("questionNumber").getAsInt();
            question.addProperty("id", questionId);
            for (JsonElement answer : question.getAsJsonArray("answers")) {
                answer.getAsJsonObject().addProperty("id", questionId * 10 + answer.getAsJsonObject().get("answerNumber").getAsInt());
            }
        }
        return quiz;
    }

    private Response addBookmark(Request r) {
        JsonObject sent = StubServer.body(r);
        String userId = s(sent, "userId"), assetId = s(sent, "assetId");
        if (userId.isEmpty()) return error(400, "A userId is required.");
        if (!assetId.matches("\\d{1,9}") || !assets.containsKey(Integer.parseInt(assetId))) return error(404, "No such asset.");
        if (!bookmarks.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(Integer.parseInt(assetId))) {
            return error(409, "The asset is bookmarked already.");
        }
        return json(201, map("status", "ok", "assetId", assetId, "userId", userId));
    }

    private Response removeBookmark(Request r) {
        JsonObject sent = StubServer.body(r);
        String assetId = s(sent, "assetId");
        Set<Integer> marked = bookmarks.get(s(sent, "userId"));
        if (!assetId.matches("\\d{1,9}") || marked == null || !marked.remove(Integer.parseInt(assetId))) return error(404, "No such bookmark.");
        return json(map("status", "ok", "assetId", assetId, "userId", s(sent, "userId")));
    }

    /** GET /api/guide/users/{userId}/bookmarks */
    private Response bookmarks(Request r) {
        List<Object> list = new ArrayList<>();
        Map<String, String> query = new HashMap<>(Map.of("userId", r.group(1)));
        Request asUser = new Request(r.method, r.path, query, r.headers, r.body, r.match);
        for (int id : bookmarks.getOrDefault(r.group(1), Set.of())) list.add(asset(asUser, assets.get(id), false));
        return json(map("name", "Bookmarks", "count", list.size(), "assets", list));
    }

    /**
     * GET /api/guide/search?term=&type=&userId=&isFuzzy= : assets whose titles hold every word of
     * the term (with isFuzzy, a word may be one letter off); when none do, suggested terms made of
     * the title words nearest to the term's words, and the assets they find. The term joins the
     * token user's history. (A repeated type parameter reaches the handler as its last value only.)
     */
    private Response search(Request r) {
        String term = r.query.getOrDefault("term", "").trim();
        if (term.isEmpty()) return error(400, "A search term is required.");
        remember(server.user(r).username, term);
        String type = r.query.getOrDefault("type", "");
        boolean fuzzy = Boolean.parseBoolean(r.query.getOrDefault("isFuzzy", "false"));
        List<Object> found = find(r, term, type, fuzzy ? 1 : 0);
        List<String> suggestions = new ArrayList<>();
        List<Object> suggested = new ArrayList<>();
        if (found.isEmpty()) {
            for (String suggestion : suggest(term)) {
                List<Object> assetsFound = find(r, suggestion, type, 0);
                if (!assetsFound.isEmpty()) {
                    suggestions.add(suggestion);
                    for (Object asset : assetsFound) if (!suggested.contains(asset)) suggested.add(asset);
                }
            }
        }
        return json(map("name", term, "count", found.size(), "assets", found, "suggestions", suggestions, "suggestedAssets", suggested));
    }

    private List<Object> find(Request r, String term, String type, int distance) {
        List<Object> found = new ArrayList<>();
        for (JsonObject asset : assets.values()) {
            if (!type.isEmpty() && !type.equalsIgnoreCase(s(asset, "contentType"))) continue;
            List<String> title = words(s(asset, "title"));
            boolean all = true;
            for (String word : words(term)) {
                boolean any = false;
                for (String candidate : title) any |= candidate.startsWith(word) || distance(candidate, word) <= distance;
                all &= any;
            }
            if (all) found.add(asset(r, asset, false));
        }
        return found;
    }

    /** The term with each unknown word replaced by the nearest title word at most two letters off. */
    private List<String> suggest(String term) {
        Set<String> vocabulary = new LinkedHashSet<>();
        for (JsonObject asset : assets.values()) vocabulary.addAll(words(s(asset, "title")));
        List<String> suggestion = new ArrayList<>();
        for (String word : words(term)) {
            String best = word;
            int bestDistance = vocabulary.contains(word) ? 0 : 3;
            for (String candidate : vocabulary) {
                int d = distance(candidate, word);
                if (d < bestDistance) {
                    best = candidate;
                    bestDistance = d;
                }
            }
            suggestion.add(best);
        }
        String joined = String.join(" ", suggestion);
        return joined.equals(String.join(" ", words(term))) ? List.of() : List.of(joined);
    }

    /**
     * GET /api/guide/suggestions?term=&size=&history= : up to size assets whose titles have a word
     * starting with each word of the term, and with history=true the user's earlier searches that
     * contain the term.
     */
    private Response suggestions(Request r) {
        String term = r.query.getOrDefault("term", "").trim().toLowerCase(Locale.ROOT);
        int size = r.query.getOrDefault("size", "").matches("\\d{1,4}") ? Integer.parseInt(r.query.get("size")) : 5;
        List<Object> found = term.isEmpty() ? new ArrayList<>() : find(r, term, "", 0);
        if (found.size() > size) found = found.subList(0, size);
        List<String> past = null;
        if (Boolean.parseBoolean(r.query.getOrDefault("history", "true"))) {
            past = new ArrayList<>();
            for (String earlier : history.getOrDefault(server.user(r).username.toLowerCase(), new LinkedList<>())) {
                if (earlier.toLowerCase(Locale.ROOT).contains(term)) past.add(earlier);
            }
        }
        return json(map("name", term, "count", found.size(), "assets", found, "history", past));
    }

    /** Most recent first, each term once. */
    private void remember(String username, String term) {
        LinkedList<String> terms = history.computeIfAbsent(username.toLowerCase(), k -> new LinkedList<>());
        terms.removeIf(t -> t.equalsIgnoreCase(term));
        terms.addFirst(term);
        while (terms.size() > HISTORY_SIZE) terms.removeLast();
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}']+")) if (!word.isEmpty()) words.add(word);
        return words;
    }

    /** Levenshtein distance. */
    private static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1], current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) previous[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                current[j] = Math.min(Math.min(current[j - 1], previous[j]) + 1, previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }

    /** The page of a text, example, core concept or quiz asset (its desktopUrl and mobileUrl). */
    private Response page(Request r) {
        JsonObject asset;
        synchronized (this) {
            asset = assets.get(Integer.parseInt(r.group(1)));
        }
        if (asset == null) return error(404, "No such asset.");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>").append(s(asset, "title"))
                .append("</title><meta property=\"og:site_name\" content=\"Writer Guide\"></head><body><h1>").append(s(asset, "title"))
                .append("</h1><p>").append(s(asset, "description")).append("</p>").append(s(asset, "body"));
        if (asset.has("quiz")) {
            for (JsonElement question : asset.getAsJsonArray("quiz")) html.append("<h2>").append(s(question.getAsJsonObject(), "text")).append("</h2>");
        }
        return new Response(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}

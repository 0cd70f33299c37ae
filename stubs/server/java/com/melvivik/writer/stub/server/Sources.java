/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). The SDK's source
 * search and formatting (lib/citation/net ApiCitationSearch, ApiCitationGenerate): searches of the
 * books, chapters, journal articles and musical recordings in resources/stub-server/catalogue.json,
 * a website search that reads the title of a page this server serves (else derives one from the
 * URL), the EBSCO search over the catalogue's articles, and format2 through CitationStyles. Each
 * catalogue entry also has a page of its own, the titleurl of its search result.
 */
package com.melvivik.writer.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivik.writer.stub.server.StubServer.Request;
import com.melvivik.writer.stub.server.StubServer.Response;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.melvivik.writer.stub.server.CitationStyles.join;
import static com.melvivik.writer.stub.server.CitationStyles.s;
import static com.melvivik.writer.stub.server.StubServer.error;
import static com.melvivik.writer.stub.server.StubServer.json;
import static com.melvivik.writer.stub.server.StubServer.map;

final class Sources {

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SITE = Pattern.compile("<meta\\s+property=\"og:site_name\"\\s+content=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private final StubServer server;
    private final List<JsonObject> catalogue = new ArrayList<>();
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private Sources(StubServer server) throws IOException {
        this.server = server;
        for (JsonElement item : StubServer.data("catalogue.json", JsonArray.class)) catalogue.add(item.getAsJsonObject());
    }

    static void register(StubServer server) throws IOException {
        Sources sources = new Sources(server);
        server.route("GET", "/services/sources/search", sources::search);
        server.route("GET", "/services/ebsco/search", sources::ebsco);
        server.route("PUT", "/services/sources/citation/format2", r -> {
            server.user(r);
            JsonObject sent = StubServer.body(r);
            String citation = CitationStyles.format(s(sent, "style"), sent);
            if (citation == null) return error(400, "Unknown citation style: " + s(sent, "style"));
            return json(map("status", "ok", "citation", citation));
        });
        server.route("GET", "/services/sources/catalogue/([^/]+)", sources::page);
    }

    /** GET /services/sources/search?srctype=&query=&random= */
    private Response search(Request r) throws Exception {
        server.user(r);
        String type = r.query.getOrDefault("srctype", "");
        String query = r.query.getOrDefault("query", "").trim();
        if (query.isEmpty()) return error(400, "A search term is required.");
        if (type.equals("website")) return website(r, query);
        if (!List.of("book", "chapter", "journal", "musicalrecording").contains(type)) return error(400, "Unknown source type: " + type);
        List<Object> results = new ArrayList<>();
        for (JsonObject item : catalogue) {
            if (s(item, "source").equals(type) && matches(item, query)) results.add(result(r, item, query));
        }
        return json(map("results", results));
    }

    /** Every word of the query appears in the entry's text, or the query is the entry's ISBN. */
    private static boolean matches(JsonObject item, String query) {
        String digits = query.replaceAll("[\\s-]", "");
        if (digits.matches("\\d{13}")) return s(item, "isbn").equals(digits);
        // an ISBN-10 shares its nine digits before the check digit with the ISBN-13 after "978"
        if (digits.matches("\\d{9}[\\dXx]")) return s(item, "isbn").length() == 13 && s(item, "isbn").substring(3, 12).equals(digits.substring(0, 9));
        String text = words(item);
        for (String word : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty() && !text.contains(word)) return false;
        }
        return true;
    }

    /** The searchable text of an entry, lower case. */
    private static String words(JsonObject item) {
        StringBuilder text = new StringBuilder();
        for (String key : List.of("title", "book", "journal", "publisher", "producer", "year", "isbn")) text.append(' ').append(s(item, key));
        text.append(' ').append(names(item));
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static String names(JsonObject item) {
        List<String> names = new ArrayList<>();
        for (JsonElement c : item.getAsJsonArray("contributors")) {
            JsonObject name = c.getAsJsonObject();
            names.add(s(name, "last").isEmpty() ? s(name, "name") : join(", ", s(name, "last"), join(" ", s(name, "first"), s(name, "middle"))));
        }
        return String.join("; ", names);
    }

    /** One search result as the SDK's CitationResponseParser reads it: display and data. */
    private static Map<String, Object> result(Request r, JsonObject item, String query) {
        String source = s(item, "source");
        Map<String, Object> display = map("title", s(item, "title"), "titleurl", base(r) + "/services/sources/catalogue/" + s(item, "id"),
                "publisher", source.equals("musicalrecording") ? s(item, "producer") : s(item, "publisher"), "year", s(item, "year"),
                "city", s(item, "city"));
        Map<String, Object> data = map("id", s(item, "id"), "source", source, "contributors", item.get("contributors"));
        switch (source) {
            case "journal":
                data.put("pubtype", map("main", "pubjournal", "suffix", "pubdatabase"));
                data.put("pubjournal", map("title", s(item, "title"), "volume", s(item, "volume"), "issue", s(item, "issue"),
                        "year", s(item, "year"), "month", s(item, "month"), "day", s(item, "day"), "start", s(item, "start"), "end", s(item, "end")));
                data.put("journal", map("title", s(item, "journal")));
                data.put("doi", map("doi", s(item, "doi")));
                data.put("issn", map("print", s(item, "issn"), "electronic", null));
                data.put("datasource", "crossref");
                break;
            case "musicalrecording":
                data.put("pubtype", map("main", "musicalrecording"));
                data.put("musicalrecording", map("title", s(item, "title"), "producer", s(item, "producer"), "location", s(item, "location"),
                        "yearproduced", s(item, "year"), "rectype", s(item, "rectype"), "type", "recording"));
                data.put("datasource", "worldcat");
                break;
            default:
                data.put("pubtype", map("main", "pubnonperiodical"));
                data.put("pubnonperiodical", map("title", s(item, "title"), "publisher", s(item, "publisher"), "city", s(item, "city"),
                        "year", s(item, "year"), "search", query));
                data.put("other", map("oclc", s(item, "id"), "datasource", "worldcat"));
                data.put("datasource", "worldcat");
        }
        return map("display", display, "data", data);
    }

    /** The website search: the page's own title when this server serves it, else one made from the URL. */
    private Response website(Request r, String address) {
        URI uri;
        try {
            uri = URI.create(address.contains("://") ? address : "http://" + address);
        } catch (IllegalArgumentException e) {
            return error(400, "Not a web address: " + address);
        }
        if (uri.getHost() == null || !List.of("http", "https").contains(uri.getScheme())) return error(400, "Not a web address: " + address);
        String title = null, site = null;
        if (uri.getRawAuthority().equalsIgnoreCase(String.valueOf(r.header("Host")))) {
            try {
                HttpResponse<String> page = http.send(HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(5)).build(),
                        HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                Matcher m = TITLE.matcher(page.body());
                if (page.statusCode() == 200 && m.find()) title = unescape(m.group(1).trim());
                Matcher siteName = SITE.matcher(page.body());
                if (siteName.find()) site = unescape(siteName.group(1));
            } catch (IOException | InterruptedException e) {
                // read the title from the address below
            }
        }
        if (title == null || title.isEmpty()) title = titleFromAddress(uri);
        if (site == null) site = uri.getHost().replaceFirst("^www\\.", "");
        LocalDate today = LocalDate.now();
        Map<String, Object> pubOnline = map("title", title, "url", uri.toString(), "day", "", "month", "", "year", "", "inst", "",
                "dayAccessed", String.valueOf(today.getDayOfMonth()), "monthAccessed", CitationStyles.monthName(String.valueOf(today.getMonthValue())).toLowerCase(Locale.ROOT),
                "yearAccessed", String.valueOf(today.getYear()));
        Map<String, Object> data = map("source", "website", "pubtype", map("main", "pubonline"), "contributors", new ArrayList<>(),
                "website", map("title", site), "pubonline", pubOnline, "autocite", map("search", address));
        return json(map("status", "ok", "data", map("display", map("page_title", title), "data", data)));
    }

    /** "http://example.org/how-to_cite.html" gives "How To Cite"; a bare host gives its name. */
    static String titleFromAddress(URI uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("/+$", "");
        String last = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[A-Za-z0-9]+$", "");
        if (last.isEmpty()) last = uri.getHost().replaceFirst("^www\\.", "");
        StringBuilder title = new StringBuilder();
        for (String word : last.split("[-_+\\s]+")) {
            if (!word.isEmpty()) title.append(title.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return title.toString();
    }

    private static String unescape(String html) {
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** GET /services/ebsco/search?search1=&category1=&operator=&search2=&category2=&fulltext=&startrec=&numrec=&sort= */
    private Response ebsco(Request r) {
        server.user(r);
        Map<String, String> q = r.query;
        String first = q.getOrDefault("search1", "").trim(), second = q.getOrDefault("search2", "").trim();
        if (first.isEmpty()) return error(400, "A search term is required.");
        String operator = q.getOrDefault("operator", "AND");
        boolean fullText = Boolean.parseBoolean(q.getOrDefault("fulltext", "false"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : catalogue) {
            if (!s(item, "source").equals("journal") || (fullText && s(item, "fulltext").isEmpty())) continue;
            boolean hit = field(item, q.get("category1")).contains(first.toLowerCase(Locale.ROOT));
            if (!second.isEmpty()) {
                boolean other = field(item, q.get("category2")).contains(second.toLowerCase(Locale.ROOT));
                hit = operator.equals("OR") ? hit || other : operator.equals("NOT") ? hit && !other : hit && other;
            }
            if (hit) found.add(item);
        }
        Comparator<JsonObject> date = Comparator.comparing(i -> String.format("%s-%02d", s(i, "year"), Integer.parseInt("0" + s(i, "month"))));
        switch (q.getOrDefault("sort", "relevance")) {
            case "date": found.sort(date.reversed()); break;
            case "date2": found.sort(date); break;
            case "author": found.sort(Comparator.comparing(Sources::names)); break;
            case "source": found.sort(Comparator.comparing(i -> s(i, "journal"))); break;
            default: found.sort(Comparator.comparing(i -> -count(words(i) + " " + field(i, "AB"), first.toLowerCase(Locale.ROOT))));
        }
        int start = Math.max(1, number(q.get("startrec"), 1)), size = Math.max(0, number(q.get("numrec"), 100));
        List<Object> items = new ArrayList<>();
        for (int i = start - 1; i < Math.min(found.size(), start - 1 + size); i++) items.add(ebscoItem(r, found.get(i)));
        return json(map("resultCount", found.size(), "prevCount", Math.min(start - 1, found.size()),
                "nextCount", Math.max(0, found.size() - (start - 1 + items.size())), "items", items));
    }

    /** The lower-case text of an EBSCO field code (TX all text, AU, TI, SU, GE, AB, IS, IB, SO, AN). */
    private static String field(JsonObject item, String code) {
        String text;
        switch (code == null ? "TX" : code) {
            case "AU": text = names(item); break;
            case "TI": text = s(item, "title"); break;
            case "SU": text = strings(item, "subjects"); break;
            case "GE": text = strings(item, "geographic"); break;
            case "AB": text = s(item, "abstract"); break;
            case "IS": text = s(item, "issn"); break;
            case "IB": text = s(item, "isbn"); break;
            case "SO": text = s(item, "journal"); break;
            case "AN": text = s(item, "an"); break;
            default: text = join(" ", words(item), strings(item, "subjects"), strings(item, "geographic"), s(item, "abstract"), s(item, "fulltext"));
        }
        return text.toLowerCase(Locale.ROOT);
    }

    private static String strings(JsonObject item, String key) {
        List<String> values = new ArrayList<>();
        if (item.has(key)) for (JsonElement e : item.getAsJsonArray(key)) values.add(e.getAsString());
        return String.join("; ", values);
    }

    private static int count(String text, String term) {
        int n = 0;
        for (int i = text.indexOf(term); i >= 0; i = text.indexOf(term, i + 1)) n++;
        return n;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> ebscoItem(Request r, JsonObject item) {
        List<Object> terms = new ArrayList<>();
        for (String term : strings(item, "subjects").split("; ")) terms.add(map("term", term, "type", "unclass"));
        for (String term : strings(item, "geographic").split("; ")) terms.add(map("term", term, "type", "geo"));
        String fullText = s(item, "fulltext");
        return map("title", s(item, "title"), "publication", s(item, "journal"), "author", names(item),
                "date", join("-", s(item, "year"), s(item, "month"), s(item, "day")), "ebsabstract", s(item, "abstract"),
                "abody", fullText.isEmpty() ? null : fullText, "plink", base(r) + "/services/sources/catalogue/" + s(item, "id"), "pdflink", null,
                "pubdatabase", map("db", s(item, "database"), "service", "ebsco"),
                "pubInfo", map("publisher", s(item, "publisher"), "year", s(item, "year"), "month", s(item, "month"), "day", s(item, "day"),
                        "volume", s(item, "volume"), "issue", s(item, "issue")),
                "jinfo", map("issn", s(item, "issn"), "publication", s(item, "journal")),
                "articleInfo", map("title", s(item, "title"), "contributors", item.get("contributors"), "pubType", "Academic Journal",
                        "docType", "Article", "start", Integer.parseInt(s(item, "start")), "end", Integer.parseInt(s(item, "end")),
                        "assensionUI", s(item, "an"), "subjectTerms", terms, "artAbstract", s(item, "abstract")));
    }

    /** A catalogue entry's own page (its search result's titleurl). */
    private Response page(Request r) {
        for (JsonObject item : catalogue) {
            if (s(item, "id").equals(r.group(1))) {
                String html = "<!DOCTYPE html><html><head><title>" + s(item, "title") + "</title>"
                        + "<meta property=\"og:site_name\" content=\"Writer catalogue\"></head><body><h1>" + s(item, "title") + "</h1><p>"
                        + join(". ", names(item), s(item, "book"), s(item, "journal"), join(", ", s(item, "publisher"), s(item, "producer"), s(item, "year")))
                        + "</p>" + s(item, "fulltext") + "</body></html>";
                return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return error(404, "No such catalogue entry.");
    }

    /** "http://host:port" of the request, for links back to this server. */
    static String base(Request r) {
        return "http://" + r.header("Host");
    }
}

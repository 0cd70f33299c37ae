/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). A plain citation
 * formatter for the styles PWProjectStyle lists: it reads the fields the SDK sends (contributors,
 * pubnonperiodical, pubjournal, journal, doi, website, pubonline, musicalrecording, source) and
 * writes them in each style's order and punctuation, simplified but real. Titles in italics are
 * marked with <i>, as the app shows citations as HTML.
 */
package com.melvivik.writer.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class CitationStyles {

    static final List<String> STYLES = List.of("mla7", "mla8", "apa", "apa7", "chicagob",
            "american-sociological-association", "harvard-cite-them-right", "american-chemical-society",
            "chicago-author-date", "council-of-science-editors", "american-medical-association");

    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    private CitationStyles() {
    }

    /** One contributor: first, middle and last name, or only a full name (a group or band). */
    private static final class Name {
        final String first, middle, last, full;

        Name(JsonObject c) {
            first = s(c, "first");
            middle = s(c, "middle");
            last = s(c, "last");
            full = s(c, "name");
        }

        boolean single() {
            return last.isEmpty();
        }

        /** "Marsh, Ada Lin" */
        String inverted() {
            return single() ? full : join(", ", last, join(" ", first, middle));
        }

        /** "Ada Lin Marsh" */
        String natural() {
            return single() ? full : join(" ", first, middle, last);
        }

        /** "Marsh, A. L." */
        String initialsAfter() {
            return single() ? full : join(", ", last, initials(". ", ".").trim());
        }

        /** "Marsh AL" */
        String compact() {
            return single() ? full : join(" ", last, initials("", ""));
        }

        private String initials(String between, String end) {
            StringBuilder out = new StringBuilder();
            for (String part : (first + " " + middle).trim().split("[\\s.]+")) {
                if (!part.isEmpty()) out.append(out.length() > 0 ? between : "").append(part.charAt(0));
            }
            return out.length() == 0 ? "" : out + end;
        }
    }

    /** The fields of one source, whatever object of the request they came in. */
    private static final class Source {
        String kind, title, container, publisher, city, year, month, day, volume, issue, start, end, doi, url, medium;
        String accessedDay, accessedMonth, accessedYear;
        final List<Name> names = new ArrayList<>();

        Source(JsonObject doc) {
            JsonElement contributors = doc.get("contributors");
            if (contributors != null && contributors.isJsonArray()) {
                for (JsonElement c : contributors.getAsJsonArray()) if (c.isJsonObject()) names.add(new Name(c.getAsJsonObject()));
            }
            names.removeIf(n -> n.natural().isEmpty());
            JsonObject book = o(doc, "pubnonperiodical"), article = o(doc, "pubjournal"), page = o(doc, "pubonline");
            JsonObject recording = o(doc, "musicalrecording");
            kind = s(doc, "source");
            if (kind.isEmpty()) kind = article != null ? "journal" : page != null ? "website" : recording != null ? "musicalrecording" : "book";
            JsonObject main = kind.equals("journal") ? article : kind.equals("website") ? page
                    : kind.equals("musicalrecording") ? recording : book;
            if (main == null) main = new JsonObject();
            title = s(main, "title");
            publisher = kind.equals("musicalrecording") ? s(main, "producer") : s(main, "publisher");
            city = kind.equals("musicalrecording") ? s(main, "location") : s(main, "city");
            year = kind.equals("musicalrecording") ? s(main, "yearproduced") : s(main, "year");
            month = monthName(s(main, "month"));
            day = s(main, "day");
            volume = s(main, "volume");
            issue = s(main, "issue");
            start = s(main, "start");
            end = s(main, "end");
            medium = s(main, "rectype");
            url = s(main, "url");
            accessedDay = either(main, "dayaccessed", "dayAccessed");
            accessedMonth = monthName(either(main, "monthaccessed", "monthAccessed"));
            accessedYear = either(main, "yearaccessed", "yearAccessed");
            container = kind.equals("journal") ? s(o(doc, "journal"), "title") : kind.equals("website") ? s(o(doc, "website"), "title") : "";
            doi = s(o(doc, "doi"), "doi");
        }

        boolean part() {
            return kind.equals("journal") || kind.equals("website");
        }

        String pages(String dash) {
            return start.isEmpty() ? "" : end.isEmpty() ? start : start + dash + end;
        }

        /** "City: Publisher" */
        String place() {
            return join(": ", city, publisher);
        }
    }

    /** The citation of the sent fields in the style, or null for a style this formatter does not know. */
    static String format(String style, JsonObject doc) {
        Source s = new Source(doc);
        switch (style == null ? "" : style) {
            case "mla7": return mla(s, true);
            case "mla8": return mla(s, false);
            case "apa": return apa(s, false);
            case "apa7": return apa(s, true);
            case "chicagob": return chicago(s, false);
            case "chicago-author-date": return chicago(s, true);
            case "american-sociological-association": return asa(s);
            case "harvard-cite-them-right": return harvard(s);
            case "american-chemical-society": return acs(s);
            case "council-of-science-editors": return cse(s);
            case "american-medical-association": return ama(s);
            default: return null;
        }
    }

    private static String mla(Source s, boolean seventh) {
        String authors = s.names.isEmpty() ? "" : s.names.size() > 2 ? s.names.get(0).inverted() + ", et al"
                : s.names.size() == 2 ? s.names.get(0).inverted() + ", and " + s.names.get(1).natural() : s.names.get(0).inverted();
        String published = join(" ", s.day, abbreviated(s.month), s.year);
        String accessed = join(" ", s.accessedDay, abbreviated(s.accessedMonth), s.accessedYear);
        String title = s.part() ? quoted(s.title) : sentence(italic(s.title));
        String rest;
        if (seventh) {
            switch (s.kind) {
                case "journal":
                    rest = sentence(join(" ", italic(s.container), join(".", s.volume, s.issue), paren(s.year)) + wrap(": ", s.pages("-"), ""))
                            + " Print.";
                    break;
                case "website":
                    rest = sentence(italic(s.container)) + " " + sentence(published.isEmpty() ? "n.d" : published) + " Web. " + sentence(accessed);
                    break;
                case "musicalrecording":
                    rest = sentence(join(", ", s.publisher, s.year)) + " " + sentence(s.medium);
                    break;
                default:
                    rest = sentence(join(", ", s.place(), s.year)) + " Print.";
            }
        } else {
            switch (s.kind) {
                case "journal":
                    rest = sentence(join(", ", italic(s.container), wrap("vol. ", s.volume, ""), wrap("no. ", s.issue, ""), s.year,
                            wrap("pp. ", s.pages("-"), ""))) + " " + sentence(wrap("doi:", s.doi, ""));
                    break;
                case "website":
                    rest = sentence(join(", ", italic(s.container), published, s.url)) + " " + sentence(wrap("Accessed ", accessed, ""));
                    break;
                default:
                    rest = sentence(join(", ", s.publisher, s.year));
            }
        }
        return join(" ", sentence(authors), title, rest);
    }

    private static String apa(Source s, boolean seventh) {
        StringBuilder authors = new StringBuilder();
        for (int i = 0; i < s.names.size(); i++) {
            authors.append(i == 0 ? "" : i == s.names.size() - 1 ? ", & " : ", ").append(s.names.get(i).initialsAfter());
        }
        String date = s.year.isEmpty() ? "n.d." : s.kind.equals("website") ? join(", ", s.year, join(" ", s.month, s.day)) : s.year;
        String title = sentence(s.kind.equals("journal") ? s.title : italic(s.title) + wrap(" [", s.medium, "]"));
        // without authors the title leads
        String lead = join(" ", sentence(authors.length() == 0 ? title : authors.toString()), "(" + date + ").");
        if (authors.length() == 0) title = "";
        String doi = s.doi.isEmpty() ? "" : seventh ? "https://doi.org/" + s.doi : "doi:" + s.doi;
        switch (s.kind) {
            case "journal":
                return join(" ", lead, title, italic(join(", ", s.container, s.volume)) + wrap("(", s.issue, ")")
                        + wrap(", ", s.pages("–"), "") + ".", doi);
            case "website":
                return join(" ", lead, title, seventh ? join(" ", sentence(s.container), s.url) : wrap("Retrieved from ", s.url, ""));
            case "musicalrecording":
                return join(" ", lead, title, sentence(seventh ? s.publisher : join(": ", s.city, s.publisher)));
            default:
                return join(" ", lead, title, sentence(seventh ? s.publisher : s.place()));
        }
    }

    /** Notes-bibliography (chicagob) and author-date: the year moves behind the authors. */
    private static String chicago(Source s, boolean authorDate) {
        String title = s.part() ? quoted(s.title) : sentence(italic(s.title));
        String lead = join(" ", s.names.isEmpty() ? title : sentence(namesFull(s.names)), authorDate ? sentence(s.year) : "");
        if (s.names.isEmpty()) title = "";
        String year = authorDate ? "" : s.year;
        String doi = wrap("https://doi.org/", s.doi, ".");
        switch (s.kind) {
            case "journal":
                return join(" ", lead, title, join(" ", italic(s.container), s.volume + (authorDate ? wrap(" (", s.issue, ")") : wrap(", no. ", s.issue, "")),
                        paren(year)) + wrap(": ", s.pages("–"), "") + ".", doi);
            case "website":
                return join(" ", lead, title, sentence(s.container), sentence(join(", ", join(" ", s.month, s.day), year)), sentence(s.url));
            case "musicalrecording":
                return join(" ", lead, title, sentence(join(", ", s.place(), year)), sentence(s.medium));
            default:
                return join(" ", lead, title, sentence(join(", ", s.place(), year)));
        }
    }

    private static String asa(Source s) {
        String title = s.part() ? quoted(s.title) : sentence(italic(s.title));
        String lead = join(" ", s.names.isEmpty() ? title : sentence(namesFull(s.names)), sentence(s.year));
        if (s.names.isEmpty()) title = "";
        switch (s.kind) {
            case "journal":
                return join(" ", lead, title, italic(s.container) + wrap(" ", s.volume, "") + wrap("(", s.issue, ")") + wrap(":", s.pages("–"), "") + ".",
                        wrap("doi:", s.doi, "."));
            case "website":
                return join(" ", lead, title, sentence(s.container),
                        wrap("Retrieved ", join(", ", join(" ", s.accessedMonth, s.accessedDay), s.accessedYear), "") + wrap(" (", s.url, ")."));
            default:
                return join(" ", lead, title, sentence(s.place()));
        }
    }

    private static String harvard(Source s) {
        String title = s.kind.equals("journal") ? "'" + s.title + "'," : sentence(italic(s.title) + wrap(" [", s.medium, "]"));
        String names = joinNames(s.names, Name::initialsAfter, ", ", " and ");
        String lead = join(" ", names.isEmpty() ? title.replaceAll("[.,]$", "") : names, "(" + (s.year.isEmpty() ? "no date" : s.year) + ")");
        if (names.isEmpty()) {
            title = "";
            if (s.kind.equals("journal")) lead += ",";
        }
        switch (s.kind) {
            case "journal":
                return join(" ", lead, title, italic(s.container) + wrap(", ", s.volume, "") + wrap("(", s.issue, ")")
                        + wrap(", pp. ", s.pages("–"), "") + ".", wrap("doi: ", s.doi, "."));
            case "website":
                return join(" ", lead, title, wrap("Available at: ", s.url, "")
                        + wrap(" (Accessed: ", join(" ", s.accessedDay, s.accessedMonth, s.accessedYear), ")") + ".");
            default:
                return join(" ", lead, title, sentence(s.place()));
        }
    }

    private static String acs(Source s) {
        String lead = sentence(joinNames(s.names, Name::initialsAfter, "; ", "; "));
        switch (s.kind) {
            case "journal":
                return join(" ", lead, sentence(s.title), italic(s.container), "<b>" + s.year + "</b>" + wrap(", <i>", s.volume, "</i>")
                        + wrap(" (", s.issue, ")") + wrap(", ", s.pages("–"), "") + ".", wrap("DOI: ", s.doi, "."));
            case "website":
                return join(" ", lead, sentence(s.title), sentence(s.container), s.url
                        + wrap(" (accessed ", join(", ", join(" ", abbreviated(s.accessedMonth), s.accessedDay), s.accessedYear), ")") + ".");
            default:
                return join(" ", lead, italic(s.title) + ";", join(", ", join(": ", s.publisher, s.city), s.year) + ".");
        }
    }

    private static String cse(Source s) {
        String lead = sentence(joinNames(s.names, Name::compact, ", ", ", "));
        switch (s.kind) {
            case "journal":
                return join(" ", lead, sentence(s.title), sentence(s.container), s.year + wrap(";", s.volume, "") + wrap("(", s.issue, ")")
                        + wrap(":", s.pages("–"), "") + ".", wrap("doi:", s.doi, "."));
            case "website":
                return join(" ", lead, s.title + " [Internet].", join("; ", s.container, s.year)
                        + wrap(" [cited ", join(" ", s.accessedYear, abbreviatedShort(s.accessedMonth), s.accessedDay), "]") + ".", wrap("Available from: ", s.url, ""));
            case "musicalrecording":
                return join(" ", lead, s.title + wrap(" [", s.medium, "]") + ".", join("; ", s.place(), s.year) + ".");
            default:
                return join(" ", lead, sentence(s.title), join("; ", s.place(), s.year) + ".");
        }
    }

    private static String ama(Source s) {
        List<Name> names = s.names.size() > 6 ? s.names.subList(0, 3) : s.names;
        String lead = sentence(joinNames(names, Name::compact, ", ", ", ") + (names.size() < s.names.size() ? ", et al" : ""));
        switch (s.kind) {
            case "journal":
                return join(" ", lead, sentence(s.title), sentence(italic(s.container)), s.year + wrap(";", s.volume, "") + wrap("(", s.issue, ")")
                        + wrap(":", s.pages("-"), "") + ".", wrap("doi:", s.doi, ""));
            case "website":
                return join(" ", lead, sentence(s.title), sentence(s.container), wrap("Published ", join(", ", join(" ", s.month, s.day), s.year), "."),
                        wrap("Accessed ", join(", ", join(" ", s.accessedMonth, s.accessedDay), s.accessedYear), "."), s.url);
            default:
                return join(" ", lead, sentence(italic(s.title)), join("; ", s.publisher, s.year) + ".");
        }
    }

    // ---- small text helpers ----

    /** "Okafor, Tomas R., Ana Ruiz, and Lena Brandt" */
    private static String namesFull(List<Name> names) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            out.append(i == 0 ? "" : i == names.size() - 1 ? ", and " : ", ").append(i == 0 ? names.get(i).inverted() : names.get(i).natural());
        }
        return out.toString();
    }

    private static String joinNames(List<Name> names, java.util.function.Function<Name, String> form, String separator, String last) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            out.append(i == 0 ? "" : i == names.size() - 1 ? last : separator).append(form.apply(names.get(i)));
        }
        return out.toString();
    }

    /** The non-empty parts joined. */
    static String join(String separator, String... parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) out.append(out.length() > 0 ? separator : "").append(part);
        }
        return out.toString();
    }

    private static String wrap(String before, String value, String after) {
        return value == null || value.isEmpty() ? "" : before + value + after;
    }

    /** Ends the text with one full stop (none added after ?, ! or an existing full stop). */
    private static String sentence(String text) {
        if (text.isEmpty()) return "";
        String plain = text.replaceAll("<[^>]+>$", "");
        return plain.endsWith(".") || plain.endsWith("?") || plain.endsWith("!") ? text : text + ".";
    }

    private static String italic(String text) {
        return text.isEmpty() ? "" : "<i>" + text + "</i>";
    }

    private static String quoted(String text) {
        return text.isEmpty() ? "" : "\"" + sentence(text) + "\"";
    }

    private static String paren(String text) {
        return wrap("(", text, ")");
    }

    /** "3", "03", "march" or "Mar" as "March"; anything else as sent. */
    static String monthName(String month) {
        if (month.matches("\\d{1,2}")) {
            int number = Integer.parseInt(month);
            return number >= 1 && number <= 12 ? MONTHS[number - 1] : "";
        }
        for (String name : MONTHS) {
            if (month.length() >= 3 && name.toLowerCase(Locale.ROOT).startsWith(month.toLowerCase(Locale.ROOT))) return name;
        }
        return month;
    }

    /** MLA's and ACS's month abbreviations: "Mar.", "Sept.", "June". */
    private static String abbreviated(String month) {
        if (month.length() <= 4) return month;
        return month.equals("September") ? "Sept." : month.substring(0, 3) + ".";
    }

    private static String abbreviatedShort(String month) {
        return month.length() <= 3 ? month : month.substring(0, 3);
    }

    static JsonObject o(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    static String s(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? "" : value.getAsString().trim();
    }

    private static String either(JsonObject object, String key, String other) {
        String value = s(object, key);
        return value.isEmpty() ? s(object, other) : value;
    }
}

/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). The SDK's auth host
 * (lib/authentication/net ApiAuthentication, ApiUpdateChecker): the profile and subscription of
 * the token's user, the forced-update check and the app's version record.
 */
package com.melvivik.writer.stub.server;

import com.melvivik.writer.stub.server.StubServer.Request;
import com.melvivik.writer.stub.server.StubServer.Response;
import com.melvivik.writer.stub.server.StubServer.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.melvivik.writer.stub.server.StubServer.error;
import static com.melvivik.writer.stub.server.StubServer.json;
import static com.melvivik.writer.stub.server.StubServer.map;

final class UserHost {

    /** The app's own version (BuildConfig.VERSION_NAME / VERSION_CODE): current, not forced. */
    static final String VERSION_NAME = "12.0.0";
    static final String VERSION_CODE = "90000057";

    /** Version records by "appName/platform". */
    private final Map<String, Map<String, Object>> versions = new ConcurrentHashMap<>();

    UserHost(StubServer server) {
        server.userHost = this;
        requireUpdate(null);

        server.route("GET", "/services/user/userProfile", r -> {
            User user = server.user(r);
            return json(map("username", user.username, "moduleId", user.moduleId, "moduleName", user.moduleName,
                    "institutionId", user.institutionId, "institutionName", user.institutionName,
                    "institutionType", user.institutionType, "subscription", user.subscription, "email", user.email,
                    "userId", user.userId, "smsUserId", user.smsUserId, "firstName", user.firstName,
                    "lastName", user.lastName, "userType", user.userType));
        });
        // An inactive subscription is answered 401 with its status in the body, as the SDK's callback reads it.
        server.route("GET", "/services/user/checksubscription", r -> "Active".equals(server.user(r).subscription)
                ? json(map("status", "ok", "message", "Subscription active."))
                : json(401, map("status", "error", "message", "Subscription expired.", "error", "No active subscription.")));
        server.route("GET", "/services/user/forceupdate", this::forceUpdate);
        server.route("GET", "/aggregation/api/version", r -> {
            Map<String, Object> record = versions.get(r.query.get("appName") + "/" + r.query.get("platform"));
            return record == null ? error(404, "No version record.") : json(record);
        });
    }

    /** Publishes a newer version of the app (name like 13.0.0) that the app must update to; null: back to the app's own. */
    void requireUpdate(String version) {
        versions.put("writer/android", map("_id", StubServer.newId(), "version", version == null ? VERSION_NAME : version,
                "versionCode", VERSION_CODE, "appName", "writer", "platform", "android", "forceUpdate", version != null,
                "dateTime", StubServer.now()));
    }

    /** "Current." when the sent version (name like 12.0.0, or a plain version code) is not older than the app's. */
    private Response forceUpdate(Request r) {
        String version = r.query.getOrDefault("version", "");
        boolean current;
        try {
            current = version.contains(".") ? compare(version, VERSION_NAME) >= 0
                    : Long.parseLong(version) >= Long.parseLong(VERSION_CODE);
        } catch (NumberFormatException e) {
            return error(400, "Invalid version.");
        }
        return json(map("status", "ok", "message", current ? "Current." : "Update required."));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}

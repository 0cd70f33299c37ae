/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). A plain sign-in
 * service for com.dratetia.auth (LoginAPI, CreateAccountAPI, SignInHelpAPI, core/Logout.kt), at
 * the library's base path /v1/piapi/ (or piapi-int, -test, -pqa). Users come from
 * resources/stub-server/users.json plus the accounts created here; everything is kept in memory.
 */
package com.melvivik.writer.stub.server;

import com.google.gson.JsonObject;
import com.melvivik.writer.stub.server.StubServer.Answer;
import com.melvivik.writer.stub.server.StubServer.Request;
import com.melvivik.writer.stub.server.StubServer.Response;
import com.melvivik.writer.stub.server.StubServer.User;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.melvivik.writer.stub.server.StubServer.error;
import static com.melvivik.writer.stub.server.StubServer.json;
import static com.melvivik.writer.stub.server.StubServer.map;
import static com.melvivik.writer.stub.server.StubServer.newId;
import static com.melvivik.writer.stub.server.StubServer.now;

final class SignIn {

    static final String BASE = "/v1/piapi(?:-int|-test|-pqa)?/";
    private static final long TOKEN_SECONDS = 3600;
    private static final Pattern SESSION_COOKIE = Pattern.compile("PiAuthSession=([^;,\\]|\\s]+)");

    private static final class Seed {
        List<Map<String, String>> policies;
        List<User> users;
    }

    /** A ticket waiting for an answer: consent (user) or a verification code (code, phone, users). */
    private static final class Pending {
        String user;
        String code;
        String phone;
        List<String> users = new ArrayList<>();
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, String>> policies;
    /** Refresh token (the PiAuthSession cookie) to its username, and to the access token it issued. */
    private final Map<String, String> refreshUser = new HashMap<>();
    private final Map<String, String> refreshAccess = new HashMap<>();
    /** Consent escrow token to its pending consent; ticket to escrow token. */
    private final Map<String, Pending> consents = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, Boolean> createAccountEscrows = new HashMap<>();
    /** Verification code requests by ownerId, and the last code texted to each phone (digits). */
    private final Map<String, Pending> codeRequests = new HashMap<>();
    final Map<String, String> textedCodes = new HashMap<>();
    /** Reset-password token (in the reset URL) to its username. */
    private final Map<String, String> resetTokens = new HashMap<>();

    SignIn(StubServer server) throws IOException {
        this.server = server;
        Seed seed = StubServer.data("users.json", Seed.class);
        policies = seed.policies;
        for (User user : seed.users) server.users.put(user.username.toLowerCase(), user);
        server.signIn = this;

        on("POST", "login/webcredentials", r -> loginResponse(credentials(r.form().get("username"), r.form().get("password"))));
        on("GET", "tokens/escrow/([^/]+)", this::escrow);
        on("POST", "login/webacceptconsent", this::acceptConsent);
        on("POST", "login/webtoken", this::refresh);
        on("POST", "login/logout(?:/([^/]+))?", this::logout);
        on("GET", "policies/([^/]+)", this::policyPage);
        on("GET", "piui/get-create-account-props", r -> {
            String token = newId();
            createAccountEscrows.put(token, true);
            return json(map("status", "success", "data", map("createAccountEscrow", token)));
        });
        on("POST", "login/createAccount/([^/]+)", this::createAccount);
        on("GET", "login/checkUsernameAvailability/([^/]+)", r -> availability(r, "username", false));
        on("GET", "login/checkEmailAvailability/([^/]+)", r -> availability(r, "email", true));
        on("POST", "login/sendMobileVerificationCode", this::sendAccountCode);
        on("POST", "login/verifyMobileCode", this::verifyAccountCode);
        on("POST", "login/sendMobileVerificationCodeForForgot", this::sendForgotCode);
        on("POST", "login/verifyMobileCodeForForgot", this::verifyForgotCode);
        on("POST", "login/forgotusernamepassword", this::forgot);
        on("POST", "login/resetpassword/([^/]+)", this::resetPassword);
    }

    private void on(String method, String path, StubServer.Handler handler) {
        server.route(method, BASE + path, r -> {
            synchronized (this) {
                return handler.handle(r);
            }
        });
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    private User find(String username) {
        return username == null ? null : server.users.get(username.toLowerCase());
    }

    /** Username and password checked; answers 404, 401 (locked: "account locked") or 403 with a consent escrow token. */
    synchronized Map<String, Object> credentials(String username, String password) {
        User user = find(username);
        if (user == null) throw new Answer(json(404, map("status", "error", "message", "User not found.", "code", "404")));
        if (user.locked) throw new Answer(json(401, map("status", "error", "message", "This user account locked.", "code", "401")));
        if (!user.password.equals(password)) throw new Answer(json(401, map("status", "error", "message", "Invalid username or password.", "code", "401")));
        if (!user.consented) throw consentRequired(user);
        return issue(user, null);
    }

    /** 403 whose message is a new consent escrow token: the user must agree to the policies first. */
    private Answer consentRequired(User user) {
        Pending consent = new Pending();
        consent.user = user.username;
        String escrowToken = newId();
        consents.put(escrowToken, consent);
        return new Answer(json(403, map("status", "error", "message", escrowToken, "code", "403")));
    }

    /** New access and refresh tokens; the refresh token also goes out as the PiAuthSession cookie. */
    private Map<String, Object> issue(User user, String oldRefresh) {
        if (oldRefresh != null) revoke(oldRefresh);
        String access = newId();
        String refresh = newId();
        server.tokenUser.put(access, user.username.toLowerCase());
        server.tokenExpiry.put(access, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        refreshUser.put(refresh, user.username.toLowerCase());
        refreshAccess.put(refresh, access);
        user.lastLogin = now();
        return map("access_token", access, "refresh_token", refresh, "expires_in", String.valueOf(TOKEN_SECONDS),
                "userId", String.valueOf(user.userId), "homeCountryCode", user.homeCountryCode,
                "sessionId", newId(), "loginSuccessUrl", "", "forceResetPasswordUrl", "", "cookie", "");
    }

    private void revoke(String refresh) {
        refreshUser.remove(refresh);
        String access = refreshAccess.remove(refresh);
        if (access != null) {
            server.tokenUser.remove(access);
            server.tokenExpiry.remove(access);
        }
    }

    private static Response loginResponse(Map<String, Object> login) {
        return StubServer.json(map("status", "success", "data", login))
                .header("Set-Cookie", "PiAuthSession=" + login.get("refresh_token") + "; Path=/; HttpOnly");
    }

    private Response escrow(Request r) {
        String escrowToken = r.group(1);
        Pending consent = consents.get(escrowToken);
        if (consent == null) return error(404, "Escrow token not found.");
        String ticket = newId();
        tickets.put(ticket, escrowToken);
        String created = now();
        return json(map("status", "success", "data", map("userName", "", "password", "", "id", escrowToken,
                "updateAt", created, "status", "pending", "ticket", ticket, "ownerId", String.valueOf(find(consent.user).userId),
                "createdAt", created, "value", StubServer.GSON.toJson(map("policyId", policies)), "resource", "consent")));
    }

    private Response acceptConsent(Request r) {
        String escrowToken = tickets.remove(r.form().getOrDefault("escrowTicket", ""));
        Pending consent = escrowToken == null ? null : consents.remove(escrowToken);
        if (consent == null) return error(401, "Invalid escrow ticket.");
        User user = find(consent.user);
        user.consented = true;
        return loginResponse(issue(user, null));
    }

    private Response refresh(Request r) {
        Matcher m = SESSION_COOKIE.matcher(String.valueOf(r.header("Cookie")));
        String refresh = m.find() ? m.group(1) : null;
        User user = refresh == null ? null : find(refreshUser.get(refresh));
        if (user == null) return json(401, map("status", "error", "message", "Invalid refresh token.", "code", "401"));
        if (user.locked) return json(401, map("status", "error", "message", "This user account locked.", "code", "401"));
        if (!user.consented) throw consentRequired(user);
        return loginResponse(issue(user, refresh));
    }

    /** Ends the session of a refresh token, given in the path, a form/query field or the PiAuthSession cookie. */
    private Response logout(Request r) {
        String token = r.match.group(1);
        Map<String, String> fields = new HashMap<>(r.query);
        fields.putAll(r.form());
        if (token == null) token = fields.getOrDefault("refresh_token", fields.get("token"));
        Matcher m = SESSION_COOKIE.matcher(String.valueOf(r.header("Cookie")));
        if (token == null && m.find()) token = m.group(1);
        if (token == null || !refreshUser.containsKey(token)) return json(401, map("statusCode", "401"));
        revoke(token);
        return json(map("statusCode", "200"));
    }

    private Response policyPage(Request r) {
        for (Map<String, String> policy : policies) {
            if (policy.get("id").equals(r.group(1))) {
                return new Response(200, "text/html; charset=utf-8", ("<html><body><h1>" + policy.get("description")
                        + "</h1><p>" + policy.get("text") + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return error(404, "Policy not found.");
    }

    private Response createAccount(Request r) {
        if (createAccountEscrows.remove(r.group(1)) == null) return error(401, "Invalid escrow token.");
        JsonObject account = StubServer.body(r);
        String username = account.has("userName") ? account.get("userName").getAsString() : "";
        String email = account.has("email") ? account.get("email").getAsString() : "";
        if (username.isEmpty() || !account.has("password")) return error(400, "Username and password are required.");
        if (find(username) != null || emailTaken(email)) return error(409, "Username or email already exists.");
        User user = new User();
        user.username = username;
        user.password = account.get("password").getAsString();
        user.firstName = text(account, "firstName");
        user.lastName = text(account, "lastName");
        user.email = email;
        // The create-account form can only be sent with the terms and privacy policy agreed to.
        user.consented = true;
        user.homeCountryCode = countryCode(text(account, "countryName"));
        int nextId = 1;
        for (User other : server.users.values()) nextId = Math.max(nextId, Math.max(other.userId, other.smsUserId) + 1);
        user.userId = nextId;
        user.smsUserId = nextId + 1;
        User template = server.users.values().iterator().next();
        user.moduleId = template.moduleId;
        user.moduleName = template.moduleName;
        user.userType = "student";
        user.subscription = "Expired";
        server.users.put(username.toLowerCase(), user);
        return json(201, map("data", String.valueOf(user.userId)));
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static String countryCode(String countryName) {
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(countryName)) return code;
        }
        return "";
    }

    private boolean emailTaken(String email) {
        for (User user : server.users.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(user.email)) return true;
        }
        return false;
    }

    private Response availability(Request r, String field, boolean email) {
        if (!createAccountEscrows.containsKey(r.group(1))) return error(401, "Invalid escrow token.");
        String value = r.query.getOrDefault(field, "");
        boolean exists = email ? emailTaken(value) : find(value) != null;
        return json(map("status", "success", "data", map("value", value, "exists", exists)));
    }

    private String textCode(String phoneDigits) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        textedCodes.put(phoneDigits, code);
        return code;
    }

    private static String formatted(String phoneDigits) {
        if (phoneDigits.length() == 11 && phoneDigits.startsWith("1")) {
            return "+1 (" + phoneDigits.substring(1, 4) + ") " + phoneDigits.substring(4, 7) + "-" + phoneDigits.substring(7);
        }
        return "+" + phoneDigits;
    }

    /** Texts a code to a signed-in user's new mobile number (phone and country code in the query). */
    private Response sendAccountCode(Request r) {
        User user = server.user(r);
        String phone = digits(r.query.get("countryCode")) + digits(r.query.get("phoneNumber"));
        if (digits(r.query.get("phoneNumber")).length() < 7) return error(400, "Invalid phone number.");
        Pending request = new Pending();
        request.user = user.username;
        request.phone = phone;
        request.code = textCode(phone);
        String ownerId = newId();
        codeRequests.put(ownerId, request);
        return json(map("status", "success", "data", map("ownerId", ownerId, "formattedPhoneNumber", formatted(phone))));
    }

    private Response verifyAccountCode(Request r) {
        User user = server.user(r);
        for (Map.Entry<String, Pending> entry : codeRequests.entrySet()) {
            Pending request = entry.getValue();
            if (user.username.equals(request.user) && request.code.equals(r.query.get("mobileCode"))) {
                codeRequests.remove(entry.getKey());
                user.phone = "+" + request.phone;
                return json(accountList(request.phone, List.of(user.username)));
            }
        }
        return error(400, "Invalid verification code.");
    }

    /** Texts a code to a phone number (country code and digits) that belongs to one or more accounts. */
    private Response sendForgotCode(Request r) {
        String phone = digits(r.query.get("phoneNumber"));
        Pending request = new Pending();
        for (User user : server.users.values()) {
            if (!phone.isEmpty() && phone.equals(digits(user.phone))) request.users.add(user.username);
        }
        if (request.users.isEmpty()) return error(404, "No account found for this phone number.");
        request.phone = phone;
        request.code = textCode(phone);
        String ownerId = newId();
        codeRequests.put(ownerId, request);
        return json(map("status", "success", "data", map("ownerId", ownerId, "formattedPhoneNumber", formatted(phone))));
    }

    /** The phone number comes back without its country code, so it must end the number the code went to. */
    private Response verifyForgotCode(Request r) {
        Pending request = codeRequests.get(r.query.getOrDefault("ownerId", ""));
        String phone = digits(r.query.get("phoneNumber"));
        if (request == null || request.user != null || phone.isEmpty() || !request.phone.endsWith(phone)
                || !request.code.equals(r.query.get("mobileCode"))) {
            return error(400, "Invalid verification code.");
        }
        codeRequests.remove(r.query.get("ownerId"));
        return json(accountList(request.phone, request.users));
    }

    /** AccountList: each account with a reset URL of the form .../reset-pw/{token}?username=... */
    private Map<String, Object> accountList(String phone, List<String> usernames) {
        List<Object> infos = new ArrayList<>();
        for (String username : usernames) {
            User user = find(username);
            String token = newId();
            resetTokens.put(token, user.username);
            infos.add(map("userName", user.username, "resetUrl", server.url() + "/v1/piapi/reset-pw/" + token + "?username=" + user.username,
                    "lastLoginStatus", user.lastLogin == null ? "Never" : user.lastLogin));
        }
        return map("status", "success", "data", map("resetPwLinksData", map("formattedPhoneNumber", formatted(phone), "accountInfos", infos)));
    }

    /** Forgot username/password by e-mail: answers how many accounts the e-mail would list (404 for none). */
    private Response forgot(Request r) {
        String email = r.query.getOrDefault("emailaddress", "");
        int accounts = 0;
        for (User user : server.users.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(user.email)) accounts++;
        }
        if (accounts == 0) return error(404, "Email address not found.");
        return json(map("status", "success", "data", map("email", email, "accounts", accounts)));
    }

    private Response resetPassword(Request r) {
        Map<String, String> form = r.form();
        String username = resetTokens.get(r.group(1));
        if (username == null || !username.equalsIgnoreCase(r.query.get("username"))) return error(401, "Invalid or expired reset link.");
        String password = form.getOrDefault("newPassword", "");
        if (password.isEmpty() || !password.equals(form.get("confirmpassword"))) return error(400, "Passwords do not match.");
        resetTokens.remove(r.group(1));
        find(username).password = password;
        return json(map("status", "success", "data", "Password updated."));
    }
}

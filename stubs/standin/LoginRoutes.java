/*
 * Registers sign-in and business routes on StandInServer; the three in-memory maps carry state
 * between calls for the run, so code_login needs an earlier send_code for that mobile, and
 * device_login, access_token, /device/login and /sdk/login accept only tokens that a user() answer
 * has already issued.
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the login server and the business server (not part of this project), as routes of
 * StandInServer. Sign-in is plain: codes are texted nowhere but kept for the run ({@link #codeFor}),
 * ids and tokens are hashes of the input, and the sid/sig headers are recorded, not checked.
 */
public class LoginRoutes {
    private static final Map<String, String> sCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> sAccessTokenBySso = new ConcurrentHashMap<>();
    private static final Set<String> sAccessTokens = ConcurrentHashMap.newKeySet();

    /** The last code sent to mobile (the SMS). */
    public static String codeFor(String mobile) {
        return sCodes.get(mobile);
    }

    public static void install(StandInServer server) {
        server.route("/3/cgi/send_code", r -> {
            String code = String.format("%06d", new SecureRandom().nextInt(1000000));
            sCodes.put(form(r.body).get("mobile"), code);
            return json("{\"ret\":1}");
        });
        server.route("/3/cgi/code_login", r -> {
            Map<String, String> form = form(r.body);
            String code = sCodes.get(form.get("mobile"));
            return code != null && code.equals(form.get("code")) ? user("phone:" + form.get("mobile")) : json("{\"ret\":10000}");
        });
        // Any plat and token are taken unchecked, and the same pair always gives the same user,
        // because every field is a SHA-1 hash of it.
        server.route("/6/cgi/third_login", r -> {
            Map<String, String> form = form(r.body);
            return user("third:" + form.get("plat") + ":" + form.get("token"));
        });
        server.route("/6/cgi/third_bind", r -> {
            Map<String, String> form = form(r.body);
            return sAccessTokenBySso.containsKey(form.get("sso_token"))
                    ? user("third:" + form.get("plat") + ":" + form.get("token")) : json("{\"ret\":0}");
        });
        server.route("/6/cgi/device_register", r -> user("device:" + form(r.body).get("device_id")));
        server.route("/6/cgi/device_login", r -> {
            Map<String, String> form = form(r.body);
            return sAccessTokens.contains(form.get("token")) ? user("device:" + form.get("device_id")) : json("{\"ret\":0}");
        });
        server.route("/6/cgi/access_token", r -> {
            String access = sAccessTokenBySso.get(form(r.body).get("token"));
            return access == null ? json("{\"ret\":1}") : json("{\"ret\":1,\"data\":{\"access_token\":\"" + access + "\"}}");
        });
        server.route("/6/cgi/logout", r -> {
            sAccessTokenBySso.remove(form(r.query).get("sso_token"));
            return json("{\"ret\":1}");
        });
        server.route("/device/login", r -> {
            String token = form(r.body).get("token");
            return sAccessTokens.contains(token) ? json("{\"token\":\"" + hash("business:" + token) + "\"}")
                    : StandInServer.Response.text(401, "unauthorized");
        });
        server.route("/sdk/login", r -> {
            String token;
            try {
                token = new JSONObject(r.body).optString("token");
            } catch (JSONException e) {
                token = "";
            }
            return sAccessTokens.contains(token) ? json("{\"code\":0,\"msg\":\"ok\"}")
                    : json("{\"code\":1001,\"msg\":\"user not exist\"}");
        });
    }

    /** A signed-in user, all fields derived from who. */
    private static StandInServer.Response user(String who) {
        String sso = hash("sso:" + who);
        String access = hash("access:" + who);
        sAccessTokenBySso.put(sso, access);
        sAccessTokens.add(access);
        String openId = hash("open:" + who).substring(0, 16);
        return json("{\"ret\":1,\"data\":{\"sid\":\"" + hash("sid:" + who).substring(0, 16) + "\",\"sso_token\":\"" + sso
                + "\",\"extra\":{\"user_info\":{\"access_token\":\"" + access + "\",\"open_id\":\"" + openId
                + "\",\"nickname\":\"user-" + openId.substring(0, 6) + "\",\"avatar\":\"http://avatar.example/" + openId
                + ".png\",\"gender\":\"1\",\"location\":\"Beijing\"}}}}");
    }

    private static StandInServer.Response json(String text) {
        return new StandInServer.Response(200, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    private static String hash(String text) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

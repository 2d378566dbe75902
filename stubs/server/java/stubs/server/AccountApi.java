// Stand-in for the app's account service (TideSession's host) and its profile-photo host: members
// live in the data account_members (by e-mail, password salted and hashed), session tokens in
// account_sessions (token -> e-mail), uploaded photos under account_photo<path>. A reset code is
// kept in the member's reset_token, where the e-mail would have carried it.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.UUID;

public class AccountApi {

    private static final String PHOTOS = "/member_photos/";

    private final ApiServer server;
    private final SecureRandom random = new SecureRandom();

    public AccountApi(final ApiServer server) {
        this.server = server;
        if (!(server.get("account_members") instanceof JSONObject)) server.put("account_members", new JSONObject());
        if (!(server.get("account_sessions") instanceof JSONObject)) server.put("account_sessions", new JSONObject());

        server.route("/signup.json", request -> {
            synchronized (this) {
                String email = request.param("user[email]");
                String password = request.param("user[password]");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("이메일 형식이 맞지 않습니다.");
                if (members().has(email)) return fail("이미 가입된 이메일입니다.");
                if (password == null || password.length() < 6) return fail("비밀번호는 6자 이상이어야 합니다.");
                if (!password.equals(request.param("user[password_confirmation]"))) return fail("비밀번호 확인이 맞지 않습니다.");
                JSONObject member = new JSONObject();
                member.put("email", email);
                member.put("password", hash(password, Long.toHexString(random.nextLong())));
                member.put("name", request.param("user[membership][name]"));
                member.put("nickname", request.param("user[membership][nickname]"));
                member.put("status_note", "");
                member.put("profile_image", "");
                member.put("favorites", new JSONArray());
                members().put(email, member);
                JSONObject answer = profile(member).put("success", true).put("session_token", newSession(email));
                answer.remove("favorites");
                return ApiServer.Response.json(answer.put("message", "회원가입이 완료되었습니다."));
            }
        });

        server.route("/sessions.json", request -> {
            synchronized (this) {
                JSONObject member = members().optJSONObject(String.valueOf(request.param("session[email]")));
                if (member == null || !matches(member, request.param("session[password]"))) {
                    return fail("이메일 또는 비밀번호가 맞지 않습니다.");
                }
                return ApiServer.Response.json(new JSONObject().put("success", true)
                        .put("session_token", newSession(member.getString("email"))));
            }
        });

        server.route("/signcheck.json", request -> {
            synchronized (this) {
                return ApiServer.Response.json(new JSONObject().put("success", member(request) != null));
            }
        });

        server.route("/profile.json", request -> {
            synchronized (this) {
                JSONObject member = member(request);
                if (member == null) return fail("로그인이 필요합니다.");
                return ApiServer.Response.json(profile(member).put("success", true));
            }
        });

        server.route("/update_favorites.json", request -> {
            synchronized (this) {
                JSONObject member = member(request);
                if (member == null) return fail("로그인이 필요합니다.");
                member.put("favorites", new JSONArray(request.param("favorites")));
                return ApiServer.Response.json(new JSONObject().put("success", true));
            }
        });

        server.route("/signout.json", request -> {
            synchronized (this) {
                boolean known = member(request) != null;
                sessions().remove(String.valueOf(request.param("session_token")));
                return ApiServer.Response.json(new JSONObject().put("success", known));
            }
        });

        server.route("/create_reset_token.json", request -> {
            synchronized (this) {
                JSONObject member = members().optJSONObject(String.valueOf(request.param("email")));
                if (member == null) return fail("가입되지 않은 이메일입니다.");
                member.put("reset_token", String.format("%06d", random.nextInt(1000000)));
                return ApiServer.Response.json(new JSONObject().put("success", true)
                        .put("message", "인증번호를 이메일로 보냈습니다."));
            }
        });

        server.route("/restore_password.json", request -> {
            synchronized (this) {
                String code = request.param("user[code]");
                String password = request.param("user[password]");
                for (Iterator<String> it = members().keys(); it.hasNext(); ) {
                    JSONObject member = members().getJSONObject(it.next());
                    if (code == null || !code.equals(member.optString("reset_token", null))) continue;
                    if (password == null || password.length() < 6 || !password.equals(request.param("user[password_confirmation]"))) {
                        return fail("새 비밀번호를 확인해 주세요.");
                    }
                    member.put("password", hash(password, Long.toHexString(random.nextLong())));
                    member.remove("reset_token");
                    endSessions(member.getString("email"));
                    return ApiServer.Response.json(new JSONObject().put("success", true)
                            .put("message", "비밀번호가 변경되었습니다."));
                }
                return fail("인증번호가 맞지 않습니다.");
            }
        });

        server.route("/password_update", request -> {
            synchronized (this) {
                JSONObject member = member(request);
                if (member == null) return fail("로그인이 필요합니다.");
                if (!matches(member, request.param("user[password_current]"))) {
                    return ApiServer.Response.json(new JSONObject().put("success", false).put("password_result", "ERR"));
                }
                String password = request.param("user[password]");
                if (password == null || password.length() < 6 || !password.equals(request.param("user[password_confirmation]"))) {
                    return fail("새 비밀번호를 확인해 주세요.");
                }
                member.put("password", hash(password, Long.toHexString(random.nextLong())));
                endSessions(member.getString("email"));
                return ApiServer.Response.json(new JSONObject().put("success", true).put("password_result", "OK")
                        .put("session_token", newSession(member.getString("email"))));
            }
        });

        server.route("/profile_update", request -> {
            synchronized (this) {
                JSONObject member = member(request);
                if (member == null) return fail("로그인이 필요합니다.");
                member.put("nickname", request.param("nickname"));
                member.put("status_note", request.param("status_note"));
                String photo = request.form.get("profile_image");
                if (photo != null && !photo.isEmpty()) {
                    String path = PHOTOS + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                    server.put("account_photo" + path, photo);
                    member.put("profile_image", path);
                }
                return ApiServer.Response.json(new JSONObject().put("success", true)
                        .put("session_token", request.param("session_token"))
                        .put("profile_image", member.getString("profile_image")));
            }
        });

        server.route("/service_out.json", request -> {
            synchronized (this) {
                JSONObject member = member(request);
                if (member == null) return fail("로그인이 필요합니다.");
                if (!matches(member, request.param("membership[password]"))) return fail("비밀번호가 맞지 않습니다.");
                endSessions(member.getString("email"));
                members().remove(member.getString("email"));
                return ApiServer.Response.json(new JSONObject().put("success", true)
                        .put("message", "탈퇴 처리되었습니다."));
            }
        });

        server.route(PHOTOS, request -> {
            Object photo = server.get("account_photo" + request.path);
            if (!(photo instanceof String)) return ApiServer.Response.notFound();
            return new ApiServer.Response(200, "image/jpeg", ((String) photo).getBytes(StandardCharsets.ISO_8859_1));
        });
    }

    private JSONObject members() {
        return server.object("account_members");
    }

    private JSONObject sessions() {
        return server.object("account_sessions");
    }

    /** The member whose session token the request carries, or null. */
    private JSONObject member(ApiServer.Request request) {
        String email = sessions().optString(String.valueOf(request.param("session_token")), null);
        return email == null ? null : members().optJSONObject(email);
    }

    private String newSession(String email) throws Exception {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        String token = hex(bytes);
        sessions().put(token, email);
        return token;
    }

    private void endSessions(String email) {
        for (Iterator<String> it = sessions().keys(); it.hasNext(); ) {
            if (email.equals(sessions().optString(it.next()))) it.remove();
        }
    }

    private static JSONObject profile(JSONObject member) throws Exception {
        return new JSONObject().put("email", member.getString("email"))
                .put("name", member.optString("name")).put("nickname", member.optString("nickname"))
                .put("status_note", member.optString("status_note")).put("profile_image", member.optString("profile_image"))
                .put("favorites", member.optJSONArray("favorites") == null ? new JSONArray() : member.getJSONArray("favorites"));
    }

    private static ApiServer.Response fail(String message) throws Exception {
        return ApiServer.Response.json(new JSONObject().put("success", false).put("message", message));
    }

    private static boolean matches(JSONObject member, String password) throws Exception {
        String stored = member.getString("password");
        return password != null && stored.equals(hash(password, stored.substring(0, stored.indexOf(':'))));
    }

    /** "salt:sha256(salt + password)" in hex. */
    static String hash(String password, String salt) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return salt + ":" + hex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}

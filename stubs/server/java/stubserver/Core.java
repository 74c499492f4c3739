package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** Routing of /Mobile/Index/<action>, the reply helpers and the DES+Base64 body encoding. */
final class Core {
    interface Action { Map<String, Object> run(Req r) throws Exception; }

    static class Reply extends RuntimeException {
        final int code;
        Reply(int code, String msg) { super(msg); this.code = code; }
    }

    private static final Map<String, Action> ACTIONS = new HashMap<>();
    private static final String KEY = "DECRYPT_KEY_PLACEHOLDER";

    static void register(String action, Action a) { ACTIONS.put(action, a); }

    static Map<String, Object> ok(Object data) { return obj("code", 1000, "msg", "ok", "data", data); }

    static Map<String, Object> fail(int code, String msg) { return obj("code", code, "msg", msg); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String encrypt(String json) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            if (path.equals("/stub/code")) {
                String code;
                synchronized (Store.class) { code = Store.CODES.get(p.get("to")); }
                send(ex, code == null ? 404 : 200, code == null ? "" : code);
                return;
            }
            Action a = path.startsWith("/Mobile/Index/") ? ACTIONS.get(path.substring(14)) : null;
            if (a == null) { send(ex, 404, "no such action"); return; }
            Req r = new Req(path.substring(14), p);
            Map<String, Object> res;
            synchronized (Store.class) {
                try { res = a.run(r); } catch (Reply e) { res = fail(e.code, e.getMessage()); }
            }
            System.out.println(r.action + " -> " + res.get("code"));
            send(ex, 200, encrypt(Json.write(res)));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, String.valueOf(e)); } catch (Exception ignored) { }
        }
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws Exception {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }
}

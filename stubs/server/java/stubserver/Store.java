package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** All server state, in memory; callers hold the Store.class lock (Core does for every action). */
final class Store {
    static final class User {
        int uid, openId, gold, identity; // identity: 1 student, 2 teacher
        String mobile, email, password, payPassword, nickname, sex, userface, signature, studNum, idPhoto;
        double cash;
        String token, tokenSecret;
        Set<String> oldTokens = new HashSet<>();
    }

    /** A class (班级): member uid -> role owner / admin (班主任) / header (班委) / member, in join order. */
    static final class Clazz {
        int id;
        String name;
        final Map<Integer, String> roles = new LinkedHashMap<>();
    }

    static final List<User> USERS = new ArrayList<>();
    static final List<Clazz> CLASSES = new ArrayList<>();
    /** Last verification code sent to a phone number or e-mail address, and when (ms). */
    static final Map<String, String> CODES = new HashMap<>();
    static final Map<String, Long> CODE_TIMES = new HashMap<>();
    static final SecureRandom RANDOM = new SecureRandom();

    static {
        String[] names = {"小明", "王老师", "小红", "小刚", "小丽", "小强"};
        for (int i = 0; i < names.length; i++) {
            User u = new User();
            u.uid = 1001 + i;
            u.openId = 5001 + i;
            u.identity = u.uid == 1002 ? 2 : 1;
            u.mobile = "1380000000" + (i + 1);
            u.email = "u" + u.uid + "@school.example";
            u.password = u.payPassword = "123456";
            u.nickname = names[i];
            u.sex = i % 2 == 0 ? "male" : "female";
            u.userface = u.signature = u.idPhoto = "";
            u.studNum = u.identity == 1 ? "2016" + u.uid : "";
            u.cash = u.uid <= 1002 ? 500.00 : 0;
            u.gold = u.uid <= 1002 ? 100 : 0;
            USERS.add(u);
        }
        Clazz c = new Clazz();
        c.id = 1;
        c.name = "软件工程1班";
        c.roles.put(1002, "owner");
        c.roles.put(1003, "admin");
        c.roles.put(1004, "header");
        c.roles.put(1001, "member");
        c.roles.put(1005, "member");
        c.roles.put(1006, "member");
        CLASSES.add(c);
    }

    static User byUid(int uid) {
        for (User u : USERS) if (u.uid == uid) return u;
        return null;
    }

    /** The account by its phone number or e-mail address. */
    static User byAccount(String account) {
        for (User u : USERS) if (account != null && !account.isEmpty() && (account.equals(u.mobile) || account.equalsIgnoreCase(u.email))) return u;
        return null;
    }

    static Clazz clazz(String id) {
        for (Clazz c : CLASSES) if (String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    /** Gives the user a new token pair; the previous token then answers 2004. */
    static void login(User u) {
        if (u.token != null) u.oldTokens.add(u.token);
        u.token = hex(16);
        u.tokenSecret = hex(16);
    }

    static User user(Req r) {
        String t = r.get("oauth_token");
        if (t != null) for (User u : USERS) {
            if (t.equals(u.token)) return u;
            if (u.oldTokens.contains(t)) throw new Core.Reply(2004, "您的账号已在其他设备登录，请重新登录");
        }
        throw new Core.Reply(2001, "登录已失效，请重新登录");
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }
}

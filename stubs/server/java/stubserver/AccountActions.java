package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

/** Login, IM signature, verification codes and registration. */
final class AccountActions {
    static final String PHONE = "1\\d{10}", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    static void register() {
        Core.register("loginAction", AccountActions::login);
        Core.register("getTencentUserSignAction", AccountActions::imSign);
        Core.register("getMobileCodeAction", r -> sendCode(r.get("mobile"), PHONE, "手机号码格式不正确", "该号码已绑定"));
        Core.register("getEmailCodeAction", r -> sendCode(r.get("email"), EMAIL, "邮箱格式不正确", "该邮箱已绑定"));
        Core.register("regAction", AccountActions::reg);
    }

    /** identity 1 student, 2 teacher: an account of the other kind counts as no such account. */
    static Map<String, Object> login(Req r) {
        Store.User u = Store.byAccount(r.get("account"));
        if (u == null || !String.valueOf(u.identity).equals(r.get("identity"))) return Core.fail(1005, "该账号不存在");
        if (!u.password.equals(r.get("password"))) return Core.fail(1003, "密码错误");
        Store.login(u);
        return Core.ok(Core.obj("uid", u.uid, "openId", u.openId, "oauth_token", u.token, "oauth_token_secret", u.tokenSecret,
                "nickname", u.nickname, "mobile", u.mobile, "email", u.email, "sex", u.sex, "cash", String.format("%.2f", u.cash),
                "gold", u.gold, "userface", u.userface, "signature", u.signature, "studNum", u.studNum, "idPhoto", u.idPhoto));
    }

    static Map<String, Object> imSign(Req r) throws Exception {
        Store.User u = Store.user(r);
        // The userSig is only a Base64 SHA-256 digest of uid and token, not a signature issued
        // with the IM service's key. The stub TIMManager.login accepts it because it checks only
        // that the signature is non-empty, while the real IM service verifies the signature
        // itself.
        byte[] sig = MessageDigest.getInstance("SHA-256").digest((u.uid + ":" + u.token).getBytes(StandardCharsets.UTF_8));
        return Core.ok(Core.obj("accountType", 8001, "sdkAppID", 1400000001, "identifier", String.valueOf(u.uid),
                "userSig", Base64.getEncoder().encodeToString(sig)));
    }

    /** 1001 bad target, 1003 already bound to an account, 1002 asked within a minute; the code goes to /stub/code. */
    static Map<String, Object> sendCode(String to, String pattern, String badMsg, String boundMsg) {
        if (to == null || !to.matches(pattern)) return Core.fail(1001, badMsg);
        if (Store.byAccount(to) != null) return Core.fail(1003, boundMsg);
        Long last = Store.CODE_TIMES.get(to);
        long now = System.currentTimeMillis();
        if (last != null && now - last < 60000) return Core.fail(1002, "请一分钟后重新获取");
        String code = String.format("%06d", Store.RANDOM.nextInt(1000000));
        Store.CODES.put(to, code);
        Store.CODE_TIMES.put(to, now);
        return Core.ok(Core.obj("to", to, "expire", 600));
    }

    /** type 2: account is a phone number, 1: an e-mail address. */
    static Map<String, Object> reg(Req r) {
        String account = r.get("account"), nickname = r.get("nickname"), password = r.get("password");
        boolean phone = "2".equals(r.get("type"));
        if (account == null || !account.matches(phone ? PHONE : EMAIL))
            return Core.fail(1001, phone ? "手机号码格式不正确" : "邮箱格式不正确");
        if (Store.byAccount(account) != null) return Core.fail(1003, "该账号已注册");
        String code = Store.CODES.get(account);
        if (code == null || !code.equals(r.get("code"))) return Core.fail(1004, "验证码错误");
        if (nickname == null || nickname.isEmpty() || password == null || password.length() < 6)
            return Core.fail(1006, "昵称不能为空，密码至少6位");
        Store.CODES.remove(account);
        Store.User u = new Store.User();
        for (Store.User o : Store.USERS) u.uid = Math.max(u.uid, o.uid + 1);
        u.openId = u.uid + 4000;
        u.identity = 1;
        u.mobile = phone ? account : "";
        u.email = phone ? "" : account;
        u.nickname = nickname;
        u.password = password;
        u.payPassword = "";
        u.sex = "male";
        u.userface = u.signature = u.studNum = u.idPhoto = "";
        Store.USERS.add(u);
        Store.login(u);
        return Core.ok(Core.obj("uid", u.uid, "openId", u.openId, "nickname", u.nickname,
                "oauth_token", u.token, "oauth_token_secret", u.tokenSecret));
    }
}

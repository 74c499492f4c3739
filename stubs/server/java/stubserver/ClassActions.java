package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Class members: the list by role, appointing and revoking head teachers (admin) and committee members (header), removal. */
final class ClassActions {
    private static final List<String> RANKS = List.of("member", "header", "admin", "owner");

    static void register() {
        Core.register("getClassMemberListAction", ClassActions::list);
        Core.register("setPositionAction", r -> position(r, true));
        Core.register("revokePositionAction", r -> position(r, false));
        Core.register("removeClassMemberAction", ClassActions::remove);
    }

    static Map<String, Object> list(Req r) {
        Store.user(r);
        Store.Clazz c = clazz(r);
        List<Object> data = new ArrayList<>();
        for (int i = RANKS.size() - 1; i >= 0; i--)
            for (Map.Entry<Integer, String> e : c.roles.entrySet()) {
                if (!e.getValue().equals(RANKS.get(i))) continue;
                Store.User m = Store.byUid(e.getKey());
                data.add(Core.obj("userId", String.valueOf(m.uid), "userName", m.nickname, "userFace", m.userface, "role", e.getValue()));
            }
        return Core.ok(data);
    }

    /** position 1: head teacher (admin), set by owner/admin; 2: committee (header), set by owner/admin/header. */
    static Map<String, Object> position(Req r, boolean set) {
        Store.User me = Store.user(r);
        Store.Clazz c = clazz(r);
        String pos = "1".equals(r.get("position")) ? "admin" : "2".equals(r.get("position")) ? "header" : null;
        if (pos == null) return Core.fail(1001, "职位参数错误");
        if (rank(c, me.uid) < (pos.equals("admin") ? 2 : 1)) return Core.fail(1002, "没有权限");
        int id = member(c, r.get("memberId"));
        String role = c.roles.get(id);
        if (set ? RANKS.indexOf(role) >= RANKS.indexOf(pos) : !role.equals(pos))
            return Core.fail(1003, set ? "该成员已有此职位或更高职位" : "该成员没有此职位");
        c.roles.put(id, set ? pos : "member");
        return Core.ok(Core.obj("userId", String.valueOf(id), "role", c.roles.get(id)));
    }

    /** Anyone ranked above the member may remove them; the owner stays. */
    static Map<String, Object> remove(Req r) {
        Store.User me = Store.user(r);
        Store.Clazz c = clazz(r);
        int id = member(c, r.get("userId"));
        if (rank(c, me.uid) <= rank(c, id)) return Core.fail(1002, "没有权限");
        c.roles.remove(id);
        return Core.ok(Core.obj("userId", String.valueOf(id), "count", c.roles.size()));
    }

    private static Store.Clazz clazz(Req r) {
        Store.Clazz c = Store.clazz(r.get("classId"));
        if (c == null) throw new Core.Reply(1001, "班级不存在");
        return c;
    }

    private static int rank(Store.Clazz c, int uid) {
        return RANKS.indexOf(c.roles.get(uid)); // -1 for someone outside the class
    }

    private static int member(Store.Clazz c, String userId) {
        for (int id : c.roles.keySet()) if (String.valueOf(id).equals(userId)) return id;
        throw new Core.Reply(1003, "该用户不是班级成员");
    }
}

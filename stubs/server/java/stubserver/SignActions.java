package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Roll calls: the teacher opens one for a course class, students sign in by its number (QR, voice, offline). */
final class SignActions {
    static final class CourseClass {
        String id, courseId, publicCourse, name;
        int teacher;
        List<Integer> students;
    }

    /** A roll call; times in seconds, range in metres (0: anywhere); signed: uid -> sign time, in signing order. */
    static final class RollCall {
        String number, classId;
        double lat, lng;
        int range;
        long start, end;
        final Map<Integer, Long> signed = new LinkedHashMap<>();
    }

    static final List<CourseClass> CLASSES = new ArrayList<>();
    static final List<RollCall> CALLS = new ArrayList<>();

    static {
        CourseClass c = new CourseClass();
        c.id = "31";
        c.courseId = "101";
        c.publicCourse = "0";
        c.name = "Android 开发入门 1班";
        c.teacher = 1002;
        c.students = List.of(1001, 1003, 1004, 1005, 1006);
        CLASSES.add(c);
    }

    static void register() {
        Core.register("createSignInAction", SignActions::create);
        Core.register("getSignInMemberListAction", r -> Core.ok(members(own(r))));
        Core.register("getSignInTimeAction", r -> {
            RollCall c = own(r);
            return Core.ok(Core.obj("timeRemaining", String.valueOf(Math.max(0, c.end - now())), "signRange", String.valueOf(c.range)));
        });
        Core.register("closeSignInAction", r -> {
            RollCall c = own(r);
            c.end = Math.min(c.end, now());
            return Core.ok(members(c));
        });
        Core.register("modifySignInRangeAction", r -> {
            RollCall c = open(own(r));
            c.range = (int) num(r.get("signRange"));
            return Core.ok(Core.obj("number", c.number, "signRange", String.valueOf(c.range)));
        });
        Core.register("modifySignInPositionAction", r -> {
            RollCall c = open(own(r));
            c.lat = num(r.get("latitude"));
            c.lng = num(r.get("longitude"));
            return Core.ok(Core.obj("number", c.number, "latitude", String.valueOf(c.lat), "longitude", String.valueOf(c.lng)));
        });
        Core.register("courseSignInAction", r -> {
            Store.User u = Store.user(r);
            return sign(open(call(r.get("number"))), u, now(), true, num(r.get("latitude")), num(r.get("longitude")));
        });
        Core.register("offlineSignInAction", SignActions::offline);
    }

    /** The class teacher opens a roll call (signRange metres, time seconds); an open one of the class closes. */
    static Map<String, Object> create(Req r) {
        Store.User u = Store.user(r);
        CourseClass cls = clazz(r.get("classId"));
        if (cls.teacher != u.uid) return Core.fail(1002, "只有任课老师可以点名");
        long number = System.currentTimeMillis();
        while (find(String.valueOf(number)) != null) number++;
        for (RollCall o : CALLS) if (o.classId.equals(cls.id)) o.end = Math.min(o.end, now());
        RollCall c = add(String.valueOf(number), cls.id, now(), (long) num(r.get("time")), num(r.get("latitude")), num(r.get("longitude")));
        c.range = (int) num(r.get("signRange"));
        return Core.ok(Core.obj("signInNumber", c.number));
    }

    /**
     * One cached sign-in per call, data its JSON. teacher: a voice roll call made without network (signNumber, startTime,
     * rangeTime); voice: a student's sign-in by signNumber at signTime; normal: a student's QR sign-in at signTime, with
     * position, matched to the class's roll call running then.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> offline(Req r) {
        Store.User u = Store.user(r);
        Map<String, Object> d = (Map<String, Object>) Json.parse(r.get("data"));
        String type = r.get("type"), classId = Json.num(d.get("classId"));
        if ("teacher".equals(type)) {
            CourseClass cls = clazz(classId);
            if (cls.teacher != u.uid) return Core.fail(1002, "只有任课老师可以点名");
            RollCall c = find(Json.num(d.get("signNumber")));
            if (c == null) {
                long start = (long) num(Json.num(d.get("startTime")));
                c = add(Json.num(d.get("signNumber")), cls.id, start, (long) num(Json.num(d.get("rangeTime"))),
                        num(Json.num(d.get("latitude"))), num(Json.num(d.get("longitude"))));
            } else if (!c.classId.equals(cls.id)) return Core.fail(1010, "点名号已被使用");
            return Core.ok(Core.obj("signInNumber", c.number));
        }
        long time = (long) num(Json.num(d.get("signTime")));
        if ("voice".equals(type)) {
            RollCall c = call(Json.num(d.get("signNumber")));
            if (time < c.start || time > c.end) return Core.fail(1012, "签到时间不在点名时间内");
            return sign(c, u, time, false, 0, 0);
        }
        if ("normal".equals(type)) {
            RollCall c = null;
            for (RollCall o : CALLS) if (o.classId.equals(classId) && o.start <= time && time <= o.end) c = o;
            if (c == null) return Core.fail(1010, "该时间没有进行中的点名");
            return sign(c, u, time, true, num(Json.num(d.get("latitude"))), num(Json.num(d.get("longitude"))));
        }
        return Core.fail(1001, "签到类型错误");
    }

    /** A student of the class signs once; by QR (near) within range of the roll call's position unless its range is 0. */
    private static Map<String, Object> sign(RollCall c, Store.User u, long time, boolean near, double lat, double lng) {
        if (!clazz(c.classId).students.contains(u.uid)) return Core.fail(1013, "您不是该班级的学生");
        if (c.signed.containsKey(u.uid)) return Core.fail(1011, "您已签到，无需重复签到");
        if (near && c.range > 0 && !(distance(c.lat, c.lng, lat, lng) <= c.range)) return Core.fail(1014, "您不在签到范围内");
        c.signed.put(u.uid, time);
        return Core.ok(Core.obj("number", c.number, "signTime", String.valueOf(time)));
    }

    private static Map<String, Object> members(RollCall c) {
        List<Object> in = new ArrayList<>(), out = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : c.signed.entrySet()) {
            Store.User s = Store.byUid(e.getKey());
            in.add(Core.obj("userId", String.valueOf(s.uid), "userName", s.nickname, "userFace", s.userface, "signTime", String.valueOf(e.getValue())));
        }
        for (int uid : clazz(c.classId).students)
            if (!c.signed.containsKey(uid)) {
                Store.User s = Store.byUid(uid);
                out.add(Core.obj("userId", String.valueOf(s.uid), "userName", s.nickname, "userFace", s.userface));
            }
        return Core.obj("number", c.number, "timeRemaining", String.valueOf(Math.max(0, c.end - now())),
                "signInNum", in.size(), "unSignInNum", out.size(), "signInList", in, "unSignInList", out);
    }

    private static RollCall add(String number, String classId, long start, long seconds, double lat, double lng) {
        RollCall c = new RollCall();
        c.number = number;
        c.classId = classId;
        c.start = start;
        c.end = start + seconds;
        c.lat = lat;
        c.lng = lng;
        CALLS.add(c);
        return c;
    }

    /** The caller's own roll call by the number param. */
    private static RollCall own(Req r) {
        Store.User u = Store.user(r);
        RollCall c = call(r.get("number"));
        if (clazz(c.classId).teacher != u.uid) throw new Core.Reply(1002, "没有权限");
        return c;
    }

    private static RollCall open(RollCall c) {
        if (now() >= c.end) throw new Core.Reply(1012, "点名已结束"); // closed at second T: nothing from T on
        return c;
    }

    private static RollCall call(String number) {
        RollCall c = find(number);
        if (c == null) throw new Core.Reply(1010, "点名不存在");
        return c;
    }

    private static RollCall find(String number) {
        for (RollCall c : CALLS) if (c.number.equals(number)) return c;
        return null;
    }

    private static CourseClass clazz(String id) {
        for (CourseClass c : CLASSES) if (c.id.equals(id)) return c;
        throw new Core.Reply(1001, "班级不存在");
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.toRadians(lat2 - lat1) / 2, q = Math.toRadians(lng2 - lng1) / 2;
        double a = Math.sin(p) * Math.sin(p) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(q) * Math.sin(q);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    /** A number param; NaN when absent or not a number (e.g. "null"). */
    private static double num(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; }
    }

}

package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test answers. data = {"<questionType>":[{"questionId":..,"answer":[..]},..],..}; answers are kept per resultId and
 * questionId; testSuspendAction saves some, finishTestAction saves the rest and closes the test.
 */
final class TestActions {
    static final class Result {
        int uid;
        boolean finished;
        final Map<String, Object> answers = new LinkedHashMap<>(); // questionId -> answer list
    }

    static final Map<String, Result> RESULTS = new HashMap<>();

    static void register() {
        Core.register("testSuspendAction", r -> save(r, false));
        Core.register("finishTestAction", r -> save(r, true));
    }

    static Map<String, Object> save(Req r, boolean finish) {
        Store.User u = Store.user(r);
        String id = r.get("resultId");
        Object data;
        try {
            data = Json.parse(r.get("data"));
        } catch (RuntimeException e) {
            data = null;
        }
        if (id == null || id.isEmpty() || !(data instanceof Map)) return Core.fail(1001, "参数错误");
        Result res = RESULTS.get(id);
        if (res == null) {
            res = new Result();
            res.uid = u.uid;
            RESULTS.put(id, res);
        }
        if (res.uid != u.uid) return Core.fail(1003, "无权提交该测试");
        if (res.finished) return Core.fail(1002, "测试已提交");
        int n = 0;
        for (Object group : ((Map<?, ?>) data).values())
            for (Object q : (List<?>) group) {
                Map<?, ?> m = (Map<?, ?>) q;
                res.answers.put(Json.num(m.get("questionId")), m.get("answer"));
                n++;
            }
        res.finished = finish;
        return Core.ok(Core.obj("resultId", id, "saved", n, "answered", res.answers.size(), "finished", finish,
                "answers", res.answers));
    }
}

package stubserver;

import java.util.Map;

/** One API call: the action name and its query and form fields. */
final class Req {
    final String action;
    private final Map<String, String> params;

    Req(String action, Map<String, String> params) { this.action = action; this.params = params; }

    String get(String name) { return params.get(name); }
}

// Stand-in for the outside Google-Analytics-style service, which is not rebuilt here. It keeps
// what the app sends it in memory and sends nothing anywhere.
package analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds an event hit: its category, action and label.
 */
public class EventBuilder {

    private final Map<String, String> params = new HashMap<String, String>();

    public EventBuilder setCategory(String category) {
        params.put("category", category);
        return this;
    }

    public EventBuilder setAction(String action) {
        params.put("action", action);
        return this;
    }

    public EventBuilder setLabel(String label) {
        params.put("label", label);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}

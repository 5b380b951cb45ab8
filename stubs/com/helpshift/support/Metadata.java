// Stand-in for the custom data and tags attached to a Helpshift support conversation.
package com.helpshift.support;

import java.util.Map;

public class Metadata {

    private final Map<String, Object> data;
    private final String[] tags;

    public Metadata(Map<String, Object> data, String[] tags) {
        this.data = data;
        this.tags = tags;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String[] getTags() {
        return tags;
    }
}

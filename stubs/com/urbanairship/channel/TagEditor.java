// Stand-in for the Airship (Urban Airship) SDK: edits the channel's tags; apply() makes the edits.
package com.urbanairship.channel;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagEditor {
    private final Set<String> tags;
    private final Set<String> toAdd = new LinkedHashSet<>();
    private final Set<String> toRemove = new LinkedHashSet<>();

    public TagEditor(Set<String> tags) {
        this.tags = tags;
    }

    /**
     * The tag is kept as given here, unlike Airship, which trims tags and drops empty ones.
     */
    public TagEditor addTag(String tag) {
        toRemove.remove(tag);
        toAdd.add(tag);
        return this;
    }

    public TagEditor removeTag(String tag) {
        toAdd.remove(tag);
        toRemove.add(tag);
        return this;
    }

    public void apply() {
        synchronized (tags) {
            tags.removeAll(toRemove);
            tags.addAll(toAdd);
        }
    }
}

package com.alravik.android.news.impl;

import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.FrontConfig;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The front layouts of the app config's frontModulesConfigurations, per column count and then
 * per nav module name: {"oneColumn": {"news": {...}}, "twoColumn": {...}, "threeColumn": {...}}.
 */
public class FrontModulesConfigsImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("oneColumn")
    private Map<String, FrontConfig> oneColumn = new LinkedHashMap<>();
    @JsonProperty("twoColumn")
    private Map<String, FrontConfig> twoColumn = new LinkedHashMap<>();
    @JsonProperty("threeColumn")
    private Map<String, FrontConfig> threeColumn = new LinkedHashMap<>();

    /**
     * Jackson fills every field, each FrontConfig its sections too; nothing is left to derive.
     */
    public void transform() throws InvalidEntityException {
    }

    /**
     * An empty map for a column count without layouts.
     */
    public Map<String, FrontConfig> getFrontConfigsByColumnCount(int columnCount) {
        Map<String, FrontConfig> configs;
        switch (columnCount) {
            case 1:
                configs = oneColumn;
                break;
            case 2:
                configs = twoColumn;
                break;
            case 3:
                configs = threeColumn;
                break;
            default:
                configs = null;
        }
        return configs != null ? configs : Collections.<String, FrontConfig>emptyMap();
    }
}

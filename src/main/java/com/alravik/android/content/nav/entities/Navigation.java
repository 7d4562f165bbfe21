package com.alravik.android.content.nav.entities;

import com.alravik.android.content.Transformable;
import com.alravik.android.content.nav.impl.NavModuleImpl;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.exceptions.InvalidEntityException;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's navigation as the nav config gives it: {"modules": [module, ...]}, the top-level
 * sections in order, each module with its children (see NavModuleImpl).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Navigation implements Serializable, Transformable {
    private static final long serialVersionUID = 1L;

    private List<NavModuleImpl> modules = new ArrayList<>();

    public void setModules(List<NavModuleImpl> modules) {
        this.modules = modules == null ? new ArrayList<>() : modules;
    }

    /**
     * The top-level sections.
     */
    public List<NavModule> getAllModules() {
        return Collections.unmodifiableList(modules);
    }

    /**
     * The first module with the name, searched section by section, each before its children.
     */
    public NavModule getModuleByName(String name) {
        for (NavModuleImpl module : modules) {
            NavModule found = name != null && name.equals(module.getName()) ? module : module.getModuleByName(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public List<NavModule> getModulesByType(NavModule.NavType type) {
        List<NavModule> found = new ArrayList<>();
        for (NavModuleImpl module : modules) {
            collect(module, type, found);
        }
        return found;
    }

    public NavModule getModuleByType(NavModule.NavType type) {
        List<NavModule> found = getModulesByType(type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(NavModule module, NavModule.NavType type, List<NavModule> found) {
        if (module.getNavigationType() == type) {
            found.add(module);
        }
        for (NavModule child : module.getChildren()) {
            collect(child, type, found);
        }
    }

    /**
     * Drops the modules that can't be shown here and links each module to its parent.
     */
    @Override
    public void transform() throws InvalidEntityException {
        List<NavModuleImpl> kept = new ArrayList<>();
        for (NavModuleImpl module : modules) {
            if (NavigationUtils.isSupported(module)) {
                module.link(null);
                kept.add(module);
            }
        }
        if (kept.isEmpty()) {
            throw new InvalidEntityException("Navigation has no modules");
        }
        modules = kept;
    }
}

package com.alravik.android.content.nav.entities;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * One entry of the app's navigation: a section front, a folder of them, or another screen.
 */
public interface NavModule extends Serializable {
    /**
     * What the module opens; named in the nav config in lower case ("headlines", "folder", ...).
     */
    enum NavType {
        HEADLINES, FOLDER, LOCAL, PROMO, INLINEPROMO, SHORTCUT, USATFEATURE, AR,
        VIDEOINDEX, PHOTOGALLERYINDEX, TAGGALLERYINDEX, VRVIDEOINDEX,
        PHOTOGALLERY, SCORES, COACHESPOLL, WEATHER, CROSSWORDS, SUDOKU;

        /**
         * Null for a name that isn't one of the types.
         */
        @JsonCreator
        public static NavType fromString(String name) {
            for (NavType type : values()) {
                if (type.name().equals(name == null ? null : name.toUpperCase(Locale.US))) {
                    return type;
                }
            }
            return null;
        }
    }

    interface Attributes extends Serializable {
        /**
         * For a SHORTCUT: the name of the module it opens.
         */
        String getShortcutTarget();
    }

    /**
     * The module's name; for a front, the front's name in the content API.
     */
    String getName();

    String getDisplayName();

    NavType getNavigationType();

    String getUrl();

    /**
     * The front the module shows on phones (on tablets too when there's no tablet front).
     */
    String getFeedUrlSuffixPhone();

    String getFeedUrlSuffixTablet();

    /**
     * For a module filled by a search rather than a front: the search's query and content type.
     */
    String getQuery();

    String getContentType();

    String getGalleryId();

    String getAnalyticsTrackingName();

    Attributes getAttributes();

    NavModule getParent();

    List<? extends NavModule> getChildren();

    /**
     * The first of this module's descendants with the name, else null.
     */
    NavModule getModuleByName(String name);

    /**
     * For a folder, its first HEADLINES child, else null.
     */
    NavModule getTopHeadlines();

    /**
     * When the module's front was last loaded (ms), 0 before.
     */
    long getLastUpdatedTime();
}

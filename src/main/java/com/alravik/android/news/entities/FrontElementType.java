package com.alravik.android.news.entities;

import com.alravik.android.content.news.articles.entities.SectionType;

/**
 * Possible StoryList types from the server.
 */

public enum FrontElementType {
    /**
     * TOPICS and TALL share the short name "t". fromShortString returns the first match in
     * declaration order, so "t" resolves to TOPICS, and reordering these constants changes that.
     */
    TOPICS("topics", "t", false),

    /**
     * This is the fallback for both lookups. Its short name is "", so an empty short string
     * resolves here, ahead of NEWSLETTER and PROMO_MODULE.
     */
    UNKNOWN("unknown"),
    AD("ad", "ad", false),
    PARAMOUNT("paramount","pad",false),
    WEATHER("weather", "w", false),
    SCORES("scores", "sc", false),
    ENHANCED_FEEDBACK("enhancedFeedback", "efb", false),
    PERSONALIZE("personalize", "ps", false),
    AD_FREE_INLINE("adFreeInline", "af", false),
    NEWSLETTER("newsletter"),
    DAY_GALLERY("dayGallery", "d", false),
    PROMO_MODULE("promoModule"),

    /**
     * Sections have a null short name, so fromShortString never returns them. They are the only
     * constants with a display name.
     */
    SECTION_LOCAL("localContent", null, false, "USA TODAY NETWORK"),
    SECTION_POPULAR("popularContent", null, false, "Most Popular"),
    SECTION_EDITORS_PICKS("editorsPicks", null, false, "Editors' Picks"),

    STANDARD("standard","s",true),
    CENTERED("centered", "c", true),
    GLOSSY("glossy", "g", true),
    HERO("hero", "h", true),
    TALL("tall", "t", true),
    GLOSSY_SQUARE("glossySquare", "gs", true),

    BIG_STANDARD("bigStandard", "bs", true),
    POPULAR("popular", "p", true),
    OEMBED("oembed", "o", false),
    BRANDED_CONTENT("branded_content", "bc", false),
    SECTION_CAUGHT_UP("caughtUp", "cu", false),
    SECONDARY_MARKET_CONTENT("secondaryMarketContent", "smc", false);



    private final String canonicalName;
    private final boolean contentModule;
    private final String shortName;
    private final String displayName;

    /**
     * Types built here have an empty short name, are not content modules and have no display name.
     */
    private FrontElementType(String canonicalName) {
        this.canonicalName = canonicalName;
        this.shortName = "";
        this.contentModule = false;
        this.displayName = null;
    }

    private FrontElementType(String canonicalName, String shortName, boolean contentModule) {
        this.canonicalName = canonicalName;
        this.shortName = shortName;
        this.contentModule = contentModule;
        this.displayName = null;
    }

    private FrontElementType(String canonicalName, String shortName, boolean contentModule, String displayName) {
        this.canonicalName = canonicalName;
        this.shortName = shortName;
        this.contentModule = contentModule;
        this.displayName = displayName;
    }

    /**
     * Gets the canonical (full) name of the type, i.e., "standard".
     * @return The full module type name. i.e., "standard"
     */
    public String getCanonicalName() {
        return this.canonicalName;
    }

    /**
     * Returns whether or not this type is a "content module".
     * @return Returns {@code true} if the module type supplies a content module,
     * {@code false} otherwise.
     */
    public boolean isContentModule() {
        return this.contentModule;
    }

    /**
     * Getter for the display name to show to user used for sections in the app
     * @return Name to show to user or null
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Utility method to map a FrontElementType (if it's a SECTION) to a SectionType
     * @return The section type that a section type maps to
     */
    public SectionType toSectionType() {
        SectionType retVal = null;

        // Non-section types fall through and return null. The cases must stay in step with
        // isSectionType.
        switch (this){
            case SECTION_LOCAL: retVal = SectionType.LOCAL;break;
            case SECTION_POPULAR: retVal = SectionType.POPULAR;break;
            case SECTION_EDITORS_PICKS: retVal = SectionType.EDITORSPICKS;break;
            case SECTION_CAUGHT_UP: retVal = SectionType.CAUGHTUP;break;
            case SECONDARY_MARKET_CONTENT: retVal = SectionType.SECONDARY_MARKET_CONTENT;break;
        }

        return retVal;
    }

    /**
     * Gets the enumerated type for a string value.
     * @param canonicalName The enumerated value.
     * @return Returns a type of {@link FrontElementType} or UNKNOWN if
     * special type could not be found.
     */
    public static FrontElementType fromString(String canonicalName) {
        // Matching is exact and case-sensitive. A null or unmatched name yields UNKNOWN, because
        // equals(null) is false.
        FrontElementType retValue = UNKNOWN;

        for (FrontElementType current : values()) {
            if (current.canonicalName.equals(canonicalName)) {
                retValue = current;
                break;
            }
        }

        return retValue;
    }

    public static FrontElementType fromShortString(String shortString) {
        FrontElementType retValue = UNKNOWN;

        for (FrontElementType current : values()) {
            String curShortString = current.shortName;
            // The null check is needed for section constants, whose short name is null.
            if (curShortString != null && curShortString.equals(shortString)) {
                retValue = current;
                break;
            }
        }

        return retValue;
    }

    /**
     * Returns whether or not this type is a section.
     * @return Returns {@code true} if the module type is section,
     * {@code false} otherwise.
     */
    public boolean isSectionType() {
        return this == SECTION_LOCAL
                || this == SECTION_POPULAR
                || this == SECTION_EDITORS_PICKS
                || this == SECTION_CAUGHT_UP
                || this == SECONDARY_MARKET_CONTENT;
    }
}

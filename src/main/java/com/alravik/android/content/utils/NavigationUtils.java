package com.alravik.android.content.utils;

import android.content.Context;

import com.alravik.android.content.Transformer;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;

/**
 * What the navigation may offer on this device: AR modules only where AR is supported, promo
 * modules only with a URL the app can show.
 */
public class NavigationUtils {

    public interface NavModuleUrlChecker {
        boolean canDisplayUrl(String url);
    }

    private static NavModuleUrlChecker navModuleUrlChecker;
    private static boolean arSupported;

    public static void setNavModuleUrlChecker(NavModuleUrlChecker checker) {
        navModuleUrlChecker = checker;
    }

    public static void setARSupported(boolean supported) {
        arSupported = supported;
    }

    /**
     * False for a module of unknown type, an AR module without AR support, and a promo whose URL
     * the checker rejects.
     */
    public static boolean isSupported(NavModule module) {
        NavModule.NavType type = module.getNavigationType();
        if (type == null || (type == NavModule.NavType.AR && !arSupported)) {
            return false;
        }
        return type != NavModule.NavType.PROMO || module.getUrl() == null || navModuleUrlChecker == null
                || navModuleUrlChecker.canDisplayUrl(module.getUrl());
    }

    /**
     * The navigation's first headlines module, a folder's children counted in place.
     */
    public static NavModule getFirstNavSectionHeadlines(Context context, int navConfigResource,
                                                        Transformer<Navigation, Navigation> transformer) {
        Navigation navigation = NewsContent.getNavigation(context, navConfigResource, transformer);
        return navigation == null ? null : navigation.getModuleByType(NavModule.NavType.HEADLINES);
    }
}

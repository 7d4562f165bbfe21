package com.alravik.android.news.utils;

import com.alravik.android.content.Transformer;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.exceptions.InvalidEntityException;

/**
 * Turns the parsed nav config into the navigation the app shows: modules it can't show are
 * dropped and every module is linked to its parent (Navigation.transform).
 */
public class NavigationTransformer implements Transformer<Navigation, Navigation> {

    @Override
    public Navigation transform(Navigation navigation) throws InvalidEntityException {
        if (navigation == null) {
            throw new InvalidEntityException("No navigation");
        }
        navigation.transform();
        return navigation;
    }
}

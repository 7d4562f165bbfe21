/*
 * Describes one local publication site: ids and codes, name, logos and color, home fronts for
 * phone and tablet, location as city, state and coordinates, and reach and influence figures. The
 * nested comparator orders such sites by state, then by name.
 */
package com.alravik.android.news.entities.appconfig;

import java.io.Serializable;
import java.util.Comparator;

public interface LocalProperty extends Serializable {

    int getSiteId();

    String getAppId();

    String getPublicationCode();

    String getSiteCode();

    String getPublicationName();

    String getLargeLogoUrl();

    String getSmallLogoUrl();

    String getPublicationPrimaryColor();

    String getHomeFrontPhone();

    String getHomeFrontTablet();

    String getCity();

    String getState();

    String getStateFullName();

    double getLatitude();

    double getLongitude();

    int getReach();

    int getInfluence();

    class LocalPropertyComparator implements Comparator<LocalProperty>, Serializable {

        private static final long serialVersionUID = 1185878162614795015L;

        /**
         * Compares full state names first and falls back to publication names only on a tie, both
         * with plain String.compareTo, so the order is case-sensitive with capitals before
         * lowercase. For example, two sites in the same state are ordered by name alone. A null
         * name throws NullPointerException.
         */
        @Override
        public int compare(LocalProperty lhs, LocalProperty rhs) {
            String stateA = lhs.getStateFullName();
            String stateB = rhs.getStateFullName();
            int stateCompare = stateA.compareTo(stateB);
            if (stateCompare == 0) {
                String publicationA = lhs.getPublicationName();
                String publicationB = rhs.getPublicationName();
                return publicationA.compareTo(publicationB);
            }
            return stateCompare;
        }
    }
}

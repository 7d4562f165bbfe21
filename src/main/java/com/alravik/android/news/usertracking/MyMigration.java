/*
 * Upgrades an on-device Realm schema one version at a time, building each table from its field
 * names and types. The steps are chained by bumping oldVersion, so a file at version 0 passes
 * through every block in order and ends at version 3. Scoreboard tables are added first, then the
 * Session, PageView and PerSessionTracking tables, then a flag column on PerSessionTracking. Every
 * instance compares equal, so configurations built with fresh instances still match.
 */
package com.alravik.android.news.usertracking;

import com.alravik.android.news.scoreboard.models.EventRealmObject;
import com.alravik.android.news.scoreboard.models.ScoreboardConfigsRealmObject;
import com.alravik.android.news.scoreboard.models.UrlRealmObject;
import com.alravik.android.news.tracking.models.PageView;
import com.alravik.android.news.tracking.models.PerSessionTracking;
import com.alravik.android.news.tracking.models.Session;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class MyMigration implements RealmMigration {
    /**
     * Class names come from getSimpleName(), so each created table must carry the same name as its
     * model class or the typed Realm will not find it.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

         if (oldVersion == 0) {

             // UrlRealmObject must exist before ScoreboardConfigsRealmObject, because the urlList
             // field looks it up with schema.get.
             schema.create(UrlRealmObject.class.getSimpleName())
                     .addField("url", String.class);

            schema.create(ScoreboardConfigsRealmObject.class.getSimpleName())
                    .addField("currentIndex", Integer.TYPE)
                    .addRealmListField("urlList", schema.get(UrlRealmObject.class.getSimpleName()));

            schema.create(EventRealmObject.class.getSimpleName())
                    .addField("league", String.class)
                    .addField("eventKey", String.class)
                    .addField("updateText", String.class)
                    .addField("awayLogo", String.class)
                    .addField("homeLogo", String.class)
                    .addField("awayScore", String.class)
                    .addField("homeScore", String.class)
                    .addField("awayName", String.class)
                    .addField("homeName", String.class)
                    .addField("eventLink", String.class)
                    .addField("status", String.class)
                    .addField("finished", Boolean.TYPE);

            // Raising oldVersion lets the next block run in the same call, so a version 0 file
            // also gets the version 1 and 2 changes.
            oldVersion++;
        }
        if (oldVersion == 1) {
            schema.create(Session.class.getSimpleName())
                    .addField("id", long.class)
                    .addField("start", long.class)
                    .addField("end", long.class);
            // FieldAttribute.REQUIRED on the String id and the boxed Boolean consumed makes both
            // columns non-nullable, while the other String fields accept null.
            schema.create(PageView.class.getSimpleName())
                    .addField("id", String.class, FieldAttribute.REQUIRED)
                    .addField("name", String.class)
                    .addField("time", long.class)
                    .addField("session", long.class)
                    .addField("contentId", long.class)
                    .addField("primaryTagId", String.class)
                    .addField("primaryTagName", String.class)
                    .addField("section", String.class)
                    .addField("subsection", String.class)
                    .addField("topic", String.class)
                    .addField("subtopic", String.class)
                    .addField("contentType", String.class)
                    .addField("originatingSection", String.class)
                    .addField("consumed", Boolean.class, FieldAttribute.REQUIRED);
            schema.create(PerSessionTracking.class.getSimpleName())
                    .addField("session", long.class)
                    .addField("swipeCount", long.class)
                    .addField("time", long.class);
            oldVersion++;
        }
        // The last step does not bump oldVersion, since version 3 is the target in
        // RealmDb.REALM_SCHEMA_VERSION; a new step would need that increment here.
        if (oldVersion == 2) {
            // Adds followTopicPromptDisplayed as a primitive boolean, so rows that already exist
            // read it as false.
            schema.get(PerSessionTracking.class.getSimpleName()).addField("followTopicPromptDisplayed", boolean.class);
        }
    }

    /**
     * Any MyMigration equals any other, which lets two configurations built by separate
     * getRealmConfig calls compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MyMigration;
    }

    /**
     * Constant hash to stay consistent with equals, which treats all instances as one value.
     */
    @Override
    public int hashCode() {
        return 123456;
    }
}

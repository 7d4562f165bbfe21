/*
 * Each method opens the default Realm, works in it and closes it through withRealm, so no Realm
 * instance outlives a call. Writes run inside executeTransaction. add, update and remove all skip
 * an event that has no event key.
 */
package com.alravik.android.news.scoreboard

import com.alravik.android.news.scoreboard.models.EventRealmObject
import io.realm.Realm

/**
 * Keeps the followed games in the app's Realm, one EventRealmObject per event key, so the
 * scoreboard knows them again after a restart.
 */
class RealmRepository : ScoreboardContract.Repository {

    /**
     * use closes the Realm even if block throws. Results must be copied out, as getEventKeys does
     * with mapNotNull, because managed objects cannot be read after close.
     */
    private fun <T> withRealm(block: (Realm) -> T): T = Realm.getDefaultInstance().use(block)

    override fun add(event: LiveEvent): Boolean {
        val key = event.event?.eventKey ?: return false
        return withRealm { realm ->
            if (realm.where(EventRealmObject::class.java).equalTo("eventKey", key).findFirst() != null) {
                false
            } else {
                realm.executeTransaction { it.insert(toRealmObject(key, event)) }
                true
            }
        }
    }

    override fun update(event: LiveEvent) {
        val key = event.event?.eventKey ?: return
        // Unlike add, this writes whether or not the key is already stored.
        withRealm { realm -> realm.executeTransaction { it.insertOrUpdate(toRealmObject(key, event)) } }
    }

    override fun remove(event: LiveEvent) {
        val key = event.event?.eventKey ?: return
        withRealm { realm ->
            realm.executeTransaction {
                it.where(EventRealmObject::class.java).equalTo("eventKey", key).findAll().deleteAllFromRealm()
            }
        }
    }

    override fun getEventKeys(): List<String> = withRealm { realm ->
        realm.where(EventRealmObject::class.java).findAll().mapNotNull { it.eventKey }
    }

    private fun toRealmObject(key: String, liveEvent: LiveEvent): EventRealmObject {
        val event = liveEvent.event
        return EventRealmObject().apply {
            eventKey = key
            setLeague(liveEvent.league)
            setUpdateText(liveEvent.update)
            setHomeName(event?.homeTeam?.name)
            setAwayName(event?.awayTeam?.name)
            setHomeScore(event?.homeTeam?.score)
            setAwayScore(event?.awayTeam?.score)
            setHomeLogo(liveEvent.homeTag?.logo)
            setAwayLogo(liveEvent.awayTag?.logo)
            setEventLink(event?.link)
            setStatus(event?.gameStatus)
            // An event counts as finished only when its status is exactly post-event. A null
            // status gives false.
            setFinished(event?.gameStatus == "post-event")
        }
    }
}

/*
 * Picks the most interesting sports event to feature and the league to draw it from. getBestEvent
 * flattens every date's events and sorts them with MostInterestingEventComparator, highest score
 * first. The score comes from favorite team, live status, rankings, records, betting odds and a
 * small random bonus. chooseActiveLeague draws a league for a month from those the given Leagues
 * offers, and isLeagueActive tests whether a date falls in the last 35 days. Set leagueFavorites
 * before building the comparator, because it reads the favorite only once, in its init block.
 */
package com.alravik.android.news.utils

import com.alravik.android.content.news.nativescores.entities.EventStatus
import com.alravik.android.content.news.nativescores.entities.Leagues
import com.alravik.android.content.news.nativescores.entities.NativeEvent
import com.alravik.android.content.news.nativescores.entities.NativeScores
import com.alravik.android.content.news.nativescores.entities.NativeTeam
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

class EventSelector {

    var event: NativeEvent? = null
    /**
     * Maps a league name to the team key that earns the +20 favorite bonus.
     */
    var leagueFavorites: Map<String, String>? = null
    /**
     * When true, the random 0-7 bonus is skipped, so scores are repeatable.
     */
    var test: Boolean = false

    data class RecordResult(var wins: Int, var losses: Int)

    fun getBestEvent(data: NativeScores?, league: String) : NativeEvent? {
        if (data == null) {
            return null
        }
        if (data.eventDates.count() == 0) {
            return null
        }

        /**
         * Events from all dates compete in one list, so the best event may come from any date.
         */
        val allEvents = mutableListOf<NativeEvent>()
        for (dates in data.eventDates) {
            allEvents.addAll(dates.events)
        }

        /**
         * sortedWith can throw if scores change between comparisons; each event is scored once per sort.
         * first() throws on an empty list. Both cases fall back to the unsorted first event, or
         * null when there are no events.
         */
        return try {
          allEvents.sortedWith(MostInterestingEventComparator(league)).first()
        } catch (e: Exception) {
          allEvents.firstOrNull()
        }
    }

    /**
     * Declared inner so it can read leagueFavorites and test from the enclosing selector.
     */
    inner class MostInterestingEventComparator(league: String) : Comparator<NativeEvent> {

        private var favoriteTeamKey: String? = ""
        private val scores = mutableMapOf<NativeEvent, Int>()
        init {
            if (leagueFavorites != null) {
                favoriteTeamKey = leagueFavorites?.get(league)
            }
        }

        override fun compare(eventOne: NativeEvent?, eventTwo: NativeEvent?): Int {
            if ((eventOne != null) && (eventTwo != null)) {
                // Higher scores sort first
                val scoreOne = scores.getOrPut(eventOne) { scoreEvent(eventOne) }
                // Subtracting the first score from the second puts higher scores earlier: scores
                // 45 and 30 give -15, so the 45 event comes first.
                return scores.getOrPut(eventTwo) { scoreEvent(eventTwo) } - scoreOne
            }
            return 0
        }

        // Scores are arbitrary, but should probably be 0-50
        private fun scoreEvent(event: NativeEvent): Int {
            // Example: a live favorite game (20 + 30) between two top-5 teams (5 + 5), with
            // combined record score 6 and odds "-6" (5), totals 71 before the random bonus.
            var score = 0

            // If favorite team event
            if (event.includesFavorite(favoriteTeamKey.toString())) {
                score += 20
            }

            // If live event
            if (event.eventStatus == EventStatus.MidEvent) {
                score += 30
            }

            // For each team, use team ranking
            if (event.isRankedMatchup()) {
                // rankScore calls toInt, and isRankedMatchup has already checked that both ranks
                // parse as integers.
                event.homeTeam.rank?.let {
                    score += rankScore(it)
                }
                event.awayTeam.rank?.let {
                    score += rankScore(it)
                }
            }

            // Combined winning percentage... hot teams!
            if (totalGamesPlayed(event) >= 5) {
                score += combinedWinningPerctScore(event)
            }

            // Expected betting results... exciting games that might require a backup site
            score += eventBettingSpreadScore(event)

            // 0-7 RNG score to adjust closely ranked events
            if (!test) score += Random(Date().time).nextInt(8)

            return score
        }

        private fun rankScore(rank: String): Int {
            // Rank "3" gives 5, "8" gives 4 and "20" gives 2.
            val intRank = rank.toInt()
            return when (intRank) {
                in 1..5 -> 5 // We care about the Top 5
                in 6..10 -> 4 // Nice to see top 10
                in 10..15 -> 3 // Top 15 due note
                else -> {
                    return 2
                }
            }
        }

        private fun eventBettingSpreadScore(event: NativeEvent): Int {
            // Missing odds score -1, below any parsed spread.
            if (event.odds.isNullOrEmpty()) return -1

            // The first space-separated token that parses as an integer is used: "LAL -6" gives 6
            // after abs, and "-110" gives 110. "-7.5" does not parse, and if no token parses the
            // spread stays Int.MAX_VALUE and scores 0.
            val bettingSpread = event.odds!!.split(" ")
            // We only have one team's odds, but the other tends to be the inverse.
            var spread = Int.MAX_VALUE

            for (spreadStr in bettingSpread) {
                try {
                    spread = Integer.parseInt(spreadStr)
                    break
                } catch (e: NumberFormatException) {
                    continue
                }
            }

            spread = Math.abs(spread)
            // Values of 100 or more use one set of bands and smaller values another: 110 gives 5,
            // 140 gives 3, 6 gives 5 and 12 gives 3.
            return if (spread >= 100) {
                when (spread) {
                    in 99..125 -> 5 // 100-125 -> 5
                    in 126..150 -> 3 // 126-150 -> 3
                    else -> 0 // Unfavorable odds
                }
            } else {
                when (spread) {
                    in 0..8 -> 5 // 0-8 -> 5
                    in 9..15 -> 3 // 9-15 -> 3
                    else -> 0 // Unfavorable odds
                }
            }
        }

        private fun combinedWinningPerctScore(event: NativeEvent): Int {
            val awayRecord = getRecordResult(event.awayTeam.record)
            val awayWins = awayRecord.wins
            val awayLosses = awayRecord.losses
            val homeRecord = getRecordResult(event.homeTeam.record)
            val homeWins = homeRecord.wins
            val homeLosses = homeRecord.losses

            val combinedWins = (awayWins + homeWins).toDouble()
            // Example: away 10-3 and home 8-5 give 18 / 26 * 10 = 6.92, which truncates to 6.
            val combinedWinningPerct = combinedWins / ((awayLosses + homeLosses) + combinedWins) * 10
            return Math.abs(combinedWinningPerct.toInt())
        }

        private fun totalGamesPlayed(event: NativeEvent): Int {
            val awayRecord = getRecordResult(event.awayTeam.record)
            return awayRecord.wins + awayRecord.losses
        }

        private fun getRecordResult(record: String?) : RecordResult {
            if (record.isNullOrEmpty()) {
                return RecordResult(0, 0)
            }
            // Parentheses and dashes become spaces and blank tokens are dropped, so "(10-3)"
            // splits into ["10", "3"].
            val record = record
                .replace('(', ' ')
                .replace(')', ' ')
                .replace('-', ' ')
                .split(' ')
                .filter { it.isNotEmpty() }

            // The first and second numeric tokens are taken. "(10-3)" gives wins 10 and losses 3.
            // A missing or non-numeric token gives 0-0.
            val winsInt = record.first().toIntOrNull()
            val lossesInt = record.getOrNull(1)?.toIntOrNull()

            if (winsInt == null || lossesInt == null) {
                return RecordResult(0, 0)
            }
            return RecordResult(winsInt, lossesInt)
        }
    }

    /**
     * Matches the key against either team's key, ignoring case.
     */
    fun NativeEvent.includesFavorite(favKey: String): Boolean {
        return (
            (this.awayTeam.teamKey.equals(favKey, true)) ||
            (this.homeTeam.teamKey.equals(favKey, true))
        )
    }

    /**
     * Both ranks must be present and numeric, otherwise no rank points are added.
     */
    fun NativeEvent.isRankedMatchup(): Boolean {
        return (this.homeTeam.rank?.toIntOrNull() != null) &&
               (this.awayTeam.rank?.toIntOrNull() != null)
    }

    fun chooseActiveLeague(month: Int, leagues: Leagues, seed: Long? = null) : String {
        // The map is indexed by zero-based month 0..11. Any other month gives null and the
        // function returns "".
        val pastMonthsLeagues = mapOf(
            0 to arrayOf("ncaaf", "nfl", "nba", "nhl", "ncaab"),
            1 to arrayOf("nba", "nfl", "ncaab", "nhl"),
            2 to arrayOf("ncaab", "nba", "mlb", "nhl", "mls"),

            3 to arrayOf("mlb", "nba", "nhl", "mls"),
            4 to arrayOf("mlb", "nba", "nhl", "mls"),
            5 to arrayOf("mlb", "nba", "nhl", "mls"),

            6 to arrayOf("mlb", "mls"),

            7 to arrayOf("mlb", "ncaaf", "mls"),
            8 to arrayOf("mlb", "nfl", "ncaaf", "mls"),
            9 to arrayOf("mlb", "nba", "nfl", "nhl", "ncaaf", "mls"),

            10 to arrayOf("nba", "nfl", "nhl", "ncaaf", "ncaab", "mls"),
            11 to arrayOf("nba", "nfl", "nhl", "ncaaf", "ncaab")
        )[month]

        // A seed makes the draws repeatable; without one, the current time seeds them.
        val rand = seed?.let { Random(it) } ?: Random(System.currentTimeMillis())
        pastMonthsLeagues?.let { leagueOptions ->
            for (i in 0..4) {
                // The five draws are with replacement, so a playable league can be missed, and
                // then the first playable option is returned.
                val index = rand.nextInt(leagueOptions.size)
                // League names compare ignoring case, so "NBA" in leagues matches the option
                // "nba".
                if (leagues.leagues.any{ s -> s.equals(leagueOptions[index], true)}) {
                    return leagueOptions[index]
                }
            }
            leagueOptions.firstOrNull { option -> leagues.leagues.any { s -> s.equals(option, true) } }?.let {
                return it
            }
        }

        return ""
    }

    fun isLeagueActive(date: String): Boolean {
        // The date uses the default time zone, and parse throws ParseException when the text does
        // not fit the pattern.
        val targetDate: Date = SimpleDateFormat("yyyy-MM-dd").parse(date)
        val currentDate = Date()
        //35 days past days considered active;
        return targetDate.after(Date(currentDate.time - 35L * 24 * 60 * 60 * 1000))
    }

}

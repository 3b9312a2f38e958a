package `in`.cyritro.core

import java.util.Comparator

import org.json.JSONException
import org.json.JSONObject

/**
 * Orders players by "w". A player without "w" gets a key from its status: "left" is 100, "loser"
 * is 101 and anything else is 0.
 */
class PlayerRankComparator : Comparator<JSONObject> {
    // Win position key; players without it are ordered by their status
    val rankKey: String = "w"

    /**
     * If the left player lacks both "w" and "status", it gets the key 0, the same key a right
     * player without both gets.
     */
    override fun compare(o1: JSONObject, o2: JSONObject): Int {
        var leftRank = 0
        try {
            if(o1.has(rankKey)) {
                leftRank = o1.getInt(rankKey)
            } else  {
                leftRank = if (o1.getString("status").contentEquals("left")) {
                    100
                } else {
                    0
                }
                try {
                    if (o1.getString("status").contentEquals("loser")) leftRank = 101
                } catch (e: JSONException) {
                    return leftRank.compareTo(0)
                }
            }
        } catch (e: JSONException) {
            leftRank = 0
        }

        try {
            var rightRank = 0
            if (o2.has(rankKey)) {
                rightRank = o2.getInt(rankKey)
            } else  {
                rightRank = if (o2.getString("status").contentEquals("left")) {
                    100
                } else {
                    0
                }
                try {
                    if (o2.getString("status").contentEquals("loser")) return leftRank.compareTo(101)
                } catch (e: JSONException) {
                        return leftRank.compareTo(rightRank)
                }
            }
            return leftRank.compareTo(rightRank)
        } catch (e: JSONException) {
            return leftRank.compareTo(0)
        }
    }
}

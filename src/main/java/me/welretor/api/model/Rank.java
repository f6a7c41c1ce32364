/*
 * Holds two ranks of a user, with value equality over both numbers.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * A user's rank, overall and among friends.
 */
public class Rank implements Serializable {

    private static final long serialVersionUID = 1L;

    private int rankGlobal;
    private int rankAmongFriends;

    public int getRankGlobal() {
        return rankGlobal;
    }

    public void setRankGlobal(int rankGlobal) {
        this.rankGlobal = rankGlobal;
    }

    public int getRankAmongFriends() {
        return rankAmongFriends;
    }

    public void setRankAmongFriends(int rankAmongFriends) {
        this.rankAmongFriends = rankAmongFriends;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Rank)) {
            return false;
        }
        Rank other = (Rank) obj;
        // The ranks must match pairwise; the global rank 3 and friends rank 2 do not equal the
        // reverse.
        return rankGlobal == other.rankGlobal && rankAmongFriends == other.rankAmongFriends;
    }

    @Override
    public int hashCode() {
        // Mixes the two ranks as 31 * global + friends; e.g. global 3 and friends 2 give 95.
        return 31 * rankGlobal + rankAmongFriends;
    }

    @Override
    public String toString() {
        return "Rank [rankGlobal=" + rankGlobal + ", rankAmongFriends=" + rankAmongFriends + "]";
    }
}

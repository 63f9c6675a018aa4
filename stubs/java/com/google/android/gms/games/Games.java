// Stand-in for Google Play Games' Games entry point: leaderboards keep each player's best score,
// achievements each player's unlocked ones and steps, all in memory. Every call needs a client
// connected with Games.API and throws IllegalStateException otherwise, as the real one does.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    /** The signed-in player of a client connected with the Games API. */
    static String player(GoogleApiClient client) {
        if (!client.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with Games.API");
        }
        return SignInActivity.account;
    }

    static Intent screen(GoogleApiClient client, String screen) {
        player(client);
        return new Intent(client.getContext(), GamesActivity.class).putExtra(GamesActivity.EXTRA_SCREEN, screen);
    }

    /** Signs the player out of games; the next connect needs the sign-in screen again. */
    public static void signOut(GoogleApiClient client) {
        player(client);
        SignInActivity.account = null;
    }

    public static final class Leaderboards {
        /** Leaderboard id -> player -> best score. */
        public static final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            String player = player(client);
            Map<String, Long> board = scores.get(leaderboardId);
            if (board == null) {
                scores.put(leaderboardId, board = new HashMap<String, Long>());
            }
            Long best = board.get(player);
            if (best == null || score > best) {
                board.put(player, score);
            }
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return screen(client, GamesActivity.SCREEN_LEADERBOARD)
                    .putExtra(GamesActivity.EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return screen(client, GamesActivity.SCREEN_ALL_LEADERBOARDS);
        }
    }

    public static final class Achievements {
        /** Player -> ids of the achievements unlocked. */
        public static final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();
        /** Player -> achievement id -> steps completed. */
        public static final Map<String, Map<String, Integer>> steps = new HashMap<String, Map<String, Integer>>();

        public static void unlock(GoogleApiClient client, String id) {
            String player = player(client);
            Set<String> ids = unlocked.get(player);
            if (ids == null) {
                unlocked.put(player, ids = new HashSet<String>());
            }
            ids.add(id);
        }

        /** Sets the steps to at least numSteps; steps never go down. */
        public static void setSteps(GoogleApiClient client, String id, int numSteps) {
            String player = player(client);
            Map<String, Integer> done = steps.get(player);
            if (done == null) {
                steps.put(player, done = new HashMap<String, Integer>());
            }
            Integer now = done.get(id);
            if (now == null || numSteps > now) {
                done.put(id, numSteps);
            }
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return screen(client, GamesActivity.SCREEN_ACHIEVEMENTS);
        }
    }
}

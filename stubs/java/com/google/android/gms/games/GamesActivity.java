// Stand-in for Google Play Games' own screens (achievements, one leaderboard, all leaderboards):
// shows which one the intent asked for, from the extras Games puts in it.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GamesActivity extends Activity {
    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String SCREEN_ACHIEVEMENTS = "achievements";
    public static final String SCREEN_LEADERBOARD = "leaderboard";
    public static final String SCREEN_ALL_LEADERBOARDS = "leaderboards";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String board = getIntent().getStringExtra(EXTRA_LEADERBOARD_ID);
        text.setText(getIntent().getStringExtra(EXTRA_SCREEN) + (board == null ? "" : ": " + board));
        setContentView(text);
    }
}

/*
 * Manages named music players for native code. createPlayer opens a file from the app assets or
 * the expansion zip, prepares it synchronously and stores it in playersMap under playerId, and the
 * other methods look the player up by that id. Given an id with no player, the methods do nothing
 * and the getters return 0 or false. suspend and unsuspend pause and later restart only the
 * players that were playing, using a per-player flag and the isSuspended guard. Completion of a
 * non-looping track is reported through playbackFinished.
 */
package com.alvora;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;

public class JavaMusicPlayer 
{
    private static String TAG = "CWay java";
    /**
     * Holds every registered player; createPlayer and removePlayer stop and release a player
     * before removing it from the map.
     */
    private static HashMap<String, CWayMediaPlayer> playersMap = new HashMap<String, CWayMediaPlayer>();
    private static boolean isSuspended = false;
    
    public static native void playbackFinished(String playerId);
    
    public static void createPlayer(String filePath, boolean expansion, String playerId, boolean looping, float volume, float pan) 
    {
        // Reusing an id stops and releases the old player first, so if the new file then fails to
        // load, the id is left with no player.
        CWayMediaPlayer mediaPlayer = playersMap.get(playerId);
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            playersMap.remove(playerId);
        }
        
        AssetFileDescriptor assetFileDescritor = null;
        try
        {
            mediaPlayer = new CWayMediaPlayer();
            if (expansion == true)
            {
                // Expansion zip entries are looked up without a leading slash: "/music/theme.ogg"
                // becomes "music/theme.ogg".
                if (filePath.indexOf("/") == 0)
                {
                    filePath = filePath.substring(1, filePath.length());
                }
                assetFileDescritor = MainActivity.getActivity().expansionDownloader.zipResurceFile.getAssetFileDescriptor(filePath);
            }
            else
            {
                // openFd takes paths relative to the assets folder, so "/assets/music/theme.ogg"
                // (8-char prefix) and "assets/music/theme.ogg" (7-char prefix) both become
                // "music/theme.ogg".
                if (filePath.indexOf("/assets/") == 0)
                {
                    filePath = filePath.substring(8, filePath.length());
                }
                else if (filePath.indexOf("assets/") == 0)
                {
                    filePath = filePath.substring(7, filePath.length());
                }
                assetFileDescritor = MainActivity.getActivity().getAssets().openFd(filePath);
            }
            Log.i(TAG, "JavaMusicPlayer createPlayer: " + filePath + " expansion " + expansion + " assetFileDescritor " + assetFileDescritor);
            // Offset and length are passed because the descriptor points into a larger file such
            // as the APK or zip, not at the track alone.
            mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
            // Synchronous prepare blocks the caller until the track is ready to play.
            mediaPlayer.prepare();
            
            mediaPlayer.setLooping(looping);
            mediaPlayer.setVolume1(volume);
            mediaPlayer.setPan(pan);
            mediaPlayer.setPlayerId(playerId);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp) 
                {
                    // The cast holds because this listener is only attached to CWayMediaPlayer
                    // instances.
                    CWayMediaPlayer cmp = (CWayMediaPlayer)mp;
                    playbackFinished(cmp.getPlayerId());
                }
            });
            
            playersMap.put(playerId, mediaPlayer);
            // Closing the descriptor after prepare is allowed; if closing throws, the player is
            // already in the map and the catch block leaves it there.
            assetFileDescritor.close();
        } 
        catch (Exception e)
        {
            Log.e(TAG, "JavaMusicPlayer error: " + e.getMessage(), e);
            // A player that never reached the map is released here.
            if (playersMap.get(playerId) != mediaPlayer)
            {
                mediaPlayer.release();
            }
            if (assetFileDescritor != null)
            {
                try
                {
                    assetFileDescritor.close();
                }
                catch (Exception closeException)
                {
                }
            }
        }
    }
    
    public static void removePlayer(String playerId)
    {
        MediaPlayer mediaPlayer = playersMap.get(playerId);
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            playersMap.remove(playerId);
        }
    }
    
    public static void play(String playerId)
    {
        MediaPlayer mediaPlayer = playersMap.get(playerId);
        if (mediaPlayer != null)
        {
            mediaPlayer.start();
        }
    }
    
    public static void pause(String playerId)
    {
        MediaPlayer mediaPlayer = playersMap.get(playerId);
        if (mediaPlayer != null)
        {
            mediaPlayer.pause();
        }
    }
    
    public static void stop(String playerId)
    {
        MediaPlayer mediaPlayer = playersMap.get(playerId);
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            try
            {
                // A stopped player must be prepared again before play can start it.
                mediaPlayer.prepare();
            }
            catch (Exception e)
            {
                Log.e(TAG, "JavaMusicPlayer error: " + e.getMessage(), e);
            }
        }
    }
    
    public static void setVolume(String playerId, float volume)
    {
        CWayMediaPlayer mediaPlayer = playersMap.get(playerId);
        if (mediaPlayer != null)
        {
            mediaPlayer.setVolume1(volume);
        }
    }
    
    public static float getVolume(String playerId)
    {
        float volume = 0.0f;
        CWayMediaPlayer mediaPlayer = playersMap.get(playerId);
        if (mediaPlayer != null)
        {
            volume = mediaPlayer.getVolume();
        }
        return volume;
    }

    public static boolean isPaused(String playerId)
    {
        boolean paused = false;
        MediaPlayer mediaPlayer = playersMap.get(playerId);
        if (mediaPlayer != null)
        {
            // Paused is inferred from position: the player is not playing and its position lies
            // strictly between 0 and the duration. A player reset by stop() is prepared again at
            // position 0, so it reads as not paused.
            if (mediaPlayer.isPlaying() == false && mediaPlayer.getCurrentPosition() > 0 && mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration())
            {
                paused = true;
            }
        }
        return paused;
    }
    
    public static boolean isPlaying(String playerId)
    {
        boolean playing = false;
        MediaPlayer mediaPlayer = playersMap.get(playerId);
        if (mediaPlayer != null)
        {
            playing = mediaPlayer.isPlaying();
        }
        return playing;
    }
    public static boolean playerCreated(String playerId)
    {
        boolean playerCreated = false;
        MediaPlayer mediaPlayer = playersMap.get(playerId);
        if (mediaPlayer != null)
        {
            playerCreated = true;
        }
        return playerCreated;
    }
    public static void suspend()
    {
        // The guard keeps a second suspend from overwriting resumeAfterSuspend with false for
        // players it already paused.
        if (isSuspended == false)
        {
            for (CWayMediaPlayer cp : playersMap.values())
            {
                if (cp.isPlaying() == true)
                {
                    cp.resumeAfterSuspend = true;
                    cp.pause();
                }
                else
                {
                    cp.resumeAfterSuspend = false;
                }
            }
            isSuspended = true;
        }
    }
    public static void unsuspend()
    {
        if (isSuspended == true)
        {
            for (CWayMediaPlayer cp : playersMap.values())
            {
                // Only the players that suspend paused are restarted; ones the caller had paused
                // stay paused, and every flag is reset.
                if (cp.resumeAfterSuspend)
                {
                    cp.start();
                }
                cp.resumeAfterSuspend = false;
            }
            isSuspended = false;
        }
    }
}

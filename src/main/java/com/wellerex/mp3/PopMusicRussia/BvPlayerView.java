/*
 * A view that streams one track at a time. playAudio releases any old MediaPlayer and builds a new
 * one, then prepares it asynchronously. Its prepared callback starts playback and schedules
 * timeUpdater on the main-thread handler. playPause serves both the button and the notification's
 * broadcast, and toggles between pause and start. release and pathError drop the player and set it
 * to null. The mediaPlayer reference and the paused flag are the shared state every method checks.
 * The receiver is registered in the constructor and is unregistered only by kill, so kill must end
 * the view's use.
 */
package com.wellerex.mp3.PopMusicRussia;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Embedded player: plays one track of its playlist on a MediaPlayer, shows its title and a
 * Play/Pause button, and reports bad paths and status to its listeners on the main thread.
 */
public class BvPlayerView extends LinearLayout {

    /**
     * This one action string ties the notification's PendingIntent to the IntentFilter of
     * playPauseReceiver.
     */
    private static final String ACTION_PLAY_PAUSE = "com.wellerex.mp3.PopMusicRussia.PLAY_PAUSE";
    private static final String CHANNEL_ID = "bvplayer";
    /**
     * A single fixed id means each createNotification replaces the earlier notification, and kill
     * can cancel it.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * The interval in milliseconds between time statuses; the first status comes one interval
     * after playback starts or resumes.
     */
    private static final long TIME_UPDATE_INTERVAL = 1000;

    public interface OnInvalidPathListener {
        void onPathError(BvAudio bvAudio);
    }

    public interface BvPlayerViewStatusListener {
        void onPausedStatus(BvStatus bvStatus);
        void onContinueAudioStatus(BvStatus bvStatus);
        void onPlayingStatus(BvStatus bvStatus);
        void onTimeChangedStatus(BvStatus bvStatus);
        void onCompletedAudioStatus(BvStatus bvStatus);
        void onPreparedAudioStatus(BvStatus bvStatus);
    }

    private final List<OnInvalidPathListener> invalidPathListeners = new ArrayList<>();
    private final List<BvPlayerViewStatusListener> statusListeners = new ArrayList<>();
    /**
     * Because it is bound to the main looper, timeUpdater and everything it reports run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView titleView;
    private final Button playPauseButton;

    /**
     * This is the caller's list itself, because initPlaylist keeps the reference, so removeAudio
     * changes the caller's list too.
     */
    private List<BvAudio> playlist;
    private BvAudio currentAudio;
    /**
     * It is null before the first playAudio and after release or a path error. playPause and
     * createNotification do nothing while it is null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * It is true only after a pause or a completion, and false while a track is preparing. In that
     * window, playPause finds the track neither playing nor paused, and ignores the tap.
     */
    private boolean paused;

    // Reports the time-changed status once a second while the track plays.
    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            for (BvPlayerViewStatusListener listener : statusListeners) {
                listener.onTimeChangedStatus(status());
            }
            // The runnable posts itself again, so it repeats until a removeCallbacks call in
            // playPause, onCompletion or release stops it.
            handler.postDelayed(this, TIME_UPDATE_INTERVAL);
        }
    };

    // The notification's Pause/Play action arrives here; the notification then shows the other.
    private final BroadcastReceiver playPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playPause();
            // The notification is posted again after the toggle, so its action shows the new
            // paused state.
            createNotification();
        }
    };

    public BvPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        playPauseButton = new Button(context);
        playPauseButton.setText(R.string.play);
        // A width of 0 with weight 1 gives the title all the width the button leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(playPauseButton);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playPause();
            }
        });
        // The receiver lives as long as the view, until kill unregisters it.
        context.registerReceiver(playPauseReceiver, new IntentFilter(ACTION_PLAY_PAUSE));
    }

    public void initPlaylist(List<BvAudio> playlist) {
        this.playlist = playlist;
    }

    public List<BvAudio> getMyPlaylist() {
        return playlist;
    }

    public void removeAudio(BvAudio bvAudio) {
        playlist.remove(bvAudio);
    }

    public void registerInvalidPathListener(OnInvalidPathListener listener) {
        invalidPathListeners.add(listener);
    }

    public void registerStatusListener(BvPlayerViewStatusListener listener) {
        statusListeners.add(listener);
    }

    // Stops whatever plays and prepares the track without blocking the UI; it starts once prepared.
    public void playAudio(final BvAudio bvAudio) {
        // The old timer and player are dropped first, so callbacks of the previous track cannot
        // report against the new one.
        release();
        currentAudio = bvAudio;
        // The button reads Pause at once, although sound only begins after the asynchronous
        // prepare.
        setPaused(false);
        titleView.setText(bvAudio.getTitle());

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                for (BvPlayerViewStatusListener listener : statusListeners) {
                    listener.onPreparedAudioStatus(status());
                }
                mp.start();
                for (BvPlayerViewStatusListener listener : statusListeners) {
                    listener.onPlayingStatus(status());
                }
                // It is scheduled only after start, so the first time status comes about a second
                // into playback.
                handler.postDelayed(timeUpdater, TIME_UPDATE_INTERVAL);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A completed track starts again from Play.
                handler.removeCallbacks(timeUpdater);
                // After completion isPlaying is false and paused is true, so the next playPause
                // takes the start branch.
                setPaused(true);
                for (BvPlayerViewStatusListener listener : statusListeners) {
                    listener.onCompletedAudioStatus(status());
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                pathError(bvAudio);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener as well.
                return true;
            }
        });
        // A bad path can throw from setDataSource at once, or fail later through onError. Both
        // routes end in pathError.
        try {
            mediaPlayer.setDataSource(bvAudio.getPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            pathError(bvAudio);
        }
    }

    // Posts the current track's title with a Pause/Play action, while a track is loaded.
    public void createNotification() {
        if (mediaPlayer == null) {
            return;
        }
        Context context = getContext();
        // The intent is explicit to this package and immutable. Request code 0 with the same
        // intent each time gives the same PendingIntent on every call.
        PendingIntent playPauseIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_PLAY_PAUSE).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW));
        // NOTIFICATION_ID is reused, so this notify replaces the notification already posted
        // instead of adding one.
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(currentAudio.getTitle())
                .addAction(paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause,
                        context.getString(paused ? R.string.play : R.string.pause), playPauseIntent)
                .build());
    }

    /**
     * Call this once, when the view is finished with. A second call would unregister a receiver
     * that is no longer registered, and Android rejects that with an IllegalArgumentException.
     */
    public void kill() {
        release();
        Context context = getContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        context.unregisterReceiver(playPauseReceiver);
    }

    /**
     * There are three cases. Playing leads to pause and stops the timer. Paused leads to start and
     * restarts the timer. Still preparing falls through and does nothing, with no status sent.
     */
    private void playPause() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(timeUpdater);
            setPaused(true);
            for (BvPlayerViewStatusListener listener : statusListeners) {
                listener.onPausedStatus(status());
            }
        } else if (paused) {
            mediaPlayer.start();
            handler.postDelayed(timeUpdater, TIME_UPDATE_INTERVAL);
            setPaused(false);
            for (BvPlayerViewStatusListener listener : statusListeners) {
                listener.onContinueAudioStatus(status());
            }
        }
    }

    // The button offers Play while paused and Pause while playing.
    private void setPaused(boolean paused) {
        this.paused = paused;
        // The label is the action a tap would take, not the current state.
        playPauseButton.setText(paused ? R.string.play : R.string.pause);
    }

    // The track stays in the playlist; only the player lets go of it.
    private void pathError(BvAudio bvAudio) {
        // With mediaPlayer null, later taps on the button or the notification hit the null checks
        // and do nothing until the next playAudio.
        release();
        playPauseButton.setText(R.string.play);
        for (OnInvalidPathListener listener : invalidPathListeners) {
            listener.onPathError(bvAudio);
        }
    }

    private void release() {
        // The timer is removed before the player is released, so status() is never reached through
        // timeUpdater without a player.
        handler.removeCallbacks(timeUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Every caller runs only while mediaPlayer is set: the player's own callbacks, timeUpdater
     * before it is removed, and playPause after its null check.
     */
    private BvStatus status() {
        return new BvStatus(currentAudio, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
    }
}

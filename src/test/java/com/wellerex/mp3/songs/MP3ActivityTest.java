/*
 * Drives the launched app under Robolectric. The tests tap rows and buttons, move the paused main
 * looper's clock forward, and check the shadow media player's state, the recorded status
 * callbacks, toasts, notifications and menu intents. Nothing timed happens until idle runs the
 * posted prepare, timer, error and completion events in time order. JUnit creates a fresh instance
 * for each test, so statuses and stream start out new every time.
 */
package com.wellerex.mp3.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.wellerex.mp3.songs.StartApp.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import com.wellerex.mp3.PopMusicRussia.BvAudio;
import com.wellerex.mp3.PopMusicRussia.BvPlayerView;
import com.wellerex.mp3.PopMusicRussia.BvStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MP3ActivityTest {

    private ActivityController<Activity> controller;
    private Activity activity;
    private RecyclerView list;
    private BvPlayerView player;
    private ShadowMediaPlayer mediaPlayer;
    /**
     * Each callback adds its event name and the track title, in the order the callbacks fire.
     */
    private final List<String> statuses = new ArrayList<>();
    // Stands in for each stream that a test plays: 10 s long, prepared after 100 ms.
    private final MediaInfo stream = new MediaInfo(10000, 100);

    @Before
    public void setUp() throws Exception {
        // Every MediaPlayer that is created replaces this field, so mediaPlayer always names the
        // one made by the latest playAudio.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
                mediaPlayer = shadow;
            }
        });
        // setup runs the activity through create, start and resume, so the list and the player are
        // laid out before a test begins.
        controller = StartApp.launch();
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerView);
        player = activity.findViewById(R.id.bvplayer);
        player.registerStatusListener(new BvPlayerView.BvPlayerViewStatusListener() {
            public void onPausedStatus(BvStatus status) { record("paused", status); }
            public void onContinueAudioStatus(BvStatus status) { record("continue", status); }
            public void onPlayingStatus(BvStatus status) { record("playing", status); }
            public void onTimeChangedStatus(BvStatus status) { record("time", status); }
            public void onCompletedAudioStatus(BvStatus status) { record("completed", status); }
            public void onPreparedAudioStatus(BvStatus status) { record("prepared", status); }
        });
    }

    private void record(String name, BvStatus status) {
        statuses.add(name + " " + status.getBvAudio().getTitle());
    }

    /**
     * stream is registered for this path before the tap, so the shadow knows the track's length
     * and its prepare delay. The 500 ms idle covers the 100 ms prepare and ends 600 ms before the
     * first time status.
     */
    private BvAudio play(int position) {
        BvAudio audio = player.getMyPlaylist().get(position);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), stream);
        row(position).performClick();
        idle(500);
        return audio;
    }

    /**
     * Only rows that are bound have a holder, so the position must be on screen.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int progress(int position) {
        return ((ProgressBar) row(position).findViewById(R.id.progressBar)).getProgress();
    }

    /**
     * The clock moves forward by millis and runs every main-looper task that falls due by then.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void openingTheAppListsEveryTrackInOrder() {
        assertEquals("Pop Music Russia", ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        List<String> titles = StartApp.rowTitles(list);
        assertEquals(60, titles.size());
        assertEquals("Клип Еркеш Есмахан – Кайда ", titles.get(0));
        assertEquals("Смоки Мо - Палладий", titles.get(59));
    }

    @Test
    public void tappingARowPlaysThatTrackWithStatusesOnceASecond() {
        BvAudio audio = play(2);
        // Child 0 is the title and child 1 is the button, in the order the BvPlayerView
        // constructor adds them.
        assertEquals(audio.getTitle(), text(player.getChildAt(0)));
        assertEquals("Pause", text(player.getChildAt(1)));
        assertEquals(DataSource.toDataSource(audio.getPath()), mediaPlayer.getDataSource());
        assertEquals(State.STARTED, mediaPlayer.getState());
        idle(1650);
        String title = " " + audio.getTitle();
        // Prepare ends at 100 ms, so time statuses fire at 1100 ms and 2100 ms. The test stops at
        // 500 + 1650 = 2150 ms, so exactly two of them appear.
        assertEquals(Arrays.asList("prepared" + title, "playing" + title, "time" + title, "time" + title), statuses);
    }

    @Test
    public void progressMovesOnlyThePlayingRow() {
        play(1);
        idle(2100);
        // The clock stops at 2600 ms. The last time status came at 2100 ms, 2000 ms into the 10000
        // ms stream, which is 20.
        assertEquals(20, progress(1));
        // Progress is never negative, so a sum of zero means both neighbouring rows are at zero.
        assertEquals(0, progress(0) + progress(2));
        // The stream ends at 100 + 10000 = 10100 ms, which is well inside 12600 ms.
        idle(10000);
        assertTrue(statuses.contains("completed " + player.getMyPlaylist().get(1).getTitle()));
        assertEquals(100, progress(1));
    }

    @Test
    public void playPauseButtonPausesAndContinues() {
        BvAudio audio = play(0);
        View playPause = player.getChildAt(1);
        playPause.performClick();
        assertEquals(State.PAUSED, mediaPlayer.getState());
        // The pause came at 500 ms, before the first time status was due, and it removed the
        // timer. So no "time" entry shows up in the list below, even after 3000 ms.
        idle(3000);
        playPause.performClick();
        assertEquals(State.STARTED, mediaPlayer.getState());
        String title = " " + audio.getTitle();
        assertEquals(Arrays.asList("prepared" + title, "playing" + title, "paused" + title, "continue" + title), statuses);
    }

    @Test
    public void deleteRemovesTheTappedRowAndLaterPositionsStayRight() {
        List<BvAudio> playlist = player.getMyPlaylist();
        BvAudio first = playlist.get(0);
        BvAudio third = playlist.get(2);
        BvAudio fourth = playlist.get(3);
        row(0).findViewById(R.id.delete).performClick();
        assertEquals("Delete song at position 0", ShadowToast.getTextOfLatestToast());
        // The idle lets the RecyclerView apply the removal, so row(1) below is bound to the new
        // position 1, which holds the original third track.
        idle(1000);
        row(1).findViewById(R.id.delete).performClick();
        assertEquals("Delete song at position 1", ShadowToast.getTextOfLatestToast());
        // After two removals the list begins with the second track and then the fourth.
        assertFalse(playlist.contains(first) || playlist.contains(third));
        idle(1000);
        assertEquals(58, list.getAdapter().getItemCount());
        // Position 1 now holds the fourth track.
        play(1);
        assertEquals(fourth.getTitle(), text(player.getChildAt(0)));
    }

    @Test
    public void badPathIsReportedAndTheTrackStays() {
        BvAudio broken = player.getMyPlaylist().get(0);
        // setDataSource throws at once, and playAudio catches it, so the toast is checked without
        // any idle.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("no stream"));
        row(0).performClick();
        assertEquals(broken.getPath() + " with problems", ShadowToast.getTextOfLatestToast());

        // The player stays usable, and an error that the media player reports is handled alike.
        stream.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // stream is the MediaInfo registered by play(1). The error is due 100 ms into playback,
        // inside play's 500 ms idle, so it arrives through onError.
        assertEquals(play(1).getPath() + " with problems", ShadowToast.getTextOfLatestToast());
        // pathError leaves the playlist as it was.
        assertEquals(broken, player.getMyPlaylist().get(0));
    }

    @Test
    public void leavingTheScreenPostsANotificationThatPausesAndContinues() throws Exception {
        BvAudio audio = play(0);
        // The test expects pausing the activity to post the player notification.
        controller.pause();
        Notification notification = notifications().get(0);
        assertEquals(audio.getTitle(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pause", notification.actions[0].title);
        // The broadcast is delivered on the main looper. The short idle lets the receiver toggle
        // and post again under the same id, so get(0) is then the new notification.
        notification.actions[0].actionIntent.send();
        idle(10);
        assertEquals(State.PAUSED, mediaPlayer.getState());
        notification = notifications().get(0);
        assertEquals("Play", notification.actions[0].title);
        notification.actions[0].actionIntent.send();
        idle(10);
        assertEquals(State.STARTED, mediaPlayer.getState());
    }

    @Test
    public void closingTheScreenReleasesThePlayer() {
        play(0);
        // Destroying the activity is expected to call kill. The player reaches END, the
        // notification is cancelled, and the 3000 ms idle shows that the timer no longer fires.
        controller.pause().stop().destroy();
        assertEquals(State.END, mediaPlayer.getState());
        assertTrue(notifications().isEmpty());
        int count = statuses.size();
        idle(3000);
        assertEquals(count, statuses.size());
    }

    /**
     * The item is clicked through the activity's shadow, and the intent that the click started is
     * returned.
     */
    private Intent menuIntent(int id) {
        shadowOf(activity).clickMenuItem(id);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuShowsItsItemsAndOpensTheirLinks() {
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // The toolbar must show its items in this order.
        assertEquals(Arrays.asList("Videos", "Share", "Songs", "More apps"), titles);
        Intent videos = menuIntent(R.id.Videos);
        assertEquals(Intent.ACTION_VIEW, videos.getAction());
        assertEquals(activity.getString(R.string.UrlVideos), videos.getDataString());
        assertEquals(activity.getString(R.string.Urlfacebook), menuIntent(R.id.Songs).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", menuIntent(R.id.MoreApps).getDataString());
    }

    @Test
    public void shareOffersTheStoreLink() {
        // The item with id action_settings is the one that opens the share chooser.
        Intent chooser = menuIntent(R.id.action_settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("http://play.google.com/store/apps/details?id=com.wellerex.mp3.songs", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bannerShowsThePlaceholder() {
        // setBackgroundColor stores a ColorDrawable, so the type check passes once loadAd has run.
        assertEquals("Ad", text(activity.findViewById(R.id.adView)));
        assertTrue(activity.findViewById(R.id.adView).getBackground() instanceof ColorDrawable);
    }
}

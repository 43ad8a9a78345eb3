/*
 * Presents a fixed list of remote audio tracks in a vertical list backed by the custom player
 * view, and lets the user play or delete entries from it. onCreate builds the playlist, hands it
 * to the player and only then builds the adapter from the player's own playlist, so the list and
 * the player index the same entries. Playback status arrives through the player's listener
 * callbacks, and time and completion updates are turned into a 0..1 progress value for the
 * matching row. The activity also loads a banner ad, posts the player's notification when paused,
 * releases the player when destroyed, and handles an options menu of outside links and a share
 * action.
 */
package com.wellerex.mp3.songs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.wellerex.mp3.PopMusicRussia.BvAudio;
import com.wellerex.mp3.PopMusicRussia.BvPlayerView;
import com.wellerex.mp3.PopMusicRussia.BvStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Registers itself with the player both as the handler for unusable track paths and as the
 * receiver of playback status changes.
 */
public class MP3Activity extends AppCompatActivity implements BvPlayerView.OnInvalidPathListener, BvPlayerView.BvPlayerViewStatusListener  {


    /**
     * Log tag built from the class name, used by the progress debug line.
     */
    private final static String TAG = MP3Activity.class.getSimpleName();

    /**
     * Created in adapterSetup from the player's playlist and used afterwards by the click, removal
     * and progress paths.
     */
    private AudioAdapter audioAdapter;
    private BvPlayerView player;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3);

        // The banner ad is requested right away with a default request that carries no targeting
        // extras.
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        recyclerView = findViewById(R.id.recyclerView);
        player = findViewById(R.id.bvplayer);


        // Each entry is created from a display title and a remote URL, and entries are appended in
        // display order.
        ArrayList<BvAudio> bvAudios = new ArrayList<>();

        bvAudios.add(BvAudio.createFromURL("Клип Еркеш Есмахан – Кайда ", "http://dl8.mp3party.net/download/8453070"));
        bvAudios.add(BvAudio.createFromURL("Макс Барских — Туманы/Неверная",  "http://dl4.mp3party.net/download/4668533"));
        bvAudios.add(BvAudio.createFromURL("БАНД'ЭРОС - Дорога к тебе","http://dl9.mp3party.net/download/8467542"));
        bvAudios.add(BvAudio.createFromURL("L'ONE feat. Jasmine - Дорога",  "http://dl4.mp3party.net/download/4731814"));
        bvAudios.add(BvAudio.createFromURL("Andra - Shukar","https://www.sadecemp3indir.com/uploads/mp3/0fb4bcba7b8cb73d388dffd12621fcf1.mp3"));
        bvAudios.add(BvAudio.createFromURL("EMIN & АНИ ЛОРАК - Проститься",  "http://vipmp3.biz/upload/ani-lorak-amp-emin-prostitsya.mp3"));
        bvAudios.add(BvAudio.createFromURL("ХЛЕБ - Курточка Stone Island","http://s1.rump3.net/mp3/2017/10/Hleb_-_Kurtochka_Stone_Island.mp3"));
        bvAudios.add(BvAudio.createFromURL("Алексей Воробьев / Alex Sparrow - Я тебя люблю Best Pranks",   "http://dl10.mp3party.net/download/8486108"));
        bvAudios.add(BvAudio.createFromURL("SEREBRO - In Space","http://s4.faz-dl.xyz/mr-reese/single/september2017/week4/SEREBRO%20-%20In%20Space%20-%20MP3%20320.mp3"));
        bvAudios.add(BvAudio.createFromURL("МАКСИМ ФАДЕЕВ FEAT. НАРГИЗ – ВДВОЁМ",  "http://dl3.mp3party.net/download/4485731"));
        bvAudios.add(BvAudio.createFromURL("Mad Men - Бері жақында",  "http://sazalem.com/audio/210210618959ea2767cbbaa413567212.mp3"));
        bvAudios.add(BvAudio.createFromURL("Elvira T - Мутный",  "http://dl11.mp3party.net/download/8501913"));
        bvAudios.add(BvAudio.createFromURL("Казался странным - Елена Темникова",  "http://dl11.mp3party.net/download/8500957"));
        bvAudios.add(BvAudio.createFromURL("Руки Вверх - Плачешь в темноте","http://s1.rump3.net/mp3/2017/10/Ruki_Vverh_-_Plachesh_V_Temnote.mp3"));
        bvAudios.add(BvAudio.createFromURL("Open Kids ft. NEBO5 - Поколение Танцы", "http://dl5.mp3party.net/download/7495481"));
        bvAudios.add(BvAudio.createFromURL("Natan - Гипнотайз","http://dl11.mp3party.net/download/8501110"));
        bvAudios.add(BvAudio.createFromURL("L'ONE - Возвращение (OST «Притяжение»)",  "http://dl5.mp3party.net/download/7839407"));
        bvAudios.add(BvAudio.createFromURL("Макс Барских — Моя любовь ", "http://dl10.mp3party.net/download/8487163"));
        bvAudios.add(BvAudio.createFromURL("Валерий Меладзе - Свобода или сладкий плен", "http://f.marvarid.net/mp3/Rus/Valerij_Meladze_-_Svoboda_Ili_Sladkij_Plen.mp3"));
        bvAudios.add(BvAudio.createFromURL("EMIN - В пробках",   "http://dl7.mp3party.net/download/8436581"));
        bvAudios.add(BvAudio.createFromURL("DAVLAD- Невероятно",   "http://dl7.mp3party.net/download/8443747"));
        bvAudios.add(BvAudio.createFromURL("Время и Стекло - На Стиле","http://dl5.mp3party.net/download/6329052"));
        bvAudios.add(BvAudio.createFromURL("Айдана Меденова - Айтшы тіке", "http://dl11.mp3party.net/download/8497541"));
        bvAudios.add(BvAudio.createFromURL("LOBODA - Случайная",   "http://dl1.mp3party.net/download/949777"));
        bvAudios.add(BvAudio.createFromURL("Open Kids ft. Quest Pistols Show - Круче всех", "http://dl3.mp3party.net/download/4487646"));
        bvAudios.add(BvAudio.createFromURL("LOBODA — Твои Глазa","http://mp3feed.net/download/EdqCnOAhfmwbRrO-grffi6UHyYXd3n4_HmF37ZZxT65G3-I8EZJ3fKTR_TUrrjS-JkNrZKYnTXPAySz5BxgRNgg85eu50al6qY-6FQ1M9v8/Loboda+%D0%A2%D0%B2%D0%BE%D0%B8+%D0%93%D0%BB%D0%B0%D0%B7%D0%B0+New+2016(mp3feed.net).mp3"));
        bvAudios.add(BvAudio.createFromURL("Тимати feat. Егор Крид - Где ты, где я",   "http://dl2.mp3party.net/download/1918240"));
        bvAudios.add(BvAudio.createFromURL("Мот feat. Ани Лорак - Сопрано",   "http://dl5.mp3party.net/download/7756351"));
        bvAudios.add(BvAudio.createFromURL("SEREBRO - Между нами любовь", "http://dl7.mp3party.net/download/8439333"));
        bvAudios.add(BvAudio.createFromURL("Егор Крид & MOLLY - Если ты меня не любишь", "http://dl6.mp3party.net/download/8418330"));
        bvAudios.add(BvAudio.createFromURL("Open Kids - Хулиганить",   "http://dl9.mp3party.net/download/8462504"));
        bvAudios.add(BvAudio.createFromURL("Лев Валерьянович - Диско","http://dl11.mp3party.net/download/8500952"));
        bvAudios.add(BvAudio.createFromURL("Егор Крид - Потрачу",   "http://dl7.mp3party.net/download/8432172"));
        bvAudios.add(BvAudio.createFromURL("EMIN & A'STUDIO - Если ты рядом","http://dl11.mp3party.net/download/8493055"));
        bvAudios.add(BvAudio.createFromURL("MONATIK - Кружит",   "http://dl2.mp3party.net/download/2484890"));
        bvAudios.add(BvAudio.createFromURL("IOWA - Плохо Танцевать. Премьера клипа!",   "http://dl11.mp3party.net/download/8496376"));
        bvAudios.add(BvAudio.createFromURL("Алиса Кожикина — Я не игрушка","http://dl4.mp3party.net/download/5716924"));
        bvAudios.add(BvAudio.createFromURL("Ленинград — Сиськи","http://dl3.mp3party.net/download/4487580"));
        bvAudios.add(BvAudio.createFromURL("Aleksey Vorobev / Alex Sparrow - Most beautiful","http://dl3.mp3party.net/download/3675157"));
        bvAudios.add(BvAudio.createFromURL("Ольга Бузова - Мало половин", "http://dl8.mp3party.net/download/8449717"));
        bvAudios.add(BvAudio.createFromURL("Время и Стекло - Навернопотомучто","http://dl2.mp3party.net/download/2375698"));
        bvAudios.add(BvAudio.createFromURL("Егор Крид - Будильник",   "http://dl1.mp3party.net/download/684468"));
        bvAudios.add(BvAudio.createFromURL("Би-2 feat. Oxxxymiron - Пора возвращаться домой",  "http://dl11.mp3party.net/download/8497729"));
        bvAudios.add(BvAudio.createFromURL("Open Kids - не танцуй!", "http://dl5.mp3party.net/download/7303500"));
        bvAudios.add(BvAudio.createFromURL("Ольга Бузова - Хит-парад",  "http://dl11.mp3party.net/download/8493073"));
        bvAudios.add(BvAudio.createFromURL("Lx24 - Уголёк",  "http://dl4.mp3party.net/download/5619380"));
        bvAudios.add(BvAudio.createFromURL("Анна Семенович - Отпусти бесплатно", "http://dl1-1.mp3party.net/download/52327"));
        bvAudios.add(BvAudio.createFromURL("Полина Гагарина - Драмы больше нет", "http://dl6.mp3party.net/download/8420500"));
        bvAudios.add(BvAudio.createFromURL("Ани Лорак - Удержи мое сердце", "http://dl1.mp3party.net/download/899273"));
        bvAudios.add(BvAudio.createFromURL("Burito - По волнам", "http://dl6.mp3party.net/download/7933846"));
        bvAudios.add(BvAudio.createFromURL("Время и Стекло - Back2Leto", "http://dl8.mp3party.net/download/8452643"));
        bvAudios.add(BvAudio.createFromURL("Мот feat. Бьянка - Абсолютно Всё", "http://dl1.mp3party.net/download/377907"));
        bvAudios.add(BvAudio.createFromURL("Наргиз – Я буду всегда с тобой","http://dl4.mp3party.net/download/4798345"));
        bvAudios.add(BvAudio.createFromURL("Миша Марвин - История", "http://dl11.mp3party.net/download/8494559"));
        bvAudios.add(BvAudio.createFromURL("Время и Стекло - Ритм 122", "http://dl1.mp3party.net/download/742841"));
        bvAudios.add(BvAudio.createFromURL("IOWA - Бьёт Бит","http://dl1.mp3party.net/download/254980"));
        bvAudios.add(BvAudio.createFromURL("Markul feat Oxxxymiron - FATA MORGANA", "http://dl11.mp3party.net/download/8496331"));
        bvAudios.add(BvAudio.createFromURL("Анна Седокова - Не твоя вина", "http://dl11.mp3party.net/download/8495418"));
        bvAudios.add(BvAudio.createFromURL("Ка-тет feat. Oxxxymiron - Машина Прогресса", "http://dl11.mp3party.net/download/8498086"));
        bvAudios.add(BvAudio.createFromURL("Смоки Мо - Палладий", "http://dl6.mp3party.net/download/8418148"));




        // The playlist goes to the player first and the listeners are registered next;
        // adapterSetup runs last because it reads the list back through player.getMyPlaylist().
        player.initPlaylist(bvAudios);
        player.registerInvalidPathListener(this);
        player.registerStatusListener(this);
        adapterSetup();
    }

    /**
     * Wires the row callbacks to the player and attaches a vertical, non-reversed linear layout to
     * the list.
     */
    protected void adapterSetup() {
        audioAdapter = new AudioAdapter(player.getMyPlaylist());
        audioAdapter.setOnItemClickListener(new AudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position is resolved against the player's current playlist, so it
                // stays correct only while that list and the adapter rows keep the same order.
                player.playAudio(player.getMyPlaylist().get(position));
            }

            @Override
            public void onSongItemDeleteClicked(int position) {
                // A short toast shows the raw adapter position before the entry is removed.
                Toast.makeText(MP3Activity.this, "Delete song at position " + position, Toast.LENGTH_SHORT).show();
                removeItem(position);
            }
        });

        // The last argument false keeps the list top to bottom instead of reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(audioAdapter);

        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    @Override
    public void onPause() {
        // Each time the activity leaves the foreground, the player is asked to post its
        // notification.
        super.onPause();
        player.createNotification();
    }


    @Override
    protected void onDestroy() {
        // The player is released after the framework teardown; nothing touches the player after
        // this point.
        super.onDestroy();
        player.kill();
    }

    @Override
    public void onPathError(BvAudio bvAudio) {
        Toast.makeText(this, bvAudio.getPath() + " with problems", Toast.LENGTH_LONG).show();
    }


    /**
     * Removes the track from the player first and then reports the removal to the adapter, so the
     * adapter sees the already shortened list when it rebinds. Change animations are switched on
     * only for this removal and then switched off again, matching the state set in adapterSetup.
     * For example, deleting position 3 of 60 entries leaves 59, and the rows after it shift up by
     * one.
     */
    private void removeItem(int position) {
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(true);
        player.removeAudio(player.getMyPlaylist().get(position));
        audioAdapter.notifyItemRemoved(position);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    /**
     * Left empty on purpose: the status listener interface requires it, but pause needs no change
     * to the list. The continue, playing and prepared callbacks below are empty for the same
     * reason.
     */
    @Override
    public void onPausedStatus(BvStatus bvStatus) {

    }

    @Override
    public void onContinueAudioStatus(BvStatus bvStatus) {

    }

    @Override
    public void onPlayingStatus(BvStatus bvStatus) {

    }

    /**
     * Each time change refreshes the progress of the track named in the status.
     */
    @Override
    public void onTimeChangedStatus(BvStatus bvStatus) {
        updateProgress(bvStatus);
    }

    /**
     * Completion goes through the same progress path, so the row reflects the final reported
     * position.
     */
    @Override
    public void onCompletedAudioStatus(BvStatus bvStatus) {
        updateProgress(bvStatus);
    }

    @Override
    public void onPreparedAudioStatus(BvStatus bvStatus) {

    }


    /**
     * Works out the played fraction of the track and passes it to the adapter for the matching
     * track. The debug line logs the track id, duration and position before the update is posted.
     */
    private void updateProgress(final BvStatus bvStatus) {
        Log.d(TAG, "Song id = " + bvStatus.getBvAudio().getId() + ", song duration = " + bvStatus.getDuration() + "\n song position = " + bvStatus.getCurrentPosition());
        // The adapter update is posted to the UI thread, so list views are changed only on that
        // thread whichever thread delivers the status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The remaining fraction comes first, and because the numerator is cast to float
                // the division is done in floating point rather than integer arithmetic. With a
                // duration of 200000 and a position of 50000 this gives 150000 / 200000 = 0.75.
                float progress = (float) (bvStatus.getDuration() - bvStatus.getCurrentPosition()) / bvStatus.getDuration();
                // Flipping the remaining fraction gives the played fraction, so the 0.75 above
                // becomes 0.25, which equals position / duration.
                progress = 1 - progress;
                audioAdapter.updateProgress(bvStatus.getBvAudio(), progress);
            }
        });
    }


    /**
     * Inflates the main menu; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Each known item id starts an outside activity and leaves ret true to mark the item as
     * handled; unknown ids fall through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch(item.getItemId()){
            case R.id.Videos:
                // Opens the link stored in the UrlVideos string resource in whatever app handles
                // that URI.
                Intent videos = new Intent(Intent.ACTION_VIEW);
                videos.setData(Uri.parse(getString(R.string.UrlVideos)));
                startActivity(videos);

                break;
            case R.id.action_settings:
                // The share text is a store listing link built from this app's package name, so it
                // follows the package without a hard-coded id.
                String appPackageName = getPackageName();

                Intent shareintent = new Intent(Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                shareintent.putExtra(Intent.EXTRA_SUBJECT, "DUNA");
                shareintent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + appPackageName);
                // The chooser lets the user pick the target app each time instead of using a saved
                // default.
                startActivity(Intent.createChooser(shareintent, "Invite and Share this Apps to your lovely friends!!"));
                break;
            case R.id.Songs:
                // The Songs item opens the link stored in the Urlfacebook string resource.
                Intent facebook = new Intent(Intent.ACTION_VIEW);
                facebook.setData(Uri.parse(getString(R.string.Urlfacebook)));
                startActivity(facebook);
                break;

            case R.id.MoreApps:
                // Opens a developer page in the store.
                Intent moreApps = new Intent(Intent.ACTION_VIEW);
                moreApps.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                startActivity(moreApps);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


}

/*
 * Holds the launch and screen-reading helpers that MP3ActivityTest imports statically, so both
 * kinds of test start the app the same way, through the package's launcher intent. The start test
 * prints the action bar, the banner, every row and the player's title and button, then runs the
 * full shutdown.
 */
package com.wellerex.mp3.songs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part of a start, under Robolectric: launches the manifest's launcher activity,
 * prints what the screen shows, then closes it. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The activity class is found by name from the launch intent's component. The cast is
     * unchecked because Class.forName returns Class<?>. setup runs the activity through to resume,
     * with the launch intent attached.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup();
    }

    // Scrolls to each row, as a user would, and reads its title.
    static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // Idling the main looper lets the scroll lay out and bind the row. Until then the
            // holder for a position that has not been seen yet would be null.
            shadowOf(Looper.getMainLooper()).idle();
            titles.add(text(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)));
        }
        return titles;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void start() throws Exception {
        ActivityController<Activity> controller = launch();
        Activity activity = controller.get();
        System.out.println("Action bar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        System.out.println("Banner: " + text(activity.findViewById(R.id.adView)));
        for (String title : rowTitles((RecyclerView) activity.findViewById(R.id.recyclerView))) {
            System.out.println("Row: " + title + " [Delete]");
        }
        ViewGroup player = activity.findViewById(R.id.bvplayer);
        System.out.println("Player: '" + text(player.getChildAt(0)) + "' [" + text(player.getChildAt(1)) + "]");
        // The full shutdown lets the player's kill run, so the receiver and the notification do
        // not outlive the test.
        controller.pause().stop().destroy();
    }
}

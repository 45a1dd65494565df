/*
 * Launches the app's launcher activity under Robolectric with the camera permission granted, then
 * drives it by hand: it sets the tracker's state and camera pose, draws frames through the
 * renderer read from the activity, and sends a press held for one second. It prints each player's
 * colour and captured points, then pauses, stops and destroys the activity. Last, it reports
 * whether the game loop thread is still alive.
 */
package io.pointcloud.sdksample;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;

import com.lanrilix.larpgame.MainThread;
import com.lanrilix.larpgame.Player;

import io.pointcloud.api.PointCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Starts the app as a device would, with Robolectric as the host: README's start command runs it.
 * It plays the GL thread's part (the renderer's three calls) and a player's finger.
 */
@RunWith(RobolectricTestRunner.class)
public class LarpCasterStart {
    @Test
    public void start() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The grant has to come before setup() so that the activity finds the permission when it
        // starts.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launching " + launcher.getComponent().getClassName());
        ActivityController<LarpCasterActivity> controller = Robolectric.buildActivity(LarpCasterActivity.class, launcher).setup();
        LarpCasterActivity activity = controller.get();
        LarpCasterApplication renderer = ReflectionHelpers.getField(activity, "mApplication");
        // Frames are drawn only once the renderer's mEventManager field is set.
        LarpCasterActivityTest.await(() -> ReflectionHelpers.getField(renderer, "mEventManager") != null);

        PointCloud.setState(4);
        PointCloud.setCameraPose(LarpCasterActivityTest.POSE);
        LarpCasterActivityTest.drawFrames(activity, renderer);
        LarpCasterActivityTest.touch(activity, MotionEvent.ACTION_DOWN);
        // The finger stays down for a second before it lifts.
        Thread.sleep(1000);
        LarpCasterActivityTest.touch(activity, MotionEvent.ACTION_UP);
        // One more frame is drawn after the release.
        renderer.onDrawFrame(null);
        for (Player player : LarpCasterActivityTest.players(renderer)) {
            System.out.println("Player " + player.id + " colour " + Arrays.toString(player.getColor())
                    + ": " + LarpCasterActivityTest.captured(player) + " points captured");
        }

        // The loop is read before destroy so that its thread can still be checked afterwards.
        MainThread loop = ReflectionHelpers.getField(activity, "mMainThread");
        controller.pause().stop().destroy();
        System.out.println("Finished; game loop " + (loop.isAlive() ? "still running" : "ended"));
    }
}

/*
 * Robolectric tests that launch `LarpCasterActivity` from the package's launch intent, as a device
 * would. Setup grants the camera permission, adds an accelerometer, presets the PointCloud state
 * and camera pose, and waits for the renderer's event manager. Shared helpers poll for conditions,
 * touch the content view, count non-zero trail points, and feed one camera frame before running
 * the GL callbacks. The tests cover touch-driven casting and teardown, the point exchange with a
 * `Peer` on an AllJoyn bus, error-free drawing, and conversion of sensor readings to g.
 */
package io.pointcloud.sdksample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrilix.larpgame.MainThread;
import com.lanrilix.larpgame.Player;
import com.lanrilix.larpgame.PlayerLocal;
import com.lanrilix.larpgame.PlayerRemote;
import com.lanrilix.larpgame.network.EventInterface;

import io.pointcloud.api.PointCloud;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.SignalEmitter;
import org.alljoyn.bus.annotation.BusSignalHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The app, through the launched activity as a device would run it. */
@RunWith(RobolectricTestRunner.class)
public class LarpCasterActivityTest {
    /** Identity rotation, camera at (0.5, 0, -1): the captured point is (0.5, 0, -0.7). */
    static final float[] POSE = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0.5f, 0, -1, 1};

    /**
     * Set to null by a test that destroys the activity itself, so `finish` does not destroy it
     * twice.
     */
    private ActivityController<LarpCasterActivity> controller;
    private LarpCasterApplication renderer;

    @Before
    public void launch() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // State 4 is one in which capture is allowed, so touches lead to captured points.
        PointCloud.setState(4);
        PointCloud.setCameraPose(POSE);
        controller = Robolectric.buildActivity(LarpCasterActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        // The renderer is reached through private fields by reflection.
        renderer = ReflectionHelpers.getField(controller.get(), "mApplication");
        // The event manager appears some time after setup returns, so every test first waits for
        // it.
        await(() -> ReflectionHelpers.getField(renderer, "mEventManager") != null);
    }

    @After
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    static void await(BooleanSupplier condition) {
        // Up to 500 polls 10 ms apart, about five seconds. The final assert checks once more and
        // fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static void touch(LarpCasterActivity activity, int action) {
        // The content view's first child takes the touch, at (100, 100) with zero times and no
        // modifier state.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
    }

    /** Points the trail holds that are not still the zeros it starts with. */
    static int captured(Player player) {
        FloatBuffer points = player.getPoints();
        int count = 0;
        // Steps over x, y, z triples; a real point at the origin would not be counted.
        for (int i = 0; i < points.capacity(); i += 3) {
            if (points.get(i) != 0 || points.get(i + 1) != 0 || points.get(i + 2) != 0) {
                count++;
            }
        }
        return count;
    }

    static List<Player> players(LarpCasterApplication renderer) {
        return ReflectionHelpers.getField(renderer, "mPlayers");
    }

    static void drawFrames(LarpCasterActivity activity, LarpCasterApplication renderer) {
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        // 640 × 480 × 3 / 2 bytes is the size of one 640x480 frame in a 4:2:0 layout.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // GL callbacks run with null GL objects, at the same 480x800 surface size as the rules
        // test.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
    }

    private PlayerLocal local() {
        // Index 0 is taken to be the local player, as the cast requires.
        return (PlayerLocal) players(renderer).get(0);
    }

    @Test
    public void heldTouchCastsUntilLiftedAndFinishingEndsTheLoop() throws Exception {
        touch(controller.get(), MotionEvent.ACTION_DOWN);
        await(() -> captured(local()) >= 3);
        touch(controller.get(), MotionEvent.ACTION_UP);
        // 150 ms after lifting, the count is taken.
        Thread.sleep(150);
        int count = captured(local());
        FloatBuffer points = local().getPoints();
        // The first slot holds the point derived from `POSE`.
        assertEquals(0.5f, points.get(0), 1e-6);
        assertEquals(0f, points.get(1), 1e-6);
        assertEquals(-0.7f, points.get(2), 1e-6);
        // Another 300 ms spans three capture intervals, so an unchanged count shows that casting
        // stopped.
        Thread.sleep(300);
        assertEquals(count, captured(local()));

        MainThread loop = ReflectionHelpers.getField(controller.get(), "mMainThread");
        Camera camera = ReflectionHelpers.getField(controller.get(), "mCamera");
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        // Sensor listeners are registered while running. After destroy, the loop thread must have
        // ended, the camera must be released and the listeners must be removed.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        controller.pause().stop().destroy();
        assertFalse(loop.isAlive());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Nulled so the `@After` method skips teardown.
        controller = null;
    }

    /** A second device on the bus. */
    public static class Peer {
        /**
         * Copy-on-write lists, because the signal handler fills them on a bus thread while the
         * test thread reads.
         */
        final List<Long> ids = new CopyOnWriteArrayList<>();
        final List<double[]> points = new CopyOnWriteArrayList<>();

        /**
         * The interface and signal names must match what the app emits, or no signal arrives here.
         */
        @BusSignalHandler(iface = "com.lanrilix.larpgame.network.event", signal = "send")
        public void send(long playerid, double[] point) {
            ids.add(playerid);
            points.add(point);
        }
    }

    @Test
    public void capturedPointsGoToOtherDevicesAndTheirsBecomeRemotePlayers() throws Exception {
        // A separate bus attachment that stands in for the second device.
        BusAttachment bus = new BusAttachment("peer", BusAttachment.RemoteMessage.Receive);
        Peer peer = new Peer();
        bus.registerSignalHandlers(peer);
        // Accepts sessionless signals, so points arrive without joining a session.
        bus.addMatch("sessionless='t'");
        // An empty bus object serves only as the source for the emitter.
        BusObject source = new BusObject() {};
        bus.registerBusObject(source, "/peer");
        bus.connect();
        try {
            touch(controller.get(), MotionEvent.ACTION_DOWN);
            // Waits for at least two signals before lifting the touch.
            await(() -> peer.ids.size() >= 2);
            touch(controller.get(), MotionEvent.ACTION_UP);
            assertEquals(local().id, (long) peer.ids.get(0));
            // Points travel as `double[]`; the z of the first one is −0.7.
            assertEquals(-0.7, peer.points.get(0)[2], 1e-6);

            // Session 0 with global broadcast off, plus the sessionless flag, matches what the
            // peer listens for.
            SignalEmitter emitter = new SignalEmitter(source, 0, SignalEmitter.GlobalBroadcast.Off);
            emitter.setSessionlessFlag(true);
            EventInterface out = emitter.getInterface(EventInterface.class);
            out.send(42L, new double[] {1, 2, 3});
            out.send(42L, new double[] {4, 5, 6});
            // Both sends use id 42, so there must be one remote player at index 1 holding two
            // points. Index 5 is the z of the second point, 6.
            await(() -> players(renderer).size() == 2 && captured(players(renderer).get(1)) == 2);
            Player remote = players(renderer).get(1);
            assertTrue(remote instanceof PlayerRemote);
            assertEquals(42L, remote.id);
            assertEquals(6f, remote.getPoints().get(5), 1e-6);
        } finally {
            bus.disconnect();
        }
    }

    @Test
    public void drawsAFrameWithCameraImagePointCloudAndPlayers() {
        // Two cloud points, (0, 0, 1) and (1, 0, 1).
        PointCloud.setPoints(new float[] {0, 0, 1, 1, 0, 1});
        // Cleared so that only logs from drawing are checked.
        ShadowLog.clear();
        drawFrames(controller.get(), renderer);
        renderer.onDrawFrame(null);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Any log at ERROR or above fails the test, and the failure message names its tag.
            assertTrue(item.tag + ": " + item.msg, item.type < Log.ERROR);
        }
    }

    @Test
    public void sensorReadingsReachTheTrackerInGOnTheNextFrame() {
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.80665f}).build());
        // The reading reaches the tracker only during a frame draw.
        drawFrames(controller.get(), renderer);
        assertEquals(1f, PointCloud.getSensorReading(Sensor.TYPE_ACCELEROMETER)[2], 1e-5);
    }
}

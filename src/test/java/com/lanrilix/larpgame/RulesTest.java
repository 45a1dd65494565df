/*
 * Robolectric unit tests for the game's core rules. They check that the point trail wraps over its
 * oldest slot, and that the event manager queues events sent during dispatch and takes events from
 * several threads without losing any. They also check the camera sprite's texture crop, when point
 * capture is allowed under the PointCloud state and casting, how remote players are registered by
 * id, and the sensor adapter's new-reading flags. The capture test sets the PointCloud state
 * itself before each step, because `setState` is a static call whose value persists between calls.
 */
package com.lanrilix.larpgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.hardware.Sensor;

import io.pointcloud.api.PointCloud;
import io.pointcloud.sdksample.LarpCasterApplication;
import io.pointcloud.sdksample.RenderingHelper;
import io.pointcloud.sdksample.SensorAdapter;
import io.pointcloud.sdksample.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules the game rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void trackedPointsOverwriteTheOldestOnceFull() {
        // 128 points of three floats each, so the buffer holds 384 floats.
        TrackedPoints trail = new TrackedPoints(128);
        // 129 writes is one more than the capacity, so point 129 must land in the slot that held
        // point 1.
        for (int i = 1; i <= 129; i++) {
            trail.addPoint(i, i, i);
        }
        FloatBuffer points = trail.getPoints();
        // Index 0 now holds point 129. Index 3 is slot 1, which still holds point 2. Index 381 is
        // the x of slot 127, which holds point 128. Together these show that wrapping overwrites
        // in place rather than shifting entries.
        assertEquals(129f, points.get(0), 0);
        assertEquals(2f, points.get(3), 0);
        assertEquals(128f, points.get(381), 0);
    }

    @Test
    public void everyListenerGetsEveryEventAndEventsSentDuringDispatchRunNextTick() {
        final EventManager manager = new EventManager();
        // Two distinct objects, so the listener's `==` check picks out only the first.
        final Event first = new EventSpawnParticles(true);
        final Event second = new EventSpawnParticles(false);
        final List<Event> seenByA = new ArrayList<Event>();
        final List<Event> seenByB = new ArrayList<Event>();
        // Listener A sends the second event from inside its own dispatch.
        manager.addListener(event -> {
            seenByA.add(event);
            if (event == first) {
                manager.sendEvent(second);
            }
        });
        manager.addListener(seenByB::add);
        manager.sendEvent(first);
        // The first tick delivers only the first event to both listeners; the second event, queued
        // during that dispatch, must wait.
        manager.tick(0);
        assertEquals(List.of(first), seenByA);
        assertEquals(List.of(first), seenByB);
        // The next tick delivers the second event to both A and B, so B, registered after A, still
        // gets it.
        manager.tick(1);
        assertEquals(List.of(first, second), seenByA);
        assertEquals(List.of(first, second), seenByB);
    }

    @Test
    public void eventsSentFromOtherThreadsWhileTickingAreAllDelivered() throws Exception {
        EventManager manager = new EventManager();
        AtomicInteger delivered = new AtomicInteger();
        manager.addListener(event -> delivered.incrementAndGet());
        // Four threads sending 20000 events each gives the expected 80000.
        Thread[] senders = new Thread[4];
        for (int i = 0; i < senders.length; i++) {
            senders[i] = new Thread(() -> {
                for (int j = 0; j < 20000; j++) {
                    manager.sendEvent(new EventSpawnParticles(true));
                }
            });
            senders[i].start();
        }
        for (Thread sender : senders) {
            // Ticks while senders are still running, so `sendEvent` and `tick` race on the queue.
            while (sender.isAlive()) {
                manager.tick(0);
            }
        }
        // Every sender has finished by now; one last tick delivers whatever was queued after the
        // final loop tick.
        manager.tick(0);
        assertEquals(80000, delivered.get());
    }

    @Test
    public void cameraSpriteCropsThePaddingOffBothEndsOfTheFrame() {
        RenderingHelper helper = new RenderingHelper(RuntimeEnvironment.getApplication(), 1);
        // Viewport 480x800, camera frame 640x480, padding (40, 30). Expected u runs from 40/640 =
        // 0.0625 to (640 − 40)/640 = 0.9375. The top v is 1 − 30/480 = 0.9375, so the padding
        // comes off both ends.
        helper.updateCameraSprite(480, 800, 640, 480, new Point(40, 30));
        // Reads private fields by name, so renaming either field breaks this test.
        Sprite sprite = ReflectionHelpers.getField(helper, "mCameraLandscapeLeftSprite");
        FloatBuffer texcoords = ReflectionHelpers.getField(sprite, "texcoordsBuffer");
        assertEquals(40f / 640, texcoords.get(0), 1e-6);
        assertEquals(1 - 30f / 480, texcoords.get(1), 1e-6);
        assertEquals(600f / 640, texcoords.get(2), 1e-6);
    }

    /** How many points the task captures on one tick. */
    private static int capturesAt(EventManager manager, TaskCapturePoints task, List<Event> seen, double time) {
        // The task ticks first so that anything it queues is delivered to `seen` by the manager
        // tick in the same call.
        task.tick(time);
        manager.tick(time);
        int count = 0;
        for (Event event : seen) {
            count += event instanceof EventPointCapture ? 1 : 0;
        }
        // Cleared so each call counts only its own tick.
        seen.clear();
        return count;
    }

    @Test
    public void capturesOnlyInStatesFourAndSevenWhileCastingAndEveryHundredMilliseconds() {
        EventManager manager = new EventManager();
        TaskCapturePoints task = new TaskCapturePoints(manager);
        List<Event> seen = new ArrayList<Event>();
        manager.addListener(task);
        manager.addListener(seen::add);
        // State 4 but not casting yet, so nothing is captured.
        PointCloud.setState(4);
        assertEquals(0, capturesAt(manager, task, seen, 1000));
        // Handed to the task directly, bypassing the queue; the test relies on this to start
        // casting.
        task.invoke(new EventSpawnParticles(true));
        // Casting, but state 3 still blocks capture.
        PointCloud.setState(3);
        assertEquals(0, capturesAt(manager, task, seen, 1000));
        PointCloud.setState(7);
        // At t=1000 one point is captured, even though an earlier rejected tick also ran at 1000.
        // At 1099, 99 ms later, there is none. At 1100 there is exactly one, so the 100 ms
        // interval is inclusive.
        assertEquals(1, capturesAt(manager, task, seen, 1000));
        assertEquals(0, capturesAt(manager, task, seen, 1099));
        assertEquals(1, capturesAt(manager, task, seen, 1100));
    }

    @Test
    public void oneRemotePlayerPerIdRegisteredOnce() {
        // A real application built on the Robolectric context with a fresh sensor adapter.
        LarpCasterApplication application = new LarpCasterApplication(RuntimeEnvironment.getApplication(), new SensorAdapter());
        PlayerManager manager = new PlayerManager(application);
        // Id 7 arrives twice and id 8 once. The test expects two players, and the second point for
        // id 7 goes into the same trail at indices 3–5, so index 3 reads 4.
        manager.invoke(new EventPointNotification(7, new float[] {1, 2, 3}));
        manager.invoke(new EventPointNotification(7, new float[] {4, 5, 6}));
        manager.invoke(new EventPointNotification(8, new float[] {7, 8, 9}));
        // Player order follows the order in which each id first appeared.
        List<Player> players = ReflectionHelpers.getField(application, "mPlayers");
        assertEquals(2, players.size());
        assertEquals(7, players.get(0).id);
        assertEquals(4f, players.get(0).getPoints().get(3), 0);
        assertEquals(8, players.get(1).id);
    }

    @Test
    public void gyroscopeStaysUnscaledGettersClearFlagsOtherSensorsAreIgnored() {
        SensorAdapter adapter = new SensorAdapter();
        // Values (1, 2, 3) must come back unchanged, so no unit scaling is applied to gyroscope
        // readings.
        adapter.onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE), new float[] {1, 2, 3}).build());
        // A light-sensor event must set no flag.
        adapter.onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_LIGHT), new float[] {9, 9, 9}).build());
        assertTrue(adapter.hasNewRotationRate());
        assertArrayEquals(new float[] {1, 2, 3}, adapter.getRotationRate(), 0);
        // Reading the rate clears its flag.
        assertFalse(adapter.hasNewRotationRate());
        assertFalse(adapter.hasNewAcceleration() || adapter.hasNewGravity() || adapter.hasNewLinearAcceleration());
    }
}

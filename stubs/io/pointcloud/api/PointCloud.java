/*
 * Stand-in for the PointCloud tracker, a native engine that can't be had here. It tracks nothing:
 * it reports the state, camera pose and points last set on it (state 0, identity pose and no points
 * at first) and keeps the last reading of each sensor handed to it.
 */
package io.pointcloud.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PointCloud {
    private static volatile int sState;
    private static volatile float[] sCameraPose = {
        1f, 0f, 0f, 0f,
        0f, 1f, 0f, 0f,
        0f, 0f, 1f, 0f,
        0f, 0f, 0f, 1f,
    };
    private static volatile PointCloudPoints sPoints = new PointCloudPoints(new float[0]);
    private static final Map<Integer, float[]> sSensorReadings = new ConcurrentHashMap<Integer, float[]>();

    public static int getState() {
        return sState;
    }

    public static void setState(int state) {
        sState = state;
    }

    /**
     * Column-major 4x4; the translation is at indices 12 to 14.
     */
    public static float[] getCameraPose() {
        return sCameraPose;
    }

    public static void setCameraPose(float[] pose) {
        sCameraPose = pose.clone();
    }

    public static PointCloudPoints getPoints() {
        return sPoints;
    }

    public static void setPoints(float[] xyz) {
        sPoints = new PointCloudPoints(xyz);
    }

    /**
     * Keeps a copy of the reading of the given android.hardware.Sensor type.
     */
    public static void pushSensorReading(int sensorType, float[] values) {
        sSensorReadings.put(sensorType, values.clone());
    }

    public static float[] getSensorReading(int sensorType) {
        return sSensorReadings.get(sensorType);
    }
}

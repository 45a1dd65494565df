/*
 * Caches the latest three-axis reading for each of four motion sensor types, with a flag per type
 * that an update sets and the matching getter clears, so a caller polls hasNewX and then calls
 * getX. Accelerometer, gravity and linear acceleration readings are stored in multiples of
 * standard gravity; gyroscope readings are stored unscaled.
 */
package io.pointcloud.sdksample;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorAdapter implements SensorEventListener {
    
    private float[] mAcceleration;
    private boolean mHasNewAcceleration;
    
    private float[] mLinearAcceleration;
    private boolean mHasNewLinearAcceleration;
    
    private float[] mGravity;
    private boolean mHasNewGravity;
    
    private float[] mRotationRate;
    private boolean mHasNewRotationRate;
    
    public SensorAdapter() {
        mAcceleration = new float[3];
        mLinearAcceleration = new float[3];
        mGravity = new float[3];
        mRotationRate = new float[3];
    }
    
    public boolean hasNewAcceleration() {
        return mHasNewAcceleration;
    }
    
    public boolean hasNewLinearAcceleration() {
        return mHasNewLinearAcceleration;
    }
    
    public boolean hasNewGravity() {
        return mHasNewGravity;
    }
    
    public boolean hasNewRotationRate() {
        return mHasNewRotationRate;
    }
    
    /**
     * Each getter returns the cached array itself, so a later sensor event overwrites the values a
     * caller still holds.
     */
    public float[] getAcceleration() {
        mHasNewAcceleration = false;
        return mAcceleration;
    }
    
    public float[] getLinearAcceleration() {
        mHasNewLinearAcceleration = false;
        return mLinearAcceleration;
    }
    
    public float[] getGravity() {
        mHasNewGravity = false;
        return mGravity;
    }
    
    public float[] getRotationRate() {
        mHasNewRotationRate = false;
        return mRotationRate;
    }
    
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    
    public void onSensorChanged(SensorEvent event) {
        // Only the first three values of each event are read; events from other sensor types are
        // ignored.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                updateSensorValueVector(event.values, mAcceleration);
                mHasNewAcceleration = true;
                break;
            case Sensor.TYPE_GYROSCOPE:
                System.arraycopy(event.values, 0, mRotationRate, 0, 3);
                mHasNewRotationRate = true;
                break;
            case Sensor.TYPE_GRAVITY:
                updateSensorValueVector(event.values, mGravity);
                mHasNewGravity = true;
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                updateSensorValueVector(event.values, mLinearAcceleration);
                mHasNewLinearAcceleration = true;
                break;
            default:
                break;
        }
    }
    
    private void updateSensorValueVector(float[] newValues, float[] targetVector) {
        // Example: 9.80665 m/s² × 0.10197162 ≈ 1.0.
        float scalar = 0.10197162f; // Converts m/s^2 to multiples of standard gravity
        for (int i = 0; i < 3; i++) {
            targetVector[i] = newValues[i] * scalar;
        }
    }
}

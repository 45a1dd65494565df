package io.pointcloud.sdksample;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.lanrilix.larpgame.MainThread;

import java.io.IOException;

/**
 * The launcher: a GL view drawn by LarpCasterApplication, the game loop in MainThread, and the
 * camera and motion sensors while the activity is in front.
 */
public class LarpCasterActivity extends Activity {

    private static final int[] SENSOR_TYPES = {
        Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION,
    };

    private SensorAdapter mSensorAdapter;
    private LarpCasterApplication mApplication;
    private GLSurfaceView mGLView;
    private MainThread mMainThread;
    private Camera mCamera;
    /** Devices deliver preview frames only to a camera that has a preview target. */
    private SurfaceTexture mPreviewTexture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorAdapter = new SensorAdapter();
        mApplication = new LarpCasterApplication(this, mSensorAdapter);
        mGLView = new GLSurfaceView(this);
        mGLView.setEGLContextClientVersion(2);
        mGLView.setRenderer(mApplication);
        mGLView.setOnTouchListener(mApplication);
        setContentView(mGLView);

        mMainThread = new MainThread(this, mApplication);
        mMainThread.setRunning(true);
        mMainThread.start();

        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * A permission granted from the dialog takes effect here, as the activity resumes after it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        for (int type : SENSOR_TYPES) {
            sensorManager.registerListener(mSensorAdapter, sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_GAME);
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mCamera = Camera.open();
            mCamera.setPreviewCallback(mApplication);
            try {
                mPreviewTexture = new SurfaceTexture(0);
                mCamera.setPreviewTexture(mPreviewTexture);
            } catch (IOException e) {
                Log.e("LarpCasterActivity", "setPreviewTexture", e);
            }
            mCamera.startPreview();
        }
    }

    @Override
    protected void onPause() {
        mGLView.onPause();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mSensorAdapter);
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mPreviewTexture.release();
        }
        super.onPause();
    }

    /**
     * Ending the loop shuts the network down and kills the tasks before the thread ends.
     */
    @Override
    protected void onDestroy() {
        mMainThread.setRunning(false);
        try {
            mMainThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onDestroy();
    }
}

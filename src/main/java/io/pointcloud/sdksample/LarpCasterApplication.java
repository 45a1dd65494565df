package io.pointcloud.sdksample;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.lanrilix.larpgame.EventManager;
import com.lanrilix.larpgame.EventSpawnParticles;
import com.lanrilix.larpgame.Player;

import io.pointcloud.api.PointCloud;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The app's renderer: draws the camera image, the tracker's points and every player's trail, feeds
 * the tracker the motion sensors and turns touches into casting. Players arrive from MainThread and
 * camera frames from the camera while frames are drawn on the GL thread.
 */
public class LarpCasterApplication implements GLSurfaceView.Renderer, Camera.PreviewCallback, View.OnTouchListener {

    private final Context mContext;
    private final SensorAdapter mSensorAdapter;
    private final RenderingHelper mRenderingHelper;
    private final List<Player> mPlayers = new CopyOnWriteArrayList<Player>();
    private volatile EventManager mEventManager;

    private final float[] mProjectionMatrix = new float[16];
    private int mTrackpointTexture, mCameraTexture;
    private int mViewportWidth, mViewportHeight;

    /** The newest preview frame (NV21) and its size, and the one last uploaded. */
    private volatile byte[] mCameraFrame;
    private volatile int mCameraFrameWidth, mCameraFrameHeight;
    private Camera mPreviewCamera;
    private byte[] mUploadedFrame;
    private int mFrameWidth, mFrameHeight;

    public LarpCasterApplication(Context context, SensorAdapter sensorAdapter) {
        mContext = context;
        mSensorAdapter = sensorAdapter;
        mRenderingHelper = new RenderingHelper(context, context.getResources().getDisplayMetrics().density);
    }

    public void addPlayer(Player player) {
        mPlayers.add(player);
    }

    public void setEventManager(EventManager eventManager) {
        mEventManager = eventManager;
    }

    /**
     * Casting lasts while a finger is down; nothing is sent before the event manager is set.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        EventManager eventManager = mEventManager;
        if (eventManager == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            eventManager.sendEvent(new EventSpawnParticles(true));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            eventManager.sendEvent(new EventSpawnParticles(false));
        }
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (camera != mPreviewCamera) {
            // The size holds while the preview runs, and reading the parameters is costly.
            Camera.Size size = camera.getParameters().getPreviewSize();
            mCameraFrameWidth = size.width;
            mCameraFrameHeight = size.height;
            mPreviewCamera = camera;
        }
        mCameraFrame = data;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mRenderingHelper.onSurfaceCreated(gl, config);
        mTrackpointTexture = TextureUtilities.loadPNGTexture(mContext, R.drawable.trackpoint);
        mCameraTexture = TextureUtilities.createTexture();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mRenderingHelper.onSurfaceChanged(gl, width, height);
        Matrix.perspectiveM(mProjectionMatrix, 0, 45f, (float) width / height, 0.1f, 100f);
        mViewportWidth = width;
        mViewportHeight = height;
        updateCameraSprite();
    }

    private void updateCameraSprite() {
        if (mViewportWidth > 0 && mFrameWidth > 0) {
            mRenderingHelper.updateCameraSprite(mViewportWidth, mViewportHeight, mFrameWidth, mFrameHeight, new Point(0, 0));
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        feedTracker();
        mRenderingHelper.beginFrame();
        byte[] frame = mCameraFrame;
        if (frame != null && frame != mUploadedFrame) {
            uploadLuminance(frame, mCameraFrameWidth, mCameraFrameHeight);
        }
        if (mUploadedFrame != null) {
            mRenderingHelper.renderCameraFrame(mContext.getResources().getConfiguration().orientation, mCameraTexture);
        }
        mRenderingHelper.updateMatrices(mProjectionMatrix, PointCloud.getCameraPose());
        mRenderingHelper.renderPointCloud();
        for (Player player : mPlayers) {
            mRenderingHelper.drawParticles(player.getPoints(), mTrackpointTexture, player.getColor());
        }
        mRenderingHelper.drawLogo();
    }

    /**
     * NV21 starts with width x height bytes of luminance, which is all the background needs.
     */
    private void uploadLuminance(byte[] frame, int width, int height) {
        if (width != mFrameWidth || height != mFrameHeight) {
            mFrameWidth = width;
            mFrameHeight = height;
            updateCameraSprite();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mCameraTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, 0, width * height));
        mUploadedFrame = frame;
    }

    private void feedTracker() {
        if (mSensorAdapter.hasNewAcceleration()) {
            PointCloud.pushSensorReading(Sensor.TYPE_ACCELEROMETER, mSensorAdapter.getAcceleration());
        }
        if (mSensorAdapter.hasNewGravity()) {
            PointCloud.pushSensorReading(Sensor.TYPE_GRAVITY, mSensorAdapter.getGravity());
        }
        if (mSensorAdapter.hasNewLinearAcceleration()) {
            PointCloud.pushSensorReading(Sensor.TYPE_LINEAR_ACCELERATION, mSensorAdapter.getLinearAcceleration());
        }
        if (mSensorAdapter.hasNewRotationRate()) {
            PointCloud.pushSensorReading(Sensor.TYPE_GYROSCOPE, mSensorAdapter.getRotationRate());
        }
    }
}

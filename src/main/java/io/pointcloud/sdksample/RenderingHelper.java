/*
 * Coordinates per-frame GL drawing of a full-screen camera image, a point cloud drawn as
 * particles, and a logo overlay, switching depth, blend and legacy lighting state around each. It
 * owns one particle renderer and one 2D texture renderer and sends every sprite through the latter
 * with an identity matrix, so sprite coordinates are clip space. onSurfaceCreated must run first
 * to load textures and shaders. onSurfaceChanged must run before drawLogo, updateCameraSprite
 * before renderCameraFrame, and updateMatrices before renderPointCloud, since each fills fields
 * the later call reads.
 */
package io.pointcloud.sdksample;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import io.pointcloud.api.PointCloud;
import io.pointcloud.api.PointCloudPoints;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderingHelper {
    
    private static final float[] COLOR_WHITE = {1.0f, 1.0f, 1.0f, 1.0f};
    
    /**
     * Allocated on the first updateMatrices and overwritten by every later one.
     */
    private float[] mMVPMatrix;
    private float[] mProjectionMatrix;
    private float[] mCameraMatrix;
    private float[] mIdMatrix = {
        1f, 0f, 0f, 0f,
        0f, 1f, 0f, 0f,
        0f, 0f, 1f, 0f,
        0f, 0f, 0f, 1f,
    };
    
    private RenderParticles mParticleRender;
    private Render2DTexture mTexture2DRender;
    
    private int mViewportWidth, mViewportHeight;
    private int mLogoTexture;
    private int mPointTexture;
    private Sprite mLogoSprite, mCameraPortraitSprite, mCameraLandscapeLeftSprite, mCameraLandscapeRightSprite;
    
    private float mUIScaleFactor;
    private Context mContext;
    
    public RenderingHelper(Context context, float scaleFactor) {
        mParticleRender = new RenderParticles();
        mTexture2DRender = new Render2DTexture();
        mContext = context;
        mUIScaleFactor = scaleFactor;
    }
    
    /**
     * Keeps references to the caller's arrays, not copies, so later changes by the caller reach
     * the camera position the particle shader gets, but not the MVP product, which is computed
     * only here.
     */
    public void updateMatrices(float[] projectionMatrix, float[] cameraMatrix) {
        mProjectionMatrix = projectionMatrix;
        mCameraMatrix = cameraMatrix;
        if (mMVPMatrix == null)
            mMVPMatrix = new float[mProjectionMatrix.length];
        // Projection is the left operand, so the camera transform is applied to points first.
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mCameraMatrix, 0);
    }
    
    public void switchToOrtho() {
        disableLighting();
        checkGLError("disableLighting");
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }
    
    public void switchToCamera() {
        enableLighting();
        checkGLError("enableLighting");
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }
    
    private void initLighting() {
    }
    
    private void enableLighting() {
        GLES20.glEnable(GLES10.GL_LIGHTING);
        GLES20.glEnable(GLES10.GL_LIGHT0);
        // Discard the error raised by the legacy capabilities
        GLES20.glGetError();
    }
    
    private void disableLighting() {
        GLES20.glDisable(GLES10.GL_LIGHTING);
        GLES20.glDisable(GLES10.GL_LIGHT0);
        // Discard the error raised by the legacy capabilities
        GLES20.glGetError();
    }
    
    public void renderPointCloud() {
        int pointCloudState = PointCloud.getState();
        if (pointCloudState != 3 && pointCloudState != 4) {
            // Only render point cloud in states 3 and 4
            return;
        }
        PointCloudPoints points = PointCloud.getPoints();
        if (points.size <= 0) {
            // No need to render when nothing to render
            return;
        }
        // switchToCamera runs first and its lighting and depth settings are then undone, so points
        // are drawn without depth testing and alpha-blended.
        switchToCamera();
        disableLighting();
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // RenderParticles.draw replaces this blend function with additive blending and returns
        // with depth testing enabled.
        drawParticles(points.points, mPointTexture, COLOR_WHITE);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
    
    public void drawLogo() {
        checkGLError("Start drawLogo");
        switchToOrtho();
        checkGLError("switchToOrtho");
        GLES20.glEnable(GLES20.GL_BLEND);
        drawSprite(mLogoSprite, mLogoTexture);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
    
    public void beginFrame() {
        // Only the depth buffer is cleared; the clear color set here affects only later color
        // clears.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
    }
    
    public void renderCameraFrame(int orientationFlag, int textureHandle) {
        // With depth testing off the camera quad writes no depth, so later 3D draws are not hidden
        // behind it.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        checkGLError("renderCameraFrame");
        if (orientationFlag == 1) {
            drawSprite(mCameraPortraitSprite, textureHandle);
        } else if (orientationFlag == 3) {
            drawSprite(mCameraLandscapeRightSprite, textureHandle);
        } else {
            drawSprite(mCameraLandscapeLeftSprite, textureHandle);
        }
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }
    
    /**
     * The sprites fill clip space from -1 to 1. For a 640x480 frame with padding (40, 0), u0 =
     * 40/640 = 0.0625, u1 = 600/640 = 0.9375 and v1 = 1.
     */
    public void updateCameraSprite(int viewportWidth, int viewportHeight, int frameWidth, int frameHeight, Point padding) {
        float u0, v0, u1, v1;
        
        // Padding trims the same margin from both sides of each axis; zero padding gives the full
        // 0 to 1 range.
        u0 = (float)padding.x / frameWidth;
        v0 = (float)padding.y / frameHeight;
        u1 = (float)(frameWidth - padding.x) / frameWidth;
        v1 = (float)(frameHeight - padding.y) / frameHeight;
        mCameraPortraitSprite = new Sprite(-1, -1, 2, 2, u0, v1, u1, v0); // v0 and v1 swapped
        mCameraLandscapeRightSprite = new Sprite(-1, -1, 2, 2, u1, v0, u0, v1, false); // u0 and u1 swapped
        mCameraLandscapeLeftSprite = new Sprite(-1, -1, 2, 2, u0, v0, u1, v1, true); // flipped
    }
    
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        mViewportWidth = width;
        mViewportHeight = height;
        
        // Setup sprites
        mLogoSprite = new Sprite(-1, -1, 2f * mUIScaleFactor * 262f / width, 2f * mUIScaleFactor * 54f / height, 0, 0, 1f, 1f);
        
        GLES20.glViewport(0, 0, mViewportWidth, mViewportHeight);
        switchToOrtho();
    }
    
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        /* --- Setup Lighting --- */
        initLighting();
        
        /* --- Load Textures --- */
        mLogoTexture = TextureUtilities.loadPNGTexture(mContext, R.drawable.pointcloud_logo);
        // Textures and programs need the live GL context, which is why they are loaded here and
        // not in the constructor.
        mPointTexture = TextureUtilities.loadPNGTexture(mContext, R.drawable.trackpoint);
        
        /* --- Load OpenGL Render Classes --- */
        mParticleRender.init(mContext);
        mTexture2DRender.init(mContext);
    }
    
    public float[] getMVPMatrix() {
        return mMVPMatrix;
    }
    
    public float[] getIdentityMatrix() {
        return mIdMatrix;
    }
    
    public void drawParticles(FloatBuffer buffer, int textureHandle, float[] color) {
        checkGLError("Start: drawParticles");
        mParticleRender.draw(buffer, mCameraMatrix, getMVPMatrix(), textureHandle, color);
        checkGLError("End: drawParticles");
    }
    
    public void drawSprite(Sprite sprite, int textureHandle) {
        checkGLError("Start: drawSprite");
        drawSprite(sprite, textureHandle, COLOR_WHITE);
    }
    
    public void drawSprite(Sprite sprite, int textureHandle, float[] color) {
        checkGLError("Start: drawSprite w/color");
        sprite.draw(mTexture2DRender, mIdMatrix, textureHandle, color);
        checkGLError("End: drawSprite");
    }
    
    /**
     * Reports at most one pending error flag per call, logged as its numeric code under the given
     * tag.
     */
    public static void checkGLError(String tag) {
        int error;
        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("GLError", tag + ": " + error);
        }
    }
    
}

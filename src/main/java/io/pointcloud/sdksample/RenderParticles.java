/*
 * Draws a buffer of x,y,z positions as textured GL points that blend additively, using a shader
 * program built from two asset files. init must run first, with a current GL context, because it
 * builds the program and stores the attribute and uniform locations that draw reuses on each call.
 * draw sets the program, vertex data, uniforms and blending, draws, then turns blending off and
 * depth testing back on. Each GL step is followed by a glGetError check that logs under the step's
 * tag.
 */
package io.pointcloud.sdksample;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.openglesbook.common.ESShader;
import com.lanrilix.utility.AndroidFS;

import java.nio.FloatBuffer;

public class RenderParticles {

	private final int mBytesPerFloat = 4;
	private final int mPositionDataSize = 3;
	/**
	 * Stride of 12 bytes, meaning three 4-byte floats packed with no gap between points.
	 */
	private final int mPositionFloatStrideBytes = mPositionDataSize * mBytesPerFloat;

	private int mProgramHandle;
	private int mMVPMatrixUniformHandle, mCameraPosUniformHandle, mColorUniformHandle;
	private int mTextureUniformHandle;
	private int mPointPositionHandle;

	public void init(Context context) {
		final String vertexShader = AndroidFS.loadAssetAsString("Particle.vsh", context);
		final String fragmentShader = AndroidFS.loadAssetAsString("Particle.fsh", context);
		
		mProgramHandle = ESShader.loadProgram(vertexShader, fragmentShader);

		mPointPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");

		mCameraPosUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "uCameraPos");
		mMVPMatrixUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
		mColorUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "uColor");
		mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "uTexture");
	}

	public void draw(FloatBuffer particlesPoints, float[] matrixCameraPos, float[] matrixMVP, int textureHandle, float[] setColor) {
		errorChecker("Start");
		GLES20.glUseProgram(mProgramHandle);
		errorChecker("glUseProgram");
		// Rewinds so GL reads from the first float, since a client-side buffer is read from its
		// current position.
		particlesPoints.position(0);
		GLES20.glVertexAttribPointer(mPointPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, mPositionFloatStrideBytes, particlesPoints);
		errorChecker("glVertexAttribPointer");
		GLES20.glEnableVertexAttribArray(mPointPositionHandle);
		errorChecker("glEnableVertexAttribArray");
		// Camera position is the translation part of the camera matrix
		float[] cameraPos = new float[4];
		// Indices 12 to 14 hold the translation of a column-major 4x4 matrix, and w = 1 marks it
		// as a point.
		cameraPos[0] = matrixCameraPos[12];
		cameraPos[1] = matrixCameraPos[13];
		cameraPos[2] = matrixCameraPos[14];
		cameraPos[3] = 1.0f;
		GLES20.glUniform4fv(mCameraPosUniformHandle, 1, cameraPos, 0);
		errorChecker("glUniform3fv");
		GLES20.glUniformMatrix4fv(mMVPMatrixUniformHandle, 1, false, matrixMVP, 0);
		errorChecker("glUniformMatrix4fv");
		GLES20.glUniform4fv(mColorUniformHandle, 1, setColor, 0);
		errorChecker("glUniform4fv");
		// With depth testing off and blending set to SRC_ALPHA, ONE, each particle adds its light
		// whatever the draw order.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		errorChecker("glBlendFunc");
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
		errorChecker("glBindTexture");
		GLES20.glUniform1i(mTextureUniformHandle, 0);
		errorChecker("glUniform1i");
		// Uses capacity, not limit: 300 floats draw 100 points, so the whole buffer must hold
		// positions.
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, particlesPoints.capacity() / mPositionDataSize);
		errorChecker("glDrawArrays");
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}

	/**
	 * glGetError returns one pending error flag and clears it; this only logs and never throws.
	 */
	private void errorChecker(String tag) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e("Particle", tag + ": " + error);
		}
	}
}

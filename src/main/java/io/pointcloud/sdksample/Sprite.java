/*
 * Builds a textured quad from a rectangle and a texture-coordinate range, storing four 2D vertices
 * and four texture coordinates in direct native-order buffers that draw hands to Render2DTexture.
 */
package io.pointcloud.sdksample;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Sprite {
    
    /**
     * Each buffer holds 4 vertices × 2 floats × 4 bytes = 32 bytes.
     */
    private FloatBuffer verticesBuffer = ByteBuffer.allocateDirect(2 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private FloatBuffer texcoordsBuffer = ByteBuffer.allocateDirect(2 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    
    public Sprite(float x, float y, float w, float h, float u1, float v1, float u2, float v2) {
        init(x, y, w, h, u1, v1, u2, v2, false);
    }
    
    public Sprite(float x, float y, float w, float h, float u1, float v1, float u2, float v2, boolean flipU) {
        init(x, y, w, h, u1, v1, u2, v2, flipU);
    }
    
    private void init(float x, float y, float w, float h, float u1, float v1, float u2, float v2, boolean flipU) {
        // Vertices go top-left, bottom-left, bottom-right, top-right, and each buffer is rewound
        // after filling so the renderer reads from the start.
        verticesBuffer.position(0);
        verticesBuffer.put(x);
        verticesBuffer.put(y + h);
        verticesBuffer.put(x);
        verticesBuffer.put(y);
        verticesBuffer.put(x + w);
        verticesBuffer.put(y);
        verticesBuffer.put(x + w);
        verticesBuffer.put(y + h);
        verticesBuffer.position(0);
        // With flipU the u range runs down the left edge and v across the top, instead of the
        // reverse, so the texture's axes are swapped on screen; both branches store 1 − v.
        if (flipU) {
            texcoordsBuffer.position(0);
            texcoordsBuffer.put(u1);
            texcoordsBuffer.put(1f - v1);
            texcoordsBuffer.put(u2);
            texcoordsBuffer.put(1f - v1);
            texcoordsBuffer.put(u2);
            texcoordsBuffer.put(1f - v2);
            texcoordsBuffer.put(u1);
            texcoordsBuffer.put(1f - v2);
            texcoordsBuffer.position(0);
        } else {
            texcoordsBuffer.position(0);
            texcoordsBuffer.put(u1);
            texcoordsBuffer.put(1f - v1);
            texcoordsBuffer.put(u1);
            texcoordsBuffer.put(1f - v2);
            texcoordsBuffer.put(u2);
            texcoordsBuffer.put(1f - v2);
            texcoordsBuffer.put(u2);
            texcoordsBuffer.put(1f - v1);
            texcoordsBuffer.position(0);
        }
    }
    
    public void draw(Render2DTexture renderer, float[] mvp, int textureHandle, float[] setColor) {
        renderer.draw(verticesBuffer, texcoordsBuffer, mvp, textureHandle, setColor);
    }
    
}

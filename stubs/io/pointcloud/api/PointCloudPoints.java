/*
 * Stand-in for the PointCloud tracker's point set (see PointCloud): xyz floats, size points.
 */
package io.pointcloud.api;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PointCloudPoints {
    public final int size;
    public final FloatBuffer points;

    PointCloudPoints(float[] xyz) {
        size = xyz.length / 3;
        points = ByteBuffer.allocateDirect(xyz.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        points.put(xyz).position(0);
    }
}

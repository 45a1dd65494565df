/*
 * Enabled by a particle-spawn event, and only while the point cloud state is 4 or 7, samples the
 * camera pose at most once per 100 ms. Each sample posts the pose, then a point 0.3 units along
 * the camera's z axis.
 */
package com.lanrilix.larpgame;

import io.pointcloud.api.PointCloud;

import java.util.Random;

public class TaskCapturePoints extends Task implements IEventListener {
	private static final int rate = 100;
	private double lastcheck;
	private boolean isCapturing = false;
	Random rand = new Random();
	private final EventManager messageMgr;
	
	public TaskCapturePoints(EventManager eventMgr) {
		messageMgr = eventMgr;
	}

	@Override
	public void tick(double time)
	{
		// Every .1 seconds grab a point from the point cloud
		if (lastcheck + rate > time) {
			// lastcheck moves only after a capture, so while idle the state is polled on every
			// tick.
			return;
		}
		
		int state = PointCloud.getState();
		if ((state == 4 || state == 7)
				&& isCapturing) {
			
			float[] matrix = PointCloud.getCameraPose();
			messageMgr.sendEvent(new EventCameraPosition(matrix));
			
			float[] point = new float[3];
			float x = 0f;
			float y = 0f;
			float z = 0.3f;
			for (int i = 0; i < point.length; i++) {
				// Treats matrix as a column-major 4x4: with x=y=0 this reduces to 0.3 times column
				// 2 plus the translation column at indexes 12 to 14.
				point[i] = x * matrix[i] 
						 + y * matrix[i+4] 
						 + z * matrix[i+8]
						 + matrix[i+12];
			}
			
			lastcheck = time;
			messageMgr.sendEvent(new EventPointCapture(point));
		}
	}

	@Override
	public void invoke(Event event) {
		if (event instanceof EventSpawnParticles ) {
			EventSpawnParticles msg = (EventSpawnParticles) event;
			this.isCapturing = msg.spawn;
		}
	}
	
	
}

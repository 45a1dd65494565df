/*
 * Runs the game loop on its own thread: run() wires an event manager, a local player with a random
 * id, a capture task and a player manager together. It then ticks every registered task with the
 * current time in milliseconds. After each tick, dead tasks are swapped for their successors. Once
 * running is cleared, it shuts down the network handler and kills the remaining tasks.
 */
package com.lanrilix.larpgame;

import android.content.Context;

import com.lanrilix.larpgame.network.AllJoynHandler;

import io.pointcloud.sdksample.LarpCasterApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Random;

public class MainThread extends Thread {
	/**
	 * Starts false, so setRunning(true) must come before start() or the loop exits at once;
	 * volatile lets another thread stop it.
	 */
	private volatile boolean running;
	private Collection<Task> tasks = new HashSet<Task>();
	private LarpCasterApplication mApplication;
	private AllJoynHandler nethandler;

	public MainThread(Context context, LarpCasterApplication application) {
		this.mApplication = application;
		nethandler = new AllJoynHandler(context);
	}
	
	public void setRunning(boolean run) {
		this.running = run;
	}
	
	@Override
	public void run() {
		EventManager evtMgr = new EventManager();
		tasks.add(evtMgr);
		if (nethandler != null) {
			nethandler.init();
			nethandler.setEventManager(evtMgr);
		}
		Random rand = new Random();
		
		PlayerLocal player = new PlayerLocal(rand.nextLong());
		evtMgr.addListener(player);
		
		TaskCapturePoints cappointstask = new TaskCapturePoints(evtMgr);
		tasks.add(cappointstask);
		evtMgr.addListener(cappointstask);
		
		PlayerManager playerMgr = new PlayerManager(mApplication);
		evtMgr.addListener(playerMgr);

		mApplication.addPlayer(player);
		mApplication.setEventManager(evtMgr);

		while(running) {
			double time = getCurrentMillisec();
			// Dead tasks are collected first because removing from the HashSet while iterating it
			// would throw ConcurrentModificationException.
			Collection<Task> deadtasks = new ArrayList<Task>();
			for (Task task : tasks) {
				task.tick(time);
				if (task.isDead()) {
					deadtasks.add(task);
				}
			}
			for (Task task : deadtasks) {
				tasks.remove(task);
				Task next = task.getNext();
				if (next != null) {
					tasks.add(next);
				}
			}
		}
		if (nethandler != null) {
			nethandler.shutdown();
		}
		for (Task task : tasks) {
			task.kill();
		}
	}
	
	/**
	 * System.nanoTime has an arbitrary origin, so only differences matter; for example,
	 * 2,500,000,000 ns gives 2500.0 ms.
	 */
	protected static double getCurrentMillisec() {
		return System.nanoTime() * 1e-6;
	}


}

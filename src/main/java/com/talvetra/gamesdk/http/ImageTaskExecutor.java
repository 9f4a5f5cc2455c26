/*
 * Thread pool for image loading with caller-given core and maximum sizes, a 5-second keep-alive
 * and an unbounded queue, so extra tasks wait in line rather than being rejected while the pool
 * runs.
 */
package com.talvetra.gamesdk.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageTaskExecutor extends ThreadPoolExecutor {
	private static final TimeUnit timeUnit=TimeUnit.SECONDS;
	private ImageTaskExecutor() {
		super(3, 3, 5, timeUnit, new LinkedBlockingQueue<Runnable>(), new DiscardOldestPolicy());
	}
	public ImageTaskExecutor(int corePoolSize,int maximumPoolSize){
		super(corePoolSize, maximumPoolSize, 5, timeUnit, new LinkedBlockingQueue<Runnable>(), new DiscardOldestPolicy());
	}

}

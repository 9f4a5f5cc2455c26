/*
 * Stand-in for the Cocos2d-x engine's activity, org.cocos2dx.lib.Cocos2dxActivity (the engine ships
 * it as source; it is not in the tree). This is a stand-in, not the engine: it keeps only what the
 * game uses. It draws nothing (no renderer is set, so no real GL thread starts); runOnGLThread runs
 * the tasks in order on one thread of its own, as the engine's GL thread does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    // The running activity; the game casts it back to its own activity class.
    private static Context sContext = null;

    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mGLThread = null;
    private Handler mGLHandler = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;

        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());

        // Only the view is set up. Unlike the engine's onCreate, no Cocos2dxHelper,
        // Cocos2dxHandler, renderer or edit box is created.
        setContentView(onCreateView());
    }

    /**
     * The view the engine shows; a subclass may return its own configured view.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * Queues the task for the GL thread; tasks run one after another in the order queued.
     */
    public void runOnGLThread(Runnable pRunnable) {
        mGLHandler.post(pRunnable);
    }

    /**
     * The main-thread handler the engine posts its messages to; a subclass may supply its own.
     */
    public Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GL thread ends with its view; tasks already queued still run.
        mGLThread.quitSafely();
    }
}

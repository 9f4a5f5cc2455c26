/*
 * Stand-in for the Cocos2d-x engine's view, org.cocos2dx.lib.Cocos2dxGLSurfaceView (the engine ships
 * it as source; it is not in the tree). This is a stand-in: a plain GLSurfaceView with no renderer,
 * so it starts no GL thread and draws nothing. setEGLConfigChooser is GLSurfaceView's own.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}

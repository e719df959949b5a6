// Stand-in for ODA Teigha's OpenGL drawing view (com.opendesign.android.TeighaDwgView), which is not
// served. Without the native library there is no renderer: the view draws nothing, and events queued
// for the render thread are dropped (they would call the unloaded TeighaDWGJni). Drag mode and the
// pending translation are kept for the touch code that reads them back.
package com.opendesign.android;

import android.content.Context;
import android.view.View;

public class TeighaDwgView extends View {
    public int _dragMode = 0;
    public float _tx = 0.f;
    public float _ty = 0.f;

    public TeighaDwgView(Context context) {
        super(context);
    }

    public void onLoad() { }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { }

    public void queueEvent(Runnable r) { }

    public void setDragMode(int mode) { _dragMode = mode; }

    public void setTranslation(float tx, float ty) {
        _tx = tx;
        _ty = ty;
    }

    public float getTx() { return _tx; }

    public float getTy() { return _ty; }
}

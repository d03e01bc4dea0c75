// Stand-in for the face-detection engine's AFD_FSDKFace (com.arcsoft.facedetection), which no registry serves
// (the engine is native code for Android devices only): one detected face, its rectangle in image pixels.
package com.arcsoft.facedetection;

import android.graphics.Rect;

public class AFD_FSDKFace {
    private final Rect rect;

    public AFD_FSDKFace(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }

    @Override
    public AFD_FSDKFace clone() {
        return new AFD_FSDKFace(new Rect(rect));
    }

    @Override
    public String toString() {
        return "face " + rect.toShortString();
    }
}

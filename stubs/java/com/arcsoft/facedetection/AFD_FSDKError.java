// Stand-in for the face-detection engine's AFD_FSDKError (com.arcsoft.facedetection), which no registry serves
// (the engine is native code for Android devices only): the result code of an engine call, 0 = success.
package com.arcsoft.facedetection;

public class AFD_FSDKError {
    private final int code;

    AFD_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AFD_FSDKError " + code;
    }
}

// Stand-in for the face-detection engine AFD_FSDKEngine (com.arcsoft.facedetection), which no registry serves
// (the engine is native code for Android devices only). Plain stand-in: it initialises, checks the image it is
// given (NV21 format, buffer size), finds no face, and releases.
package com.arcsoft.facedetection;

import java.util.List;

public class AFD_FSDKEngine {
    public static final int AFD_OPF_0_HIGHER_EXT = 5;
    public static final int CP_PAF_NV21 = 0x802;

    private static final int OK = 0;
    private static final int INVALID_PARAM = 2;
    private static final int NOT_INITIALISED = 5;

    private boolean initialised;

    public AFD_FSDKError AFD_FSDK_InitialFaceEngine(String appId, String key, int orient, int scale, int maxFaces) {
        if (scale <= 0 || maxFaces <= 0) {
            return new AFD_FSDKError(INVALID_PARAM);
        }
        initialised = true;
        return new AFD_FSDKError(OK);
    }

    public AFD_FSDKError AFD_FSDK_StillImageFaceDetection(byte[] data, int width, int height, int format,
                                                         List<AFD_FSDKFace> faces) {
        if (!initialised) {
            return new AFD_FSDKError(NOT_INITIALISED);
        }
        if (format != CP_PAF_NV21 || width <= 0 || height <= 0 || data == null
                || data.length < width * height * 3 / 2 || faces == null) {
            return new AFD_FSDKError(INVALID_PARAM);
        }
        return new AFD_FSDKError(OK);
    }

    public AFD_FSDKError AFD_FSDK_UninitialFaceEngine() {
        if (!initialised) {
            return new AFD_FSDKError(NOT_INITIALISED);
        }
        initialised = false;
        return new AFD_FSDKError(OK);
    }
}

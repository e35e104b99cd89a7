// Stand-in for ARCore's session Config (com.google.ar:core, not served): the settings the app chooses.
package com.google.ar.core;

public class Config {

    public enum FocusMode {FIXED, AUTO}

    public enum PlaneFindingMode {DISABLED, HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL}

    public enum LightEstimationMode {DISABLED, AMBIENT_INTENSITY, ENVIRONMENTAL_HDR}

    public enum CloudAnchorMode {DISABLED, ENABLED}

    public enum AugmentedFaceMode {DISABLED, MESH3D}

    public enum UpdateMode {BLOCKING, LATEST_CAMERA_IMAGE}

    public FocusMode focusMode = FocusMode.FIXED;
    public PlaneFindingMode planeFindingMode = PlaneFindingMode.HORIZONTAL;
    public LightEstimationMode lightEstimationMode = LightEstimationMode.AMBIENT_INTENSITY;
    public CloudAnchorMode cloudAnchorMode = CloudAnchorMode.DISABLED;
    public AugmentedFaceMode augmentedFaceMode = AugmentedFaceMode.DISABLED;
    public UpdateMode updateMode = UpdateMode.BLOCKING;

    public Config(Session session) {
    }

    public Config setFocusMode(FocusMode mode) {
        focusMode = mode;
        return this;
    }

    public Config setPlaneFindingMode(PlaneFindingMode mode) {
        planeFindingMode = mode;
        return this;
    }

    public Config setLightEstimationMode(LightEstimationMode mode) {
        lightEstimationMode = mode;
        return this;
    }

    public Config setCloudAnchorMode(CloudAnchorMode mode) {
        cloudAnchorMode = mode;
        return this;
    }

    public Config setAugmentedFaceMode(AugmentedFaceMode mode) {
        augmentedFaceMode = mode;
        return this;
    }

    public Config setUpdateMode(UpdateMode mode) {
        updateMode = mode;
        return this;
    }
}

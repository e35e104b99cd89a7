// Stand-in for ARCore's session Config (com.google.ar:core, not served): the settings the app chooses; the stand-in
// session runs the same whatever they are.
package com.google.ar.core;

public class Config {

    public enum FocusMode {AUTO}

    public enum PlaneFindingMode {HORIZONTAL_AND_VERTICAL}

    public enum LightEstimationMode {DISABLED}

    public enum CloudAnchorMode {DISABLED}

    public enum AugmentedFaceMode {DISABLED}

    public enum UpdateMode {LATEST_CAMERA_IMAGE}

    public Config(Session session) {
    }

    /**
     * These setters keep nothing, unlike ARCore's Config, which holds them for Session.configure.
     */
    public void setFocusMode(FocusMode mode) {
    }

    public void setPlaneFindingMode(PlaneFindingMode mode) {
    }

    public void setLightEstimationMode(LightEstimationMode mode) {
    }

    public void setCloudAnchorMode(CloudAnchorMode mode) {
    }

    public void setAugmentedFaceMode(AugmentedFaceMode mode) {
    }

    public void setUpdateMode(UpdateMode mode) {
    }
}

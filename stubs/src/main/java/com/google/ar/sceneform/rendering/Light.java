// Stand-in for Sceneform's Light (com.google.ar.sceneform:core, not served): nothing is lit, so its settings change
// nothing.
package com.google.ar.sceneform.rendering;

public class Light {

    public enum Type {DIRECTIONAL}

    public static Builder builder(Type type) {
        return new Builder();
    }

    /**
     * Keeps none of its settings, unlike Sceneform's Light.Builder.
     */
    public static class Builder {

        public Builder setColor(Color color) {
            return this;
        }

        public Builder setShadowCastingEnabled(boolean enabled) {
            return this;
        }

        public Light build() {
            return new Light();
        }
    }
}

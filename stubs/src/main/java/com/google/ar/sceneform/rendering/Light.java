// Stand-in for Sceneform's Light (com.google.ar.sceneform:core, not served): the light's settings only.
package com.google.ar.sceneform.rendering;

public class Light {

    public enum Type {POINT, DIRECTIONAL, SPOTLIGHT}

    public final Type type;
    public Color color = new Color(0xFFFFFFFF);
    public boolean shadowCastingEnabled = true;

    private Light(Type type) {
        this.type = type;
    }

    public static Builder builder(Type type) {
        return new Builder(new Light(type));
    }

    public static class Builder {
        private final Light light;

        Builder(Light light) {
            this.light = light;
        }

        public Builder setColor(Color color) {
            light.color = color;
            return this;
        }

        public Builder setShadowCastingEnabled(boolean enabled) {
            light.shadowCastingEnabled = enabled;
            return this;
        }

        public Light build() {
            return light;
        }
    }
}

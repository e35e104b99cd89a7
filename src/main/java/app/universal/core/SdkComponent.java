/*
 * Built only through its Builder, which collects the AppModule and passes it to the private
 * constructor.
 */
package app.universal.core;

/**
 * The SDK's object graph, built from its modules.
 */
public class SdkComponent {

    public final AppModule appModule;

    private SdkComponent(AppModule appModule) {
        this.appModule = appModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private AppModule appModule;

        public Builder appModule(AppModule appModule) {
            this.appModule = appModule;
            return this;
        }

        /**
         * No check is made here. build() with no appModule set gives a component whose appModule
         * is null.
         */
        public SdkComponent build() {
            return new SdkComponent(appModule);
        }
    }
}

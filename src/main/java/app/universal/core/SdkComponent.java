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

        public SdkComponent build() {
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getName() + " must be set");
            }
            return new SdkComponent(appModule);
        }
    }
}

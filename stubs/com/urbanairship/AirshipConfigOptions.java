// Stand-in for the Airship (Urban Airship) SDK, whose push service can't be had: the app's Airship settings, kept as given.
package com.urbanairship;

/**
 * Holds the app's Airship settings as given: each Builder setter stores one value and returns the
 * builder for chaining, and build() copies every value into the final public fields with no check,
 * so a value never set stays false or null.
 */
public class AirshipConfigOptions {
    public final boolean inProduction;
    public final String developmentAppKey;
    public final String developmentAppSecret;
    public final String productionAppKey;
    public final String productionAppSecret;
    public final String developmentFcmSenderId;
    public final String productionFcmSenderId;
    public final String notificationChannel;

    private AirshipConfigOptions(Builder builder) {
        inProduction = builder.inProduction;
        developmentAppKey = builder.developmentAppKey;
        developmentAppSecret = builder.developmentAppSecret;
        productionAppKey = builder.productionAppKey;
        productionAppSecret = builder.productionAppSecret;
        developmentFcmSenderId = builder.developmentFcmSenderId;
        productionFcmSenderId = builder.productionFcmSenderId;
        notificationChannel = builder.notificationChannel;
    }

    public static class Builder {
        private boolean inProduction;
        private String developmentAppKey;
        private String developmentAppSecret;
        private String productionAppKey;
        private String productionAppSecret;
        private String developmentFcmSenderId;
        private String productionFcmSenderId;
        private String notificationChannel;

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public Builder setDevelopmentAppKey(String key) {
            developmentAppKey = key;
            return this;
        }

        public Builder setDevelopmentAppSecret(String secret) {
            developmentAppSecret = secret;
            return this;
        }

        public Builder setProductionAppKey(String key) {
            productionAppKey = key;
            return this;
        }

        public Builder setProductionAppSecret(String secret) {
            productionAppSecret = secret;
            return this;
        }

        public Builder setDevelopmentFcmSenderId(String senderId) {
            developmentFcmSenderId = senderId;
            return this;
        }

        public Builder setProductionFcmSenderId(String senderId) {
            productionFcmSenderId = senderId;
            return this;
        }

        public Builder setNotificationChannel(String channel) {
            notificationChannel = channel;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}

// Stand-in for the settings of a Helpshift support screen.
package com.helpshift.support;

/**
 * Holds just the custom metadata and contact-us setting given to its builder, returning them
 * unchanged from its getters.
 */
public class ApiConfig {

    private final Metadata customMetadata;
    private final Integer enableContactUs;

    private ApiConfig(Metadata customMetadata, Integer enableContactUs) {
        this.customMetadata = customMetadata;
        this.enableContactUs = enableContactUs;
    }

    public Metadata getCustomMetadata() {
        return customMetadata;
    }

    public Integer getEnableContactUs() {
        return enableContactUs;
    }

    public static class Builder {

        private Metadata customMetadata;
        private Integer enableContactUs;

        public Builder setCustomMetadata(Metadata customMetadata) {
            this.customMetadata = customMetadata;
            return this;
        }

        public Builder setEnableContactUs(Integer enableContactUs) {
            this.enableContactUs = enableContactUs;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(customMetadata, enableContactUs);
        }
    }
}

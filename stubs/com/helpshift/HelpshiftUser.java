// Stand-in for a Helpshift support user. The Core stand-in has no service to log it in to, so it
// keeps nothing.
package com.helpshift;

public class HelpshiftUser {

    public static class Builder {

        public Builder(String identifier, String email) {
        }

        public Builder setName(String name) {
            return this;
        }

        public HelpshiftUser build() {
            return new HelpshiftUser();
        }
    }
}

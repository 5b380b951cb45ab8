// Stand-in for the reason Helpshift gives for a failed user authentication.
package com.helpshift.delegate;

public enum AuthenticationFailureReason {
}

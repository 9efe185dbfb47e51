// Stands in for Reprint's AuthenticationListener (com.github.ajalt.reprint:core, a fingerprint
// library that no registry here serves): the result of Reprint.authenticate.
package com.github.ajalt.reprint.core;

public interface AuthenticationListener {

    void onSuccess(int moduleTag);

    /**
     * A fatal failure ends the attempt; after a non-fatal one the sensor keeps listening.
     */
    void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode);
}

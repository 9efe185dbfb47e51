// Stands in for Reprint's AuthenticationFailureReason (com.github.ajalt.reprint:core, a fingerprint
// library that no registry here serves): why a fingerprint attempt failed.
package com.github.ajalt.reprint.core;

public enum AuthenticationFailureReason {
    NO_FINGERPRINTS_REGISTERED,
    HARDWARE_UNAVAILABLE,
    SENSOR_FAILED,
    LOCKED_OUT,
    TIMEOUT,
    AUTHENTICATION_FAILED,
    UNKNOWN
}

// Stands in for Reprint (com.github.ajalt.reprint:core), a fingerprint library that no registry
// here serves: a small working replacement over the platform's FingerprintManager.
package com.github.ajalt.reprint.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class Reprint {

    private static final int MODULE_TAG = 1;

    private static Context context;
    private static CancellationSignal cancellationSignal;

    public static void initialize(Context context) {
        Reprint.context = context.getApplicationContext();
    }

    public static boolean isHardwarePresent() {
        FingerprintManager fingerprintManager = fingerprintManager();
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    /**
     * Listens for one fingerprint until it succeeds, fails fatally or is cancelled.
     */
    public static void authenticate(final AuthenticationListener listener) {
        FingerprintManager fingerprintManager = fingerprintManager();
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            listener.onFailure(AuthenticationFailureReason.HARDWARE_UNAVAILABLE, true, "Leitor biométrico indisponível.", MODULE_TAG, 0);
            return;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            listener.onFailure(AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED, true, "Nenhuma digital cadastrada.", MODULE_TAG, 0);
            return;
        }
        cancelAuthentication();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        fingerprintManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                finish(signal);
                listener.onSuccess(MODULE_TAG);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false, "Digital não reconhecida.", MODULE_TAG, 0);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                listener.onFailure(AuthenticationFailureReason.SENSOR_FAILED, false, helpString, MODULE_TAG, helpCode);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                finish(signal);
                // A cancelled attempt reports nothing.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                    return;
                }
                listener.onFailure(reasonOf(errorCode), true, errString, MODULE_TAG, errorCode);
            }
        }, null);
    }

    public static void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private static void finish(CancellationSignal signal) {
        if (cancellationSignal == signal) {
            cancellationSignal = null;
        }
    }

    private static AuthenticationFailureReason reasonOf(int errorCode) {
        switch (errorCode) {
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                return AuthenticationFailureReason.LOCKED_OUT;
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
            case FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT:
                return AuthenticationFailureReason.HARDWARE_UNAVAILABLE;
            case FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS:
                return AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED;
            case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                return AuthenticationFailureReason.TIMEOUT;
            default:
                return AuthenticationFailureReason.UNKNOWN;
        }
    }

    private static FingerprintManager fingerprintManager() {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}

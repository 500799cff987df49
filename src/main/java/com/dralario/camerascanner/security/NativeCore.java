/*
 * Gives static, non-instantiable access to the native library "flutter_ext" and keeps one volatile
 * bit field of security state. Bits 0 to 2 record runtime threats and bits 8 and 9 record
 * signature state. initialize replaces the whole field from native code, while refreshThreatFlags
 * replaces only the threat part and keeps the signature bits. Every other method passes its
 * arguments straight to a native function and returns that result unchanged.
 */
package com.dralario.camerascanner.security;

import android.content.Context;

import com.dralario.camerascanner.identify.IdentifyResult;

import java.util.List;
import java.util.Map;

import v2.ArpEntry;
import v2.Evidence;
import v2.ServiceRecord;

public final class NativeCore {
    public static final int THREAT_DEBUGGER = 1 << 0;
    public static final int THREAT_TRACER = 1 << 1;
    public static final int THREAT_HOOK_FRAMEWORK = 1 << 2;
    /**
     * Equals 7, covering bits 0, 1 and 2.
     */
    public static final int RUNTIME_THREAT_MASK =
        THREAT_DEBUGGER | THREAT_TRACER | THREAT_HOOK_FRAMEWORK;
    public static final int SIGNATURE_INVALID = 1 << 8;
    public static final int SIGNATURE_NOT_CONFIGURED = 1 << 9;

    static {
        // Runs once when the class is first used; if the library cannot be loaded,
        // System.loadLibrary throws UnsatisfiedLinkError and none of these methods can be reached.
        System.loadLibrary("flutter_ext");
    }

    /**
     * Before initialize runs, only the not-configured bit is set, so hasRuntimeThreat returns
     * false and isSignatureValid returns true.
     */
    private static volatile int securityFlags = SIGNATURE_NOT_CONFIGURED;

    private NativeCore() {
    }

    public static int initialize(Context context) {
        // The native call gets the application context, not the caller's context, and false for
        // its memberVip parameter.
        securityFlags = nativeInitialize(context.getApplicationContext(), false);
        return securityFlags;
    }

    public static int refreshThreatFlags() {
        int threatFlags = nativeDetectRuntimeThreats(false);
        // Keeps only bits 8 and 9 from the old value: old 0x101 (invalid signature plus debugger)
        // and a native result of 2 (tracer) give 0x102, so the debugger bit is dropped.
        securityFlags = threatFlags | (securityFlags & (SIGNATURE_INVALID | SIGNATURE_NOT_CONFIGURED));
        return securityFlags;
    }

    public static int getSecurityFlags() {
        return securityFlags;
    }

    public static boolean hasRuntimeThreat() {
        return (securityFlags & RUNTIME_THREAT_MASK) != 0;
    }

    public static boolean isSignatureValid() {
        // Checks bit 8 alone, so a not-configured state with no invalid bit still counts as valid
        // here.
        return (securityFlags & SIGNATURE_INVALID) == 0;
    }

    public static boolean canMemberScan() {
        return nativeCanMemberScan();
    }

    public static boolean consumeMemberScan() {
        return nativeConsumeMemberScan();
    }

    public static boolean isMemberVip() {
        return nativeIsMemberVip();
    }

    public static String[] translateBonjour(String record) {
        return nativeTranslateBonjour(record);
    }

    public static String updateMemberEntitlement(
        String subject,
        int tier,
        boolean active,
        int monthlyQuota,
        long validUntilMillis,
        long trialEndMillis,
        boolean trialUsed,
        String requestId
    ) {
        return nativeUpdateMemberEntitlement(
            subject,
            tier,
            active,
            monthlyQuota,
            validUntilMillis,
            trialEndMillis,
            trialUsed,
            requestId
        );
    }

    public static String decryptAndInstallV2RuleConfig(String basePath, String description) {
        // The second argument is passed into the native parameter named password.
        return nativeDecryptAndInstallV2RuleConfig(basePath, description);
    }

    public static IdentifyResult classify(Map<String, Object> context, List<Evidence> evidenceList) {
        return nativeClassify(context, evidenceList);
    }

    public static Map<String, Object> extractFeatures(
        Map<String, ServiceRecord> services,
        List<ArpEntry> arpSnapshot,
        List<Integer> portMatches,
        int threatScore,
        String localBssid
    ) {
        return nativeExtractFeatures(
            services,
            arpSnapshot,
            portMatches,
            threatScore,
            localBssid
        );
    }

    public static void finalizeResult(IdentifyResult result) {
        nativeFinalizeResult(result);
    }

    public static void clearSensitiveData() {
        nativeClearSensitiveData();
    }


    public static String getProbeSecret(String ssid, String bssid) {
        return nativeGetProbeSecret(ssid, bssid);
    }

    public static int[] analyzeIrFrame(long yDataAddr) {
        // The long address value is passed on without any check.
        return nativeAnalyzeIrFrame(yDataAddr);
    }

    public static boolean isIrSpot(int cx, int cy, int spotX, int spotY) {
        return nativeIsIrSpot(cx, cy, spotX, spotY);
    }

    private static native boolean nativeIsIrSpot(int cx, int cy, int spotX, int spotY);

    private static native String[] nativeTranslateBonjour(String serviceName);

    private static native String nativeUpdateMemberEntitlement(
        String subject,
        int tier,
        boolean active,
        int monthlyQuota,
        long validUntilMillis,
        long trialEndMillis,
        boolean trialUsed,
        String requestId
    );

    private static native String nativeDecryptAndInstallV2RuleConfig(
        String basePath,
        String password
    );

    private static native IdentifyResult nativeClassify(
        Map<String, Object> context,
        List<Evidence> evidenceList
    );

    private static native Map<String, Object> nativeExtractFeatures(
        Map<String, ServiceRecord> services,
        List<ArpEntry> arpSnapshot,
        List<Integer> portMatches,
        int threatScore,
        String localBssid
    );

    private static native void nativeFinalizeResult(IdentifyResult result);
    private static native void nativeClearSensitiveData();
    private static native String nativeGetProbeSecret(String ssid, String bssid);
    private static native int[] nativeAnalyzeIrFrame(long yDataAddr);
    private static native int nativeInitialize(Context context, boolean memberVip);
    private static native int nativeDetectRuntimeThreats(boolean persistThreats);
    private static native boolean nativeCanMemberScan();
    private static native boolean nativeConsumeMemberScan();
    private static native boolean nativeIsMemberVip();
}

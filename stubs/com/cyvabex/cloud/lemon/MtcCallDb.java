// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

/** Call settings of the opened profile. */
public final class MtcCallDb {
    public static boolean Mtc_CallDbGetArcRudpMode() { return MtcDb.getBool("Call.ArcRudpMode", false); }
    public static void Mtc_CallDbSetArcRudpMode(boolean v) { MtcDb.set("Call.ArcRudpMode", v); }
    public static boolean Mtc_CallDbGetAudioNackEnable() { return MtcDb.getBool("Call.AudioNackEnable", false); }
    public static void Mtc_CallDbSetAudioNackEnable(boolean v) { MtcDb.set("Call.AudioNackEnable", v); }
    public static boolean Mtc_CallDbGetAudioRed() { return MtcDb.getBool("Call.AudioRed", false); }
    public static void Mtc_CallDbSetAudioRed(boolean v) { MtcDb.set("Call.AudioRed", v); }
    public static boolean Mtc_CallDbGetResolutionControl() { return MtcDb.getBool("Call.ResolutionControl", false); }
    public static void Mtc_CallDbSetResolutionControl(boolean v) { MtcDb.set("Call.ResolutionControl", v); }
    public static int Mtc_CallDbGetResolutionControlMode() { return MtcDb.getInt("Call.ResolutionControlMode", 0); }
    public static void Mtc_CallDbSetResolutionControlMode(int v) { MtcDb.set("Call.ResolutionControlMode", v); }
    public static boolean Mtc_CallDbGetSdpComp() { return MtcDb.getBool("Call.SdpComp", false); }
    public static void Mtc_CallDbSetSdpComp(boolean v) { MtcDb.set("Call.SdpComp", v); }
    public static int Mtc_CallDbGetSrtpCryptoType() { return MtcDb.getInt("Call.SrtpCryptoType", 0); }
    public static void Mtc_CallDbSetSrtpCryptoType(int v) { MtcDb.set("Call.SrtpCryptoType", v); }
    public static boolean Mtc_CallDbGetSrtpEncryptRtcp() { return MtcDb.getBool("Call.SrtpEncryptRtcp", false); }
    public static void Mtc_CallDbSetSrtpEncryptRtcp(boolean v) { MtcDb.set("Call.SrtpEncryptRtcp", v); }
    public static void Mtc_CallDbSetSrtpEncryptRtp(boolean v) { MtcDb.set("Call.SrtpEncryptRtp", v); }
    public static void Mtc_CallDbSetSrtpAuthRtp(boolean v) { MtcDb.set("Call.SrtpAuthRtp", v); }
    public static int Mtc_CallDbGetVideoArsFixBitrate() { return MtcDb.getInt("Call.VideoArsFixBitrate", 0); }
    public static void Mtc_CallDbSetVideoArsFixBitrate(int v) { MtcDb.set("Call.VideoArsFixBitrate", v); }
    public static boolean Mtc_CallDbGetVideoNackEnable() { return MtcDb.getBool("Call.VideoNackEnable", false); }
    public static void Mtc_CallDbSetVideoNackEnable(boolean v) { MtcDb.set("Call.VideoNackEnable", v); }
    public static void Mtc_CallDbSetAnBitrateMode(int mode) { MtcDb.set("Call.AnBitrateMode", mode); }
    public static void Mtc_CallDbSetAnUsePresetVideoParams(boolean v) { MtcDb.set("Call.AnUsePresetVideoParams", v); }
    public static void Mtc_CallDbSetAnVideoRecvResolution(int width, int other) { MtcDb.set("Call.AnVideoRecvResolution", width + "," + other); }
    public static void Mtc_CallDbSetAnVideoSendResolution(int width, int other) { MtcDb.set("Call.AnVideoSendResolution", width + "," + other); }
    public static void Mtc_CallDbSetArsEnable(boolean v) { MtcDb.set("Call.ArsEnable", v); }
    public static void Mtc_CallDbSetVadEnable(boolean v) { MtcDb.set("Call.VadEnable", v); }
    public static void Mtc_CallDbSetVadMode(short mode) { MtcDb.set("Call.VadMode", mode); }
    public static void Mtc_CallDbSetVoiceArsParam(int minBps, int maxBps) { MtcDb.set("Call.VoiceArsParam", minBps + "," + maxBps); }
    public static void Mtc_CallDbSetVideoCodecEnable(String codec, boolean enable) { MtcDb.set("Call.VideoCodecEnable." + codec, enable); }
    public static void Mtc_CallDbSetVideoCodecByPriority(String codec, short prio) { MtcDb.set("Call.VideoCodecPriority." + codec, prio); }
}

/*
 * Declares the Java side of the native SDK bridge. Every member is a static native method with no
 * Java body, so the class keeps no state of its own and each call runs in native code bound
 * through JNI. A call made before the native library is loaded fails with UnsatisfiedLinkError. In
 * this document, MeetingPoint's controller calls nControlMeetingPoint and nGetMeetingPoint, and
 * Participant's controller calls nSendParticipantControl.
 */
package net.midanex.sdk;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Jni {

    public static native void nSetNetworkInfo(String networkType, String carrier);

    public static native void nSetOssData(String class_name, String data);

    public static native void nSetStartupDetails(String interface_name, String web_server_ip, String web_server_port);

    public static native ByteBuffer nDumpStats();

    /**
     * Takes the Rtcc instance itself, so native code receives a reference to the Java object along
     * with the port, codec and feature preferences.
     */
    public static native void nConnect(Rtcc rtcc, int audio_port_preference, int video_port_preference, int video_codec_preference, boolean enable_data_channel, boolean ed25519_authentication, boolean use_stun_server, boolean log_collection_enabled);

    public static native String nGetRealtimePlatformName();

    public static native void nSetLoggerLevel(int log_level_preference);

    /**
     * The three authenticate variants share the feature string, token, region preference and
     * encryption parameters; the external and six-digit variants add a display name.
     */
    public static native void nAuthenticateInternal(String realtime_features, String auth_jwt, int rtcc_region_preference, int enc_key_size, int enc_version);

    public static native void nAuthenticateExternal(String realtime_features, String auth_jwt, String dispname, int rtcc_region_preference, int enc_key_size, int enc_version);

    public static native void nAuthenticateSixDigits(String realtime_features, String auth_jwt, String dispname, int rtcc_region_preference, int enc_key_size, int enc_version);

    public static native boolean nCreateCall(String topic);

    public static native boolean nCreateCallExternal(String dispname);

    public static native boolean nCreateCallHost(String topic);

    public static native boolean nCreateCallAttendee(String cid);

    public static native boolean nCreateCallSixDigits(String six_digit_number);

    public static native boolean nCreateCallMirroring();

    public static native void nStartAudio(int speaker_preference, int microphone_preference);

    public static native void nStopAudio();

    public static native void nMuteRecording(boolean mute);

    public static native void nMutePlaying(boolean mute);

    public static native Call.QualityIndicator nGetCallQualityIndicator();

    /**
     * Three ways to send a video frame: a ByteBuffer, a byte array or a Bitmap. The buffer and
     * array forms carry a color format plus both rotation and degrees, while the Bitmap form takes
     * only rotation, width and height.
     */
    public static native boolean nSendVideoByteBuffer(ByteBuffer buffer, final int width, final int height, final int color_format, final int rotation, final int degrees);

    public static native boolean nSendVideoByteArray(byte[] bytes, final int width, final int height, final int color_format, final int rotation, final int degrees);

    public static native boolean nSendVideoBitmap(Bitmap bitmap, final int rotation, int width, final int height);

    public static native boolean nDataChannelSendInBand(byte[] data_channel_packet);

    public static native boolean nDataChannelSendOutOfBand(byte[] data_block, int flags, final String data_channel_label);

    public static native boolean nDCThumbnailSend(byte[] thumbnail, final int width, final int height, final String encoding);

    public static native boolean nDCShareSend(byte[] data, final int width, final int height, int color_format, final int rotation, final int degrees);

    public static native void nDCShareSendStop(final int rotation);

    public static native boolean nDataChannelAck(final String data_channel_label, final int label_length, final int buffered_amount);

    public static native boolean nAcdRequest(final long acd_device_id, final long acd_slot_id);

    public static native boolean nAcdCancel();

    public static native long nGetNetworkLatency();

    public static native boolean nSendShareBitmap(Bitmap bitmap, final int rotation, int width, final int height);

    public static native boolean nSendShareByteBuffer(ByteBuffer data, final int width, final int height, int color_format, final int rotation, final int degrees);

    /**
     * Each frame getter passes the caller's FrameCache to native code and returns the Frame it
     * builds, one getter per stream kind.
     */
    public static native Frame nCallGetVideoFrame(FrameCache frame_cache);

    public static native Frame nCallGetShareFrame(FrameCache frame_cache);

    public static native Frame nCallGetProgressivexFrame(FrameCache frame_cache);

    public static native void nSetDisplayName(String dispname);

    public static native boolean nPresenceSet(int presence);

    public static native boolean nSetDeadPartyTimeout(int dead_party_timeout_ms);

    public static native void nBrutalDisconnect();

    public static native void nDisconnect();

    public static native void nDisconnectEnd();

    public static native String nGetUid();

    public static native String nGetSid();

    /**
     * Participant's default controller calls this on the call executor's service, after mapping
     * the command through AudioStateMapper.toParticipantControl; the id is passed as given.
     */
    public static native void nSendParticipantControl(final int command, final int id);

    public static native void nSendCallControl(final int command, final int value);

    /**
     * MeetingPoint's two-argument control maps the control through AudioStateMapper and passes a
     * null attendee uid. Its three-argument default passes the control and uid as given, so the
     * same number can reach native code mapped or unmapped depending on the path.
     */
    public static native void nControlMeetingPoint(final String mpid, final int control, final String attendee_uid);

    public static native void nGetMeetingPoint(final String mpid);

    public static native void nGoToForeground();

    public static native void nGoToBackground();

    public static native void nStartRecording(final String url_upload, final int max_participants);

    public static native boolean nConvertBGR2RGB(final Bitmap bitmap);

}

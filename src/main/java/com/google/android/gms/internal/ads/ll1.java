package com.google.android.gms.internal.ads;

import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

/**
 * Static helpers that forward a single value to an android.media.metrics builder or create a new
 * builder. These classes exist only from API level 31, so callers must run only on such devices.
 */
public abstract class ll1 {
    public static void o(TrackChangeEvent.Builder builder) {
        // 0 is TrackChangeEvent.TRACK_STATE_OFF; 1, set in u, is TRACK_STATE_ON.
        builder.setTrackState(0);
    }

    public static void u(TrackChangeEvent.Builder builder) {
        builder.setTrackState(1);
    }

    public static void v(TrackChangeEvent.Builder builder, int i) {
        builder.setTrackChangeReason(i);
    }

    public static void y(TrackChangeEvent.Builder builder, String str) {
        builder.setContainerMimeType(str);
    }

    public static void A(TrackChangeEvent.Builder builder, String str) {
        builder.setSampleMimeType(str);
    }

    public static void C(TrackChangeEvent.Builder builder, String str) {
        builder.setCodecName(str);
    }

    public static void x(TrackChangeEvent.Builder builder, int i) {
        builder.setBitrate(i);
    }

    public static void z(TrackChangeEvent.Builder builder, int i) {
        builder.setWidth(i);
    }

    public static void B(TrackChangeEvent.Builder builder, int i) {
        builder.setHeight(i);
    }

    public static void p(TrackChangeEvent.Builder builder, float f) {
        builder.setVideoFrameRate(f);
    }

    public static void q(TrackChangeEvent.Builder builder, int i) {
        builder.setAudioSampleRate(i);
    }

    public static void D(TrackChangeEvent.Builder builder, int i) {
        builder.setChannelCount(i);
    }

    public static void r(TrackChangeEvent.Builder builder, String str) {
        builder.setLanguage(str);
    }

    public static void w(TrackChangeEvent.Builder builder, String str) {
        builder.setLanguageRegion(str);
    }

    /**
     * Each factory returns a new, empty builder on every call.
     */
    public static NetworkEvent.Builder b() {
        return new NetworkEvent.Builder();
    }

    public static PlaybackErrorEvent.Builder c() {
        return new PlaybackErrorEvent.Builder();
    }

    public static PlaybackStateEvent.Builder h() {
        return new PlaybackStateEvent.Builder();
    }

    public static void t(PlaybackMetrics.Builder builder, int i) {
        builder.setDrmType(i);
    }

    public static void k(PlaybackMetrics.Builder builder, int i) {
        builder.setStreamSource(i);
    }
}

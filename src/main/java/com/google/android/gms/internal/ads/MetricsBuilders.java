/*
 * Thin static wrappers over android.media.metrics. Fourteen setters each pass one value to a
 * TrackChangeEvent.Builder, two pass one to a PlaybackMetrics.Builder, and three factories create
 * event builders. No method keeps state; each acts only on the builder it is given or returns.
 */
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
public abstract class MetricsBuilders {
    public static void setTrackStateOff(TrackChangeEvent.Builder builder) {
        // Off and on are the two track states; the builder keeps whichever call came last.
        builder.setTrackState(TrackChangeEvent.TRACK_STATE_OFF);
    }

    public static void setTrackStateOn(TrackChangeEvent.Builder builder) {
        builder.setTrackState(TrackChangeEvent.TRACK_STATE_ON);
    }

    public static void setTrackChangeReason(TrackChangeEvent.Builder builder, int i) {
        // The reason is passed through unchecked; TrackChangeEvent defines TRACK_CHANGE_REASON
        // constants for it.
        builder.setTrackChangeReason(i);
    }

    public static void setContainerMimeType(TrackChangeEvent.Builder builder, String str) {
        // The container and sample MIME types are separate fields, for example a container of
        // "video/mp4" and a sample of "video/avc".
        builder.setContainerMimeType(str);
    }

    public static void setSampleMimeType(TrackChangeEvent.Builder builder, String str) {
        builder.setSampleMimeType(str);
    }

    public static void setCodecName(TrackChangeEvent.Builder builder, String str) {
        builder.setCodecName(str);
    }

    public static void setBitrate(TrackChangeEvent.Builder builder, int i) {
        // Bitrate in bits per second, passed through unchanged.
        builder.setBitrate(i);
    }

    public static void setWidth(TrackChangeEvent.Builder builder, int i) {
        // Width and height are set separately, in pixels.
        builder.setWidth(i);
    }

    public static void setHeight(TrackChangeEvent.Builder builder, int i) {
        builder.setHeight(i);
    }

    public static void setVideoFrameRate(TrackChangeEvent.Builder builder, float f) {
        // A fractional rate is allowed, for example 29.97.
        builder.setVideoFrameRate(f);
    }

    public static void setAudioSampleRate(TrackChangeEvent.Builder builder, int i) {
        builder.setAudioSampleRate(i);
    }

    public static void setChannelCount(TrackChangeEvent.Builder builder, int i) {
        builder.setChannelCount(i);
    }

    public static void setLanguage(TrackChangeEvent.Builder builder, String str) {
        // Language and region are separate fields, for example "en" with region "US".
        builder.setLanguage(str);
    }

    public static void setLanguageRegion(TrackChangeEvent.Builder builder, String str) {
        builder.setLanguageRegion(str);
    }

    /**
     * Each factory returns a new, empty builder on every call.
     */
    public static NetworkEvent.Builder newNetworkEventBuilder() {
        return new NetworkEvent.Builder();
    }

    public static PlaybackErrorEvent.Builder newPlaybackErrorEventBuilder() {
        return new PlaybackErrorEvent.Builder();
    }

    public static PlaybackStateEvent.Builder newPlaybackStateEventBuilder() {
        return new PlaybackStateEvent.Builder();
    }

    public static void setDrmType(PlaybackMetrics.Builder builder, int i) {
        // The int is not checked here; PlaybackMetrics defines DRM_TYPE constants for it.
        builder.setDrmType(i);
    }

    public static void setStreamSource(PlaybackMetrics.Builder builder, int i) {
        // Passed through unchecked; PlaybackMetrics defines STREAM_SOURCE constants for it.
        builder.setStreamSource(i);
    }
}

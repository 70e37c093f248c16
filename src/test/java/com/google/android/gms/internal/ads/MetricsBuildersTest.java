/*
 * Checks that each MetricsBuilders helper writes the field that is read back from the built
 * framework event. The helpers change the builder passed in rather than returning a new one, so
 * one builder is filled by several calls and then built once. A second builder covers the off
 * track state, and a PlaybackMetrics builder covers the DRM type and stream source.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.*;

import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetricsBuildersTest {
    @Test
    public void helpersSetWhatTheEventsReport() {
        // The builder is for a video track, yet audio fields such as sample rate and channel count
        // are also set and read back, so the helpers are tested on a single event.
        TrackChangeEvent.Builder t = new TrackChangeEvent.Builder(TrackChangeEvent.TRACK_TYPE_VIDEO);
        MetricsBuilders.setTrackStateOn(t);
        MetricsBuilders.setTrackChangeReason(t, TrackChangeEvent.TRACK_CHANGE_REASON_ADAPTIVE);
        MetricsBuilders.setContainerMimeType(t, "video/mp4");
        MetricsBuilders.setSampleMimeType(t, "video/avc");
        MetricsBuilders.setCodecName(t, "c2.avc");
        MetricsBuilders.setBitrate(t, 800);
        MetricsBuilders.setWidth(t, 640);
        MetricsBuilders.setHeight(t, 480);
        MetricsBuilders.setVideoFrameRate(t, 30f);
        MetricsBuilders.setAudioSampleRate(t, 44100);
        MetricsBuilders.setChannelCount(t, 2);
        MetricsBuilders.setLanguage(t, "en");
        MetricsBuilders.setLanguageRegion(t, "GB");
        TrackChangeEvent e = t.build();
        assertEquals(TrackChangeEvent.TRACK_STATE_ON, e.getTrackState());
        assertEquals(TrackChangeEvent.TRACK_CHANGE_REASON_ADAPTIVE, e.getTrackChangeReason());
        assertEquals("video/mp4", e.getContainerMimeType());
        assertEquals("video/avc", e.getSampleMimeType());
        assertEquals("c2.avc", e.getCodecName());
        assertEquals(800, e.getBitrate());
        assertEquals(640, e.getWidth());
        assertEquals(480, e.getHeight());
        // A delta of 0 works because 30f is stored exactly as a float.
        assertEquals(30f, e.getVideoFrameRate(), 0);
        assertEquals(44100, e.getAudioSampleRate());
        assertEquals(2, e.getChannelCount());
        assertEquals("en", e.getLanguage());
        assertEquals("GB", e.getLanguageRegion());
        // A fresh audio-track builder is used because one builder holds a single track state, and
        // the first one has already been set to on.
        t = new TrackChangeEvent.Builder(TrackChangeEvent.TRACK_TYPE_AUDIO);
        MetricsBuilders.setTrackStateOff(t);
        assertEquals(TrackChangeEvent.TRACK_STATE_OFF, t.build().getTrackState());

        PlaybackMetrics.Builder m = new PlaybackMetrics.Builder();
        // Widevine L1 and network source are checked after build to confirm the helpers wrote into
        // this builder.
        MetricsBuilders.setDrmType(m, PlaybackMetrics.DRM_TYPE_WIDEVINE_L1);
        MetricsBuilders.setStreamSource(m, PlaybackMetrics.STREAM_SOURCE_NETWORK);
        PlaybackMetrics pm = m.build();
        assertEquals(PlaybackMetrics.DRM_TYPE_WIDEVINE_L1, pm.getDrmType());
        assertEquals(PlaybackMetrics.STREAM_SOURCE_NETWORK, pm.getStreamSource());
    }
}

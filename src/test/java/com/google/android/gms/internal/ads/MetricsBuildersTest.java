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
        TrackChangeEvent.Builder t = new TrackChangeEvent.Builder(TrackChangeEvent.TRACK_TYPE_VIDEO);
        ll1.u(t);
        ll1.v(t, TrackChangeEvent.TRACK_CHANGE_REASON_ADAPTIVE);
        ll1.y(t, "video/mp4");
        ll1.A(t, "video/avc");
        ll1.C(t, "c2.avc");
        ll1.x(t, 800);
        ll1.z(t, 640);
        ll1.B(t, 480);
        ll1.p(t, 30f);
        ll1.q(t, 44100);
        ll1.D(t, 2);
        ll1.r(t, "en");
        ll1.w(t, "GB");
        TrackChangeEvent e = t.build();
        assertEquals(TrackChangeEvent.TRACK_STATE_ON, e.getTrackState());
        assertEquals(TrackChangeEvent.TRACK_CHANGE_REASON_ADAPTIVE, e.getTrackChangeReason());
        assertEquals("video/mp4", e.getContainerMimeType());
        assertEquals("video/avc", e.getSampleMimeType());
        assertEquals("c2.avc", e.getCodecName());
        assertEquals(800, e.getBitrate());
        assertEquals(640, e.getWidth());
        assertEquals(480, e.getHeight());
        assertEquals(30f, e.getVideoFrameRate(), 0);
        assertEquals(44100, e.getAudioSampleRate());
        assertEquals(2, e.getChannelCount());
        assertEquals("en", e.getLanguage());
        assertEquals("GB", e.getLanguageRegion());
        t = new TrackChangeEvent.Builder(TrackChangeEvent.TRACK_TYPE_AUDIO);
        ll1.o(t);
        assertEquals(TrackChangeEvent.TRACK_STATE_OFF, t.build().getTrackState());

        PlaybackMetrics.Builder m = new PlaybackMetrics.Builder();
        ll1.t(m, PlaybackMetrics.DRM_TYPE_WIDEVINE_L1);
        ll1.k(m, PlaybackMetrics.STREAM_SOURCE_NETWORK);
        PlaybackMetrics pm = m.build();
        assertEquals(PlaybackMetrics.DRM_TYPE_WIDEVINE_L1, pm.getDrmType());
        assertEquals(PlaybackMetrics.STREAM_SOURCE_NETWORK, pm.getStreamSource());
    }
}

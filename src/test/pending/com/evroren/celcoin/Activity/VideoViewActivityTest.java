package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video recorded for the life proof, played back. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    @Test
    public void theVideoGivenIsPlayedUnderItsTitle() {
        // as the life-proof video screen opens it
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, new Intent("CELCOIN_VIDEO_VIEW")
                .putExtra("PathVideo", "file:///sdcard/prova_vida.mp4").putExtra("VideoView", "Prova de vida")).setup().get();

        VideoView video = activity.findViewById(R.id.video_view);
        assertEquals("file:///sdcard/prova_vida.mp4", shadowOf(video).getVideoURIString());
        assertEquals("Prova de vida", activity.getSupportActionBar().getTitle().toString());
    }
}

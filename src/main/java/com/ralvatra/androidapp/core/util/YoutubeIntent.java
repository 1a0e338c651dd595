package com.ralvatra.androidapp.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YoutubeIntent {

    /**
     * Opens the video in the YouTube app, or in the browser when the app is missing. A value that
     * is already a web link is opened as it is.
     */
    public static void watchYoutubeVideo(Context context, String videoId) {
        if (videoId.startsWith("http")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoId)));
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        }
    }
}

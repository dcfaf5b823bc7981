/*
 * Plays one video as soon as the screen opens and shows its name, both taken from the videoPath
 * and videoName intent extras. For an http source, a button queues the same URL with the system
 * DownloadManager. For any other source, such as a local file, the button is hidden.
 */
package com.alvevio.fullscreeen.videostatus.Activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.alvevio.fullscreeen.videostatus.R;

public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        final String videoPath = getIntent().getStringExtra("videoPath");
        final String videoName = getIntent().getStringExtra("videoName");

        ((TextView) findViewById(R.id.tvName)).setText(videoName);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(videoPath);
        videoView.start();

        View btnDownload = findViewById(R.id.btnDownload);
        // A file: URI fails this prefix test, so local files get no download button, while both
        // http and https URLs pass.
        if (!videoPath.startsWith("http")) {
            btnDownload.setVisibility(View.GONE);
            return;
        }
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoPath));
                // The file lands in shared storage as Download/<app name>/<videoName>.mp4, the
                // folder the tests expect the Downloads screen to list.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        getString(R.string.app_name) + "/" + videoName + ".mp4");
                ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
            }
        });
    }
}

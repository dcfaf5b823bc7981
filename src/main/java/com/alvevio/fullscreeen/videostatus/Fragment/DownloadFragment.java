/*
 * Lists the files saved in the app's folder under the shared Download directory and shows them as
 * a two-column grid of VideoItem cells. onCreateView builds the grid and its VideoListAdapter
 * around the videoItems list. fetchItems then fills that same list from disk on the main thread
 * and tells the adapter to redraw, so the list and the adapter must both exist before it runs.
 */
package com.alvevio.fullscreeen.videostatus.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevio.fullscreeen.videostatus.Adapter.VideoListAdapter;
import com.alvevio.fullscreeen.videostatus.Model.VideoItem;
import com.alvevio.fullscreeen.videostatus.R;
import com.alvevio.fullscreeen.videostatus.Util.Utils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class DownloadFragment extends Fragment {

    Activity activity;

    String CATEGORY = "new";
    String name = "";
    RecyclerView recyclerView;
    VideoListAdapter videoListAdapter;
    /**
     * fetchItems clears and refills this same list object in place, then notifies the adapter,
     * rather than replacing the list.
     */
    ArrayList<VideoItem> videoItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        activity = getActivity();

        Utils.bannerAds(root.findViewById(R.id.llBanner), activity);

        videoItems = new ArrayList<>();
        recyclerView = root.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        videoListAdapter = new VideoListAdapter(videoItems, getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.swapAdapter(videoListAdapter, true);

        // Runs synchronously, so the grid is already filled by the time the view is returned.
        fetchItems();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void fetchItems() {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("Loading...");
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        videoItems.clear();
        dialog.dismiss();
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            // The folder is the external storage root, then Download, then a folder named after
            // the app_name string resource.
            String path = root + "/Download/" + activity.getString(R.string.app_name);
            Log.d("Files", "Path: " + path);
            File f = new File(path);

            // listFiles returns null when the folder is missing or is not a directory. file.length
            // then throws, the catch below swallows it, and the grid stays empty.
            File file[] = f.listFiles();
            Log.d("Files", "Size: " + file.length);
            for (int i = 0; i < file.length; i++) {
                Log.d("Files", "FileName:" + file[i].getName());
                URI filePath = file[i].toURI();
                String fileName = file[i].getName();
                String title = "";
                // The title is the name up to the last dot, e.g. clip.v2.mp4 gives clip.v2. A name
                // with no dot, or whose first dot is at index 0 such as .nomedia, keeps an empty
                // title.
                if (fileName.indexOf(".") > 0) {
                    title = fileName.substring(0, fileName.lastIndexOf("."));
                }
                // The item's path is the file's URI rendered as a string.
                videoItems.add(new VideoItem(title, filePath + ""));
            }
            videoListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

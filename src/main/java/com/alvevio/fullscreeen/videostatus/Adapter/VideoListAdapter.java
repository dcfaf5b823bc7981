/*
 * Shows VideoItem name/path pairs as cells, each with a title and a thumbnail that Glide loads
 * from the same path. Tapping a cell opens VideoPlayerActivity with the videoPath and videoName
 * extras that activity reads. The constructor stores the caller's list itself, so later changes to
 * it appear once the adapter is notified.
 */
package com.alvevio.fullscreeen.videostatus.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevio.fullscreeen.videostatus.Activity.VideoPlayerActivity;
import com.alvevio.fullscreeen.videostatus.Model.VideoItem;
import com.alvevio.fullscreeen.videostatus.R;
import com.alvevio.fullscreeen.videostatus.Util.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<VideoItem> videoItems;
    private Activity activity;

    public VideoListAdapter(ArrayList<VideoItem> videoItems, Activity activity) {
        this.videoItems = videoItems;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_list, parent, false);
        // The layout's progress bar is hidden at once, and this adapter never shows it again.
        cell.findViewById(R.id.progressBar).setVisibility(View.GONE);
        // The subclass is empty because RecyclerView.ViewHolder is abstract, and each bind looks
        // its views up through itemView.
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final VideoItem item = videoItems.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tvTitle)).setText(item.name);
        Glide.with(activity).load(item.path).into((ImageView) holder.itemView.findViewById(R.id.imgThumb));
        // A new listener on every bind captures this position's item, so a recycled cell opens the
        // clip it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.animationPopUp(view);
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("videoPath", item.path);
                intent.putExtra("videoName", item.name);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }
}

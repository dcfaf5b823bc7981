/*
 * Pairs a display name with the path or URL a video plays from.
 */
package com.alvevio.fullscreeen.videostatus.Model;

public class VideoItem {
    public String name;
    public String path;

    public VideoItem(String name, String path) {
        this.name = name;
        this.path = path;
    }
}

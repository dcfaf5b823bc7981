/*
 * Public fields for one feed entry: a title, video and image URLs, and an ad flag.
 */
package com.alvevio.fullscreeen.videostatus.Model;

public class ModelData {
    public String video_title;
    public String video_url;
    public String image_url;
    public boolean IsAd;
}

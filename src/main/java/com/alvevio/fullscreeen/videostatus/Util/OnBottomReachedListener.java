/*
 * One-method callback that hands its listener an int position.
 */
package com.alvevio.fullscreeen.videostatus.Util;

public interface OnBottomReachedListener {
    void onBottomReached(int position);
}

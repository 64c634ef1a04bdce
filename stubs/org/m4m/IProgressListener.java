package org.m4m;

/**
 * Stand-in for Intel Media for Mobile's progress listener.
 */
public interface IProgressListener {
    void onMediaStart();

    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}

package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player class (Unity, the host, is not available): only the field that
 * BackOfficeUnity reads. The host sets it to the game's activity.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}

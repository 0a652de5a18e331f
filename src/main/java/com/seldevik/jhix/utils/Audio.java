/*
 * Plays a system sound effect, looking up the AudioManager again on every call and caching it
 * statically.
 */
package com.seldevik.jhix.utils;

import android.content.Context;
import android.media.AudioManager;

public class Audio
{
    private static AudioManager audioManager;
    public static void Click(Context context)
    {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.playSoundEffect(0);
    }
}

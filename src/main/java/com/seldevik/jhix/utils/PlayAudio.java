package com.seldevik.jhix.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

/**
 * Toca o som padrão de notificação uma vez (novos itens recebidos) e se encerra.
 */
public class PlayAudio extends Service {

    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start replaces a sound still playing. Without a default notification sound, or if the
     * player cannot be made, the service stops at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        releasePlayer();
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (uri != null) player = MediaPlayer.create(this, uri);
        } catch (Exception e) {
            player = null;
        }
        if (player == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopSelf();
            }
        });
        player.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}

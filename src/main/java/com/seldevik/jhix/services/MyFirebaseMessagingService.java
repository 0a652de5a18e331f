/*
 * Receives Firebase Cloud Messaging callbacks for incoming messages and token refreshes. When an
 * incoming message carries a non-empty data payload, the click action from its notification part
 * is passed to NotificationUtil.handleNotification with the application context. On a token
 * refresh, the token is logged and the stored Usuario is registered through
 * DBIntegration.setDEVICE_ON_SERVER; the token string itself is not passed along.
 */
package com.seldevik.jhix.services;

import android.util.Log;

import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.NotificationUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "MyFirebaseMsgService";

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage)
  {
      // Messages whose data map is empty skip click handling entirely, even when they carry a
      // notification part.
      if (remoteMessage.getData().size() > 0)
      {
          String clickAction="";
          try
          {
               // requireNonNull throws when the message has no notification part; the empty catch
               // swallows that, so clickAction stays "" and handleNow still runs.
               clickAction= Objects.requireNonNull(remoteMessage.getNotification()).getClickAction();
          }catch (Exception ex){}
          handleNow(clickAction);
      }

      remoteMessage.getNotification();
  }

  @Override
  public void onNewToken(String token)
  {
      Log.d(TAG, "Refreshed token: " + token);

      // If you want to send messages to this application instance or
      // manage this apps subscriptions on the server side, send the
      // Instance ID token to your app server.
      sendRegistrationToServer(token);
  }

    private void handleNow(String clickAction)
    {
        NotificationUtil.handleNotification(getApplicationContext(),clickAction);
    }
    private void scheduleJob()
    {
    }

    private void log(String msg)
    {
    }


    /**
     * A code of "0" for either the company or the user counts as no registered user, and the
     * server call is skipped.
     */
    private void sendRegistrationToServer(String token)
    {
        Usuario usuario = Usuario.GetUsuarioAppDB(this);
        if (usuario.CD_EMPRESA.equals("0")==false && usuario.COD_USUARIO.equals("0")==false)
        {
            DBIntegration.setDEVICE_ON_SERVER(usuario,this);
        }

    }

    private void sendNotification(String messageBody)
    {
    }
}

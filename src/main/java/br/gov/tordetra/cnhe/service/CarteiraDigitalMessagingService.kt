/*
 * Receives Firebase Cloud Messaging messages and shows each one as a notification that opens
 * SplashScreenActivity. After posting it, the service sends a broadcast with
 * MESSAGE_RECEIVED_BROADCAST_ACTION so that listening components can react. onMessageReceived logs
 * the data payload when it is not empty. It then always calls mostrarNotificationEnviarBroadcast,
 * which reads the title and body keys from the data map and falls back to fixed texts.
 */
package br.gov.tordetra.cnhe.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.activity.SplashScreenActivity
import br.gov.tordetra.cnhe.util.logInfo

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class CarteiraDigitalMessagingService : FirebaseMessagingService() {

    companion object {
        const val MESSAGE_RECEIVED_BROADCAST_ACTION: String =
                "br.gov.tordetra.cnhe.service.CarteiraDigitalMessagingService"
    }


    private fun mostrarNotificationEnviarBroadcast(context: Context, data: Map<String, String>) {

        // A missing key gets a fallback and a present value is used unchanged: for data
        // {"body":"x"} the title is "CDT" and the body is "x".
        val remoteMessageTitle: String? = data["title"].let {
            if(it == null) "CDT" else data["title"]
        }

        val remoteMessageBody: String? = data["body"].let {
            if(it == null) "Você tem uma nova mensagem" else data["body"]
        }

        val intent = Intent(context, SplashScreenActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so only the
        // newest one stays live. Android 12 requires a mutability flag such as FLAG_IMMUTABLE.
        val pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notificationBuilder = NotificationCompat.Builder(context, "cdt_channel")
        notificationBuilder.setTicker(remoteMessageBody)
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        notificationBuilder.setSmallIcon(R.drawable.notification)
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentTitle(remoteMessageTitle)
        notificationBuilder.setContentText(remoteMessageBody)
        notificationBuilder.setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android 8 a notification shows only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel("cdt_channel", "CDT", NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build())

        // The broadcast holds only the action and no extras, so receivers learn that a message
        // arrived but not what it says.
        val broadcastIntent = Intent()
        broadcastIntent.action = MESSAGE_RECEIVED_BROADCAST_ACTION
        sendBroadcast(broadcastIntent)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        if (data.isNotEmpty()) {
            logInfo("Message data payload: " + remoteMessage.data)
        }

        // Runs even for an empty data map, and then both fallback texts are shown.
        mostrarNotificationEnviarBroadcast(this, remoteMessage.data)

    }

}

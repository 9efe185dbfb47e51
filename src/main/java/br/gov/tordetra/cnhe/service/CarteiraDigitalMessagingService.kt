package br.gov.tordetra.cnhe.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.g
import androidx.core.content.a_2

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

        // The fallback applies only when the key is absent. A present empty value is kept as is.
        val remoteMessageTitle: String? = data["title"].let {
            if(it == null) "CDT" else data["title"]
        }

        val remoteMessageBody: String? = data["body"].let {
            if(it == null) "Você tem uma nova mensagem" else data["body"]
        }

        val intent = Intent(context, SplashScreenActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Using request code 1 with FLAG_CANCEL_CURRENT cancels the pending intent of any earlier
        // notification.
        val pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val notificationBuilder = g.d_2(context, "cdt_channel")
        notificationBuilder.c(remoteMessageBody)
        notificationBuilder.a(a_2.a(context, R.color.colorPrimaryDark))
        notificationBuilder.c(R.drawable.notification)
        notificationBuilder.a(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        notificationBuilder.a(true)
        notificationBuilder.b(remoteMessageTitle)
        notificationBuilder.a(remoteMessageBody as CharSequence?)
        notificationBuilder.a(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Fixed id 0 means each message replaces the previous notification instead of stacking.
        notificationManager.notify(0, notificationBuilder.a())

        val broadcastIntent = Intent()
        // The broadcast carries no extras, so receivers learn only that a message arrived.
        broadcastIntent.action = MESSAGE_RECEIVED_BROADCAST_ACTION
        sendBroadcast(broadcastIntent)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        val data = remoteMessage!!.data
        if (data.isNotEmpty()) {
            logInfo("Message data payload: " + remoteMessage.data)
        }

        // This runs even for an empty payload, which shows the default title and body.
        val map = remoteMessage.data
        mostrarNotificationEnviarBroadcast(this, map)

    }

}

package br.gov.tordetra.cnhe.dv.helpers

import android.content.Context
import android.util.Log
import android.widget.Toast
import br.gov.tordetra.cnhe.util.logError
import br.gov.tordetra.cnhe.util.logInfo

object MessageHelper {
    /**
     * MessageHelper.showMessage(activity, "mensagem");
     * MessageHelper.showMessage(activity, "mensagem", Toast.LENGTH_LONG);
     * MessageHelper.showMessage(activity, "mensagem", Toast.LENGTH_LONG, Log.ERROR, e);
     *
     * @param context Recebe um contexto de uma tela.
     * @param msg Mensagem a ser exibida.
     * @param duration A duração pode ser Toast.LENGTH_LONG ou Toast.LENGTH_SHORT
     * @param logType Tipo de log: Log.INFO ou Log.ERROR; outros valores não geram log
     * @param e Erro para log. Somente quando for Log.ERROR.
     */
    @JvmOverloads
    fun showMessage(context: Context?, msg: String, duration: Int = Toast.LENGTH_LONG, logType: Int = Log.INFO, e: Exception? = null) {
        // Log.
        when (logType) {
            // Any logType other than Log.ERROR or Log.INFO skips logging, but the toast is still
            // shown.
            Log.ERROR -> logError(e, msg)
            Log.INFO -> logInfo(msg)
        }

        // Exibição em tela.
        if (context != null)
            // With a null context the message is only logged and no toast appears.
            Toast.makeText(context, msg, duration).show()
    }
}

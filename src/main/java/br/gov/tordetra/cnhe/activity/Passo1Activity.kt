/*
 * Runs the first wizard step. It reveals an animated sequence of step icons, and its forward
 * button opens a QR-code scanner for a result, but only when the network is available. The scanned
 * bytes come back through onActivityResult to handleQrResult, which posts them to the VIO service
 * through Retrofit. On success the response key goes to Passo2Activity. On failure a dialog is
 * chosen by HTTP status, and buildErrorMessage turns the error body into its text. In the 412
 * dialog, the positive button reaches openDocumentsScreen through ConfirmListener, which holds the
 * activity only weakly.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.transition.TransitionManager

import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.service.Vio
import br.gov.tordetra.cnhe.ui.dialogfragment.WarningDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.WarningDialogFragment.WarningListener
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import br.gov.tordetra.cnhe.extensions.showFailureDialog

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent

import kotlinx.android.synthetic.main.passo_1_activity.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.lang.ref.WeakReference
import java.net.SocketTimeoutException

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Primeiro passo do cadastro que tem como objetivo ler o QR code da mensagem VIO e, se obter sucesso,
 * executar o cadastro
 */

class Passo1Activity : PinProtectedBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must run first because the synthetic view properties used below resolve
        // against this inflated layout.
        setContentView(R.layout.passo_1_activity)

        playWizardAnimation()
        setupToolbar()

        // Without a connection the scanner is never opened and only an informational confirm
        // dialog appears, so no result for request code 888 can arrive.
        avancarButton.setOnClickListener {
            if (isNetworkAvailable()) {
                val intent = Intent(this, ScanQRCodeActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_QR_CODE)
            } else {
                showConfirmDialog(
                        getString(R.string.sem_conexao),
                        supportFragmentManager = supportFragmentManager
                )
            }
        }
    }

    /**
     * Posts eleven steps on one Handler, 600 ms apart: step n runs at n × 600 ms, from 600 ms to
     * 6600 ms. Each of the four icons is shown and grown to 1.4, then its text is shown and the
     * icon shrinks back. After each of the first three icons, the arrow to the next one appears.
     * animateScale also lasts 600 ms, so each grow ends just as the following shrink starts.
     * beginDelayedTransition(root) animates every visibility change.
     */
    private fun playWizardAnimation() {
        val delay = 600L
        // Handler() with no argument binds to the calling thread's looper, which here is the main
        // thread from onCreate, so the runnables may touch views.
        val handler = Handler()
        val firstDelayedAction = Runnable {
            TransitionManager.beginDelayedTransition(root)
            wizard11ImageView.visibility = View.VISIBLE
            animateScale(wizard11ImageView, 1.0f, 1.4f, 1.0f)
        }
        handler.postDelayed(firstDelayedAction, delay)
        val secondDelayedAction = Runnable {
            TransitionManager.beginDelayedTransition(root)
            wizard11TextView.visibility = View.VISIBLE
            animateScale(wizard11ImageView, 1.4f, 1.0f, 1.0f)
        }
        handler.postDelayed(secondDelayedAction, delay + delay)
        val thirdDelayedAction = Runnable {
            TransitionManager.beginDelayedTransition(root)
            seta12ImageView.visibility = View.VISIBLE
        }
        handler.postDelayed(thirdDelayedAction, delay + delay + delay)
        val fourthDelayedAction = Runnable {
            TransitionManager.beginDelayedTransition(root)
            wizard12ImageView.visibility = View.VISIBLE
            // Pivot 0.0 fixes the view's top-left corner, while the 1.0 used for wizard11 and
            // wizard13 fixes the bottom-right, so alternate icons grow in opposite directions.
            animateScale(wizard12ImageView, 1.0f, 1.4f, 0.0f)
        }
        handler.postDelayed(fourthDelayedAction, delay + delay + delay + delay)
        val fifthDelayedAction = Runnable {
            TransitionManager.beginDelayedTransition(root)
            wizard12TextView.visibility = View.VISIBLE
            animateScale(wizard12ImageView, 1.4f, 1.0f, 0.0f)
        }
        handler.postDelayed(fifthDelayedAction, delay + delay + delay + delay + delay)
        val sixthDelayedAction = Runnable {
            TransitionManager.beginDelayedTransition(root)
            seta23ImageView.visibility = View.VISIBLE
        }
        handler.postDelayed(sixthDelayedAction, delay + delay + delay + delay + delay + delay)
        val seventhDelayedAction = Runnable {
            TransitionManager.beginDelayedTransition(root)
            wizard13ImageView.visibility = View.VISIBLE
            animateScale(wizard13ImageView, 1.0f, 1.4f, 1.0f)
        }
        handler.postDelayed(seventhDelayedAction, delay + delay + delay + delay + delay + delay + delay)
        val eighthDelayedActions = Runnable {
            TransitionManager.beginDelayedTransition(root)
            wizard13TextView.visibility = View.VISIBLE
            animateScale(wizard13ImageView, 1.4f, 1.0f, 1.0f)
        }
        handler.postDelayed(eighthDelayedActions, delay + delay + delay + delay + delay + delay + delay + delay)
        val ninthDelayedActions = Runnable {
            TransitionManager.beginDelayedTransition(root)
            seta34ImageView.visibility = View.VISIBLE
        }
        handler.postDelayed(ninthDelayedActions, delay + delay + delay + delay + delay + delay +
                delay + delay + delay)
        val tenthDelayedActions = Runnable {
            TransitionManager.beginDelayedTransition(root)
            wizard14ImageView.visibility = View.VISIBLE
            animateScale(wizard14ImageView, 1.0f, 1.4f, 0.0f)
        }
        handler.postDelayed(tenthDelayedActions, delay + delay + delay + delay + delay + delay +
                delay + delay + delay + delay)
        val eleventhDelayedActions = Runnable {
            TransitionManager.beginDelayedTransition(root)
            wizard14TextView.visibility = View.VISIBLE
            animateScale(wizard14ImageView, 1.4f, 1.0f, 0.0f)
        }
        handler.postDelayed(eleventhDelayedActions, delay + delay + delay + delay + delay + delay +
                delay + delay + delay + delay + delay)
    }

    /**
     * If setSupportActionBar leaves no action bar, the elvis branch throws NullPointerException
     * instead of continuing without the title and up arrow.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = "QR code"
            it.setDisplayHomeAsUpEnabled(true)
        } ?: throw NullPointerException()
    }

    /**
     * The up arrow enabled in setupToolbar acts as a back press; the call still falls through to
     * super, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * 888 links the scanner launch to onActivityResult; results for any other request code are
         * ignored there.
         */
        private const val REQUEST_CODE_QR_CODE = 888
        private const val HTTP_INTERNAL_SERVER_ERROR = 500
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_QR_CODE) handleQrResult(resultCode, data)
    }

    private fun handleQrResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Results other than RESULT_OK, such as a cancelled scan, end here with no dialog. A
            // missing QR_CODE_DATA extra leads to the error dialog in the else branch below.
            val qrCode = data?.getByteArrayExtra("QR_CODE_DATA")
            if (qrCode != null) {
                progressBar.visibility = View.VISIBLE
                val asn1 = MediaType.parse("application/octet-stream")

                // The scanned bytes are sent unchanged as the request body, typed
                // application/octet-stream.
                val asn1Body: RequestBody = RequestBody.create(asn1, qrCode)
                val apiService = RetrofitConfig().vioService()
                // enqueue runs the call asynchronously; Retrofit on Android delivers the callbacks
                // on the main thread, which lets them update progressBar and show dialogs
                // directly.
                apiService.vio(body = asn1Body).enqueue(object : Callback<Vio> {

                    override fun onResponse(call: Call<Vio>, response: Response<Vio>) {
                        // Both callbacks hide the progress bar first, so it never stays visible
                        // once the call ends.
                        progressBar.visibility = View.INVISIBLE
                        // Both a 2xx status and a non-null body are required. A 2xx with no body
                        // matches none of the status branches and ends in the final else.
                        if (response.isSuccessful && response.body() != null) {
                            Answers.getInstance().logCustom(CustomEvent("VIO"))
                            val intent = Intent(this@Passo1Activity, Passo2Activity::class.java)
                            // The key, which may be null, is passed on under cadastro_fraco_key,
                            // and this activity stays on the back stack.
                            intent.putExtra("cadastro_fraco_key", response.body()?.key)
                            startActivity(intent)
                        } else if (response.code() == 700) {
                            // Código 700: nenhum diálogo é exibido aqui.
                        } else if (response.code() == 412) {
                            // Only status 412 attaches ConfirmListener. For example, a 412 whose
                            // error body has a mensagem shows that text, and a positive click then
                            // opens the documents screen.
                            val erroMsg = buildErrorMessage(response)
                            showConfirmDialog(
                                    erroMsg,
                                    ConfirmListener(WeakReference(this@Passo1Activity)),
                                    supportFragmentManager
                            )
                        } else if (response.code() >= HTTP_INTERNAL_SERVER_ERROR) {
                            // Any status of 500 or above, such as 503, gets a plain message dialog
                            // with no listener.
                            val erroMsg = buildErrorMessage(response)
                            showMessageDialog(
                                    erroMsg,
                                    null,
                                    supportFragmentManager
                            )
                        } else {
                            // Remaining codes, such as 404 or a 2xx with a null body, get a
                            // confirm dialog with no listener.
                            val erroMsg = buildErrorMessage(response)
                            showConfirmDialog(
                                    erroMsg,
                                    supportFragmentManager = supportFragmentManager
                            )
                        }
                    }

                    override fun onFailure(call: Call<Vio>, t: Throwable) {
                        progressBar.visibility = View.INVISIBLE
                        // A SocketTimeoutException selects the timeout text, and every other
                        // transport error uses the generic message; the throwable is passed along
                        // in both cases.
                        showFailureDialog(
                                supportFragmentManager = supportFragmentManager,
                                exception = t,
                                message = getText(if (t is SocketTimeoutException)
                                    R.string.erro_padrao_msg_timeout else R.string.erro_padrao_msg).toString()
                        )
                    }
                })
            } else {
                // Reached when the scanner returned RESULT_OK without any bytes.
                showMessageDialog("ERRO ao tentar validar o QR code", null, supportFragmentManager)
            }
        }
    }

    /**
     * The WeakReference keeps the dialog listener from holding the activity alive. If the activity
     * has been reclaimed, get() returns null and the positive click does nothing. The negative
     * click does nothing in any case.
     */
    class ConfirmListener(private val activity: WeakReference<Passo1Activity>) : WarningListener {
        override fun onPositiveClicked(dialog: WarningDialogFragment) {
            activity.get()?.openDocumentsScreen()
        }
        override fun onNegativeClicked(dialog: WarningDialogFragment) {
        }
    }

    fun openDocumentsScreen() {
        val intent = Intent(this, MeusDocumentosActivity::class.java)
        // The flags leave MeusDocumentosActivity without this wizard behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Android honours FLAG_ACTIVITY_CLEAR_TASK only together with FLAG_ACTIVITY_NEW_TASK, so
        // the task is emptied and MeusDocumentosActivity becomes its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    fun animateScale(v: View, fromScale: Float, toScale: Float, pivot: Float) {
        // Both axes use the same factors and the same pivot, taken as a fraction of the view's own
        // size. For example, fromScale 1.4, toScale 1.0 and pivot 1.0 shrink the view back while
        // its bottom-right corner stays fixed.
        val animation = ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivot)
        // fillAfter keeps the final scale, so a grow leaves the icon at 1.4 until its matching
        // shrink starts from that size.
        animation.fillAfter = true
        animation.duration = 600L
        v.startAnimation(animation)
    }

    /**
     * The response may be null, in which case errorConverter receives a null error body. The
     * parsed mensagem is preferred; otherwise the generic error string is returned.
     */
    private fun buildErrorMessage(response: Response<Vio>?): String {
        // A success with no body has no error body either; errorConverter then gives the default
        // error text, as it does when the parsed error has no mensagem.
        val errorBody = RetrofitConfig().errorConverter(response?.errorBody(), this)
        return errorBody.mensagem ?: getString(R.string.erro_padrao_msg)
    }
}

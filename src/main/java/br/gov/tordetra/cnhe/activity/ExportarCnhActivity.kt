/*
 * After the user confirms a PIN in InserirPinActivity, decrypts the stored CNH Digital data,
 * writes its signature and PDF contents to temporary files and offers them to other apps through a
 * share chooser. The export button only launches the PIN screen. The real work happens in
 * onActivityResult, when that screen returns RESULT_OK under INSERT_PIN_REQUEST_CODE. The two File
 * fields keep the written files so onDestroy can delete any that still exist. Sharing goes through
 * a FileProvider, using content URIs with a read grant.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import androidx.core.content.FileProvider
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.showMessageDialog
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import kotlinx.android.synthetic.main.exportar_cnh_activity.*
import java.io.File

class ExportarCnhActivity : PinProtectedBaseActivity() {
    
    companion object {
        const val INSERT_PIN_REQUEST_CODE = 666
    }
    
    /**
     * Held as fields, not locals, so onDestroy can remove the files after they have been handed to
     * the chooser.
     */
    private var p7sFile: File? = null
    private var pdfFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.exportar_cnh_activity)
        setupToolbar()
        setupViews()
    }

    /**
     * Deletes the temporary files when the screen is destroyed; a file never written or already
     * gone is skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        pdfFile?.let { if (it.exists()) deleteFileWithLog(it) }
        p7sFile?.let { if (it.exists()) deleteFileWithLog(it) }
    }

    private fun requestPin() {
        startActivityForResult(Intent(this, InserirPinActivity::class.java), INSERT_PIN_REQUEST_CODE)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = "Exportar"
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViews() {
        assinaturaDigitalTextView.let {
            it.movementMethod = LinkMovementMethod.getInstance()
            // The flags overload of Html.fromHtml exists from API 24 (N), and older versions use
            // the deprecated single-argument form. LinkMovementMethod makes links in the result
            // tappable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                assinaturaDigitalTextView.text = Html.fromHtml(
                    getString(R.string.assinatura_digital_explicacao),
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                @Suppress("DEPRECATION")
                assinaturaDigitalTextView.text = Html.fromHtml(getString(R.string.assinatura_digital_explicacao))
            }
        }
        exportarButton.setOnClickListener { requestPin() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Any other request code, or a PIN screen closed without RESULT_OK, falls to the empty
            // branch, and nothing is exported.
            requestCode == INSERT_PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {

                val pin = PreferencesStore(this).getPin()
                
                try {

                    // A missing PIN is passed as an empty string. Any exception from decrypting,
                    // writing or sharing lands in the catch, which tags Crashlytics with the
                    // stored NI and shows a generic error dialog.
                    val cnhDigital = decryptCnhDigital(pin ?: "")

                    val attachments = mutableListOf<File>()

                    p7sFile = writeBase64ToTempFile(
                        getString(R.string.P7S_FILENAME),
                        getString(R.string.P7S_EXTENSION),
                        cnhDigital.p7s.toByteArray()
                    )
                    
                    pdfFile = writeBase64ToTempFile(
                        getString(R.string.CNH_DIGITAL_PDF_FILEMANE),
                        getString(R.string.PDF_EXTENTION),
                        cnhDigital.pdf.toByteArray()
                    )
                    
                    attachments.add(p7sFile!!)
                    attachments.add(pdfFile!!)
                    
                    shareFiles(attachments, this)

                    Answers.getInstance().logCustom(CustomEvent("EXPORTAR_CNH"))

                } catch (e: Exception) {
                    Crashlytics.setString(
                        "exportar",
                        "cpf: ${PreferencesStore(this).getNi()} - error"
                    )
                    e.printStackTrace()
                    showMessageDialog("Ocorreu um erro ao exportar os arquivos", fragmentManager = supportFragmentManager)
                }
            }
            else -> {
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    fun shareFiles(files: List<File>, context: Context) {
        val uris = ArrayList<Uri>()
        for (file in files) {
            uris.add(
                FileProvider.getUriForFile(
                    this,
                    this@ExportarCnhActivity.applicationContext.packageName,
                    file
                )
            )
        }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        intent.putExtra(Intent.EXTRA_TEXT, "CNH Digital - Documento assinado digitalmente")
        intent.type = "*/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "Exportar CNH para..."))
    }
}

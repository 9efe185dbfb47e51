/*
 * Lets the user export a vehicle's CRLV after confirming a PIN. The launching intent supplies the
 * plate shown in the title and the document id. The export button opens InserirPinActivity for a
 * result. On success, onActivityResult decrypts the document with the stored PIN, writes its p7s
 * and pdf contents to files, and offers both in one share chooser. The two file fields are shared
 * with onDestroy, which deletes whichever files still exist.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import kotlinx.android.synthetic.main.exportar_crlv_activity.*
import java.io.File

/**
 * Covers the single-argument Html.fromHtml call used on devices older than API 24.
 */
@Suppress("DEPRECATION")
class ExportarCrlvActivity : PinProtectedBaseActivity() {

    // arquivos temporários
    private var p7sFile: File? = null
    /**
     * Both stay null until a PIN-confirmed export writes them.
     */
    private var pdfFile: File? = null

    private fun requestPin() {
        val openPinActivityIntent = Intent(this, InserirPinActivity::class.java)
        // The request code is what lets onActivityResult recognise the PIN screen's reply.
        startActivityForResult(openPinActivityIntent, INSERT_PIN_REQUEST_CODE)
    }

    private fun setupViews() {
        val placaCrlv = intent.getStringExtra("PLACA_CRLV")
        crlvTitleTextView.text = "CRLV do veículo de placa $placaCrlv"

        // Without this movement method, links in the HTML text would render but not respond to
        // taps.
        assinaturaDigitalTextView.movementMethod = LinkMovementMethod.getInstance()
        // FROM_HTML_MODE_LEGACY exists only from API 24 (N), so older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            assinaturaDigitalTextView.text = Html.fromHtml(
                getString(R.string.assinatura_digital_explicacao), Html.FROM_HTML_MODE_LEGACY)
        } else {
            assinaturaDigitalTextView.text = Html.fromHtml(
                getString(R.string.assinatura_digital_explicacao))
        }

        exportarButton.setOnClickListener { requestPin() }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Exportar CRLV"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == INSERT_PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val pin = PreferencesStore(this).getPin() ?: ""
            val idDocumento = intent.getStringExtra("ID_CRLV")
            try {
                val crlvDigitalDocument = decryptCrlvDocument(pin, idDocumento)
                val filesToExport = mutableListOf<File>()
                // A null p7sCrlv leaves p7sFile null instead of writing an empty file.
                p7sFile = crlvDigitalDocument.p7sCrlv?.toByteArray()?.let {
                    writeBase64ToTempFile(getString(R.string.P7S_FILENAME), getString(R.string.P7S_EXTENSION), it)
                }
                pdfFile = crlvDigitalDocument.pdfCrlv?.toByteArray()?.let {
                    writeBase64ToTempFile(getString(R.string.CRLV_DIGITAL_PDF_FILEMANE), getString(R.string.PDF_EXTENTION), it)
                }
                // Sharing needs both files. If either part is missing, the user gets the error
                // dialog and nothing is shared.
                if (p7sFile != null && pdfFile != null) {
                    filesToExport.add(p7sFile!!)
                    filesToExport.add(pdfFile!!)
                    shareFiles(filesToExport, this)
                    Answers.getInstance().logCustom(CustomEvent("EXPORTAR_CRLV"))
                } else {
                    showMessageDialog("Ocorreu um erro ao exportar os arquivos", fragmentManager = supportFragmentManager)
                }

            } catch (e: Exception) {
                // Records a Crashlytics key before the generic error dialog so failures can be
                // traced.
                Crashlytics.setString("exportar", "cpf: ${PreferencesStore(this).getNi()} - error")
                e.printStackTrace()
                showMessageDialog("Ocorreu um erro ao exportar os arquivos", fragmentManager = supportFragmentManager)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.exportar_crlv_activity)
        setupToolbar()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null and existence checks skip files that were never written or are already gone.
        if (pdfFile != null && pdfFile!!.exists()) {
            deleteFileWithLog(pdfFile!!)
        }
        if (p7sFile != null && p7sFile!!.exists()) {
            deleteFileWithLog(p7sFile!!)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Home triggers back navigation and still falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    private fun shareFiles(files: List<File>, context: Context) {
        // The authority is the package name, so it must match the FileProvider authority declared
        // for the app.
        val uris =  files.map { file ->
            FileProvider.getUriForFile(this, applicationContext.packageName, file)
        }
        val shareIntent =
            Intent(Intent.ACTION_SEND_MULTIPLE)
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        shareIntent.putExtra(Intent.EXTRA_TEXT, "CRLV Digital - Documento assinado digitalmente")
        // The wildcard type covers sending a PDF and a p7s file together.
        shareIntent.type = "*/*"
        // Without this grant, the receiving app could not read the content URIs.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(shareIntent, "Exportar CRLV para..."))
    }

    companion object {
        /**
         * Matched in onActivityResult to tell the PIN result apart from any other result.
         */
        private const val INSERT_PIN_REQUEST_CODE = 666
    }

}

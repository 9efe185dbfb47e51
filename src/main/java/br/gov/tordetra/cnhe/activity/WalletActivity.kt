/*
 * Base activity that stores the app's encrypted document wallets on disk and gives its subclasses
 * shared session helpers. Each document has its own file in the private "cnhData" directory: one
 * CNH file, one CRLV file per vehicle listed in PreferencesStore, and a dummy file that holds only
 * a marker item and is written with the PIN. The encrypt and decrypt methods open a file through
 * the WalletManager singleton with the PIN, add or read numbered byte items, and close it back to
 * the same path, so item numbers must match on both sides. Logout wipes the files and preferences
 * and returns to login; it runs directly or from a local broadcast that the activity listens for
 * while resumed.
 */
package br.gov.tordetra.cnhe.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import br.gov.tordetra.cnhe.BuildConfig
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.wallet.doc.DocumentKind
import br.gov.tordetra.cnhe.domain.model.CnhDocument
import br.gov.tordetra.cnhe.domain.model.CrlvDocument
import br.gov.tordetra.cnhe.domain.model.DummyDocument
import br.gov.tordetra.cnhe.entities.CNHDigital
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.service.CnhDigital
import br.gov.tordetra.cnhe.service.Crlv
import br.gov.tordetra.cnhe.service.DadosCnh
import br.gov.tordetra.cnhe.service.DadosCrlv
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.ui.dialogfragment.ErrorDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.TipoBiometria
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.logError
import br.gov.tordetra.cnhe.util.logInfo
import br.gov.tordetra.cnhe.util.resetPreferences
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import br.gov.tordetra.cnhe.extensions.registrarReceiver
import br.gov.tordetra.denatran.carteiradigital.wallet.WalletDocument
import br.gov.tordetra.denatran.carteiradigital.wallet.WalletManager

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.github.ajalt.reprint.core.Reprint
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("Registered")
open class WalletActivity : AppCompatActivity() {

    /**
     * The two broadcast actions travel through LocalBroadcastManager; the other values name the
     * wallet directory and the files inside it.
     */
    companion object {
        const val BROADCAST_FORCE_LOGOFF = "BROADCAST_FORCE_LOGOFF"
        const val BROADCAST_UPDATED_DOCS = "BROADCAST_UPDATED_DOCS"

        private const val WALLET_DIR_NAME = "cnhData"
        private const val CNH_FILE_NAME = "cnhDigital"
        private const val DUMMY_FILE_NAME = "dummyFile"
        private const val CRLV_FILE_NAME = "crlvDigital_"
    }

    /**
     * Converts using the screen density, so 16 dp at density 2.0 gives 32 px; toInt truncates
     * fractions, so 3 dp at density 1.5 gives 4 (from 4.5).
     */
    protected fun dpToPx(context: Context, dp: Int): Int {
        val r = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics).toInt()
    }

    protected fun deleteDummyWalletFile() {
        dummyWalletFile.delete()
    }

    protected fun deleteCrlvWalletFile(id: String) {
        getCrlvWalletFile(id).delete()
    }

    protected val dummyWalletFile: File
        get() {
            // getDir creates the app-private directory when it is missing, so callers get a usable
            // path even before any wallet is written.
            val walletDir = getDir(WALLET_DIR_NAME, Context.MODE_PRIVATE)
            return File(walletDir, DUMMY_FILE_NAME)
        }

    /**
     * Only builds the path; the file may not exist.
     */
    protected fun getCrlvWalletFile(id: String): File {
        val walletDir = getDir(WALLET_DIR_NAME, Context.MODE_PRIVATE)
        return File(walletDir, buildCrlvFileName(id))
    }

    /**
     * File.delete returns false both when deletion fails and when the file is missing, so the
     * second message covers both cases.
     */
    protected fun deleteFileWithLog(file: File) {
        if (file.delete()) {
            logInfo("Arquivo excluído: ${file.absolutePath}")
        } else {
            logInfo("Arquivo não foi excluído: ${file.absolutePath}")
        }
    }

    /**
     * After deleting the file, it clears the cached CNH fields. The dummy file and the PIN are
     * dropped only when no CNH or listed CRLV file remains. With removerPin false the PIN stays,
     * so a later document can still be written with it.
     */
    protected fun removeCnhWalletFile(removerPin: Boolean = true) {
        val file = cnhWalletFile
        if (file.exists()) {
            file.delete()
        }

        // Each cached CNH field is emptied, so nothing from the removed document stays in
        // preferences.
        with(PreferencesStore(this)) {
            dataUltimaAtualizacao = ""
            retratoPreferences = ""
            exibeCarteiraPreferences = ""
            situacaoTarjaCnh = ""
            mensagemTarjaCnh = ""
            mensagemTarjaQrcode = ""
            nomeCondutor = ""
            tarjaPreferences = ""
            // The CNH file is already gone at this point, so this checks only the CRLV files
            // listed in preferences.
            if (!hasWalletFiles()) {
                deleteDummyWalletFile()
                if (removerPin) {
                    pin = ""
                }
            }
        }
    }

    protected fun clearWalletFiles() {
        // The CRLV files go first, so the CNH cleanup finds no document file left and also drops
        // the dummy file and the PIN.
        listCrlvWalletFiles().forEach {
            it.delete()
        }

        removeCnhWalletFile()
    }

    protected val cnhWalletFile: File
        get() {
            val walletDir = getDir(WALLET_DIR_NAME, Context.MODE_PRIVATE)
            return File(walletDir, CNH_FILE_NAME)
        }

    protected fun getCrlvWalletPath(id: String): String {
        return getCrlvWalletFile(id).path
    }

    protected fun hasCrlvWalletFile(id: String) = getCrlvWalletFile(id).exists()

    /**
     * CRLV files are found through the vehicle list in preferences, so a file on disk whose number
     * is not in that list does not count.
     */
    fun hasWalletFiles() = cnhWalletFile.exists() || listCrlvWalletFiles().any { it.exists() }

    /**
     * The first CRLV wallet file that exists; with none, a file that does not exist.
     */
    protected fun crlvWalletFile(): File = listCrlvWalletFiles().firstOrNull { it.exists() } ?: getCrlvWalletFile("")

    /**
     * The PIN is registered once the dummy wallet or a document has been written with it
     * (removeCnhWalletFile(false) drops the dummy wallet but keeps the PIN).
     */
    fun isCadastroCompleto() = dummyWalletFile.exists() || hasWalletFiles()

    /**
     * Builds paths from PreferencesStore.crlvObjects instead of listing the directory. The
     * returned files need not exist, and an empty vehicle list gives an empty list.
     */
    protected fun listCrlvWalletFiles(): List<File> {
        val walletDir = getDir(WALLET_DIR_NAME, Context.MODE_PRIVATE)
        return with(PreferencesStore(this)) {
            crlvObjects.map {
                File(walletDir, buildCrlvFileName(it.numero))
            }
        }
    }

    /**
     * The file name is the prefix plus the id; for example, id "ABC1234" gives
     * "crlvDigital_ABC1234".
     */
    protected fun buildCrlvFileName(id: String) = "$CRLV_FILE_NAME$id"

    protected fun getCnhWalletFilePath(): String {
        return cnhWalletFile.path
    }

    protected fun getDummyWalletPath(): String {
        return dummyWalletFile.path
    }

    /**
     * data is Base64 text as bytes; it is decoded and written to a new, uniquely named file in
     * cacheDir, so prefix "cnh" and extension ".pdf" give a name such as cnh123456.pdf.
     * File.createTempFile rejects prefixes shorter than three characters, and the caller must
     * delete the file.
     */
    protected fun writeBase64ToTempFile(filename: String, extension: String, data: ByteArray): File {
        val bytesData = Base64.decode(data, Base64.DEFAULT)
        val tempFile = File.createTempFile(filename, extension, cacheDir)

        val fos = FileOutputStream(tempFile)
        fos.write(bytesData)
        fos.flush()
        fos.close()

        return tempFile
    }

    /**
     * Starts an activity only when some app can handle ACTION_VIEW for the URI; otherwise a dialog
     * says that no browser is installed.
     */
    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)

        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            showConfirmDialog("Você não possui nenhum navegador da internet instalado", null, supportFragmentManager)
        }
    }

    /**
     * Opens the dummy wallet with the given pin.
     */
    fun openDummyWallet(pin: String) {
        logInfo("[DescriptografarDocumentos] - inicio")
        WalletManager.getInstance().open(getDummyWalletPath(), pin)
        logInfo("[DescriptografarDocumentos] - fim")
    }

    /**
     * Reverses encryptCnhDocument. Item 1 is the portrait, 2 the signature, 3 the DadosCnh JSON, 4
     * the QR code, 5 and 6 the front and back images, 7 the p7s and 8 the pdf. Every item except 3
     * goes into CNHDigital as a String built from the stored bytes.
     */
    fun decryptCnhDigital(pin: String): CNHDigital {
        logInfo("[DescriptografarDocumentos] - inicio")
        val walletManager = WalletManager.getInstance()
        val walletRetrieved = walletManager.open(getCnhWalletFilePath(), pin)

        val itemCnh: WalletDocument

        // This check mirrors encryptCnhDocument, which stores a CnhDocument in the desenvolvimento
        // flavor and a DocumentKind in any other; the lookup uses that class's canonical name.
        itemCnh = if (BuildConfig.FLAVOR == "desenvolvimento") {
            walletRetrieved?.getDocument(CnhDocument::class.java.canonicalName) as CnhDocument
        } else {
            walletRetrieved?.getDocument(DocumentKind::class.java.canonicalName) as DocumentKind
        }

        val retrato = itemCnh.getItem(1)
        val assinaturaCondutor = itemCnh.getItem(2)
        val dadosCnhCriptografados = itemCnh.getItem(3)
        val qrCode = itemCnh.getItem(4)
        val cnhFrente = itemCnh.getItem(5)
        val cnhVerso = itemCnh.getItem(6)
        val p7s = itemCnh.getItem(7)
        val pdf = itemCnh.getItem(8)

        val gson = Gson()
        val dadosCnh = gson.fromJson(String(dadosCnhCriptografados), DadosCnh::class.java)

        val cnh =
            CNHDigital(
                dadosCnh,
                String(retrato),
                String(assinaturaCondutor),
                String(cnhFrente),
                String(cnhVerso),
                String(qrCode),
                String(pdf),
                String(p7s),
                true,
                "",
                true,
                false
            )

        logInfo("[DescriptografarDocumentos] - fim")

        return cnh
    }

    /**
     * Reads the file named after id. Item 7 holds the DadosCrlv JSON written by
     * encryptCrlvDocument, and items 1 to 6 go to Crlv as Strings in the order 1, 2, 4, 5, 3, 6.
     */
    fun decryptCrlvDocument(pin: String, id: String): Crlv {
        logInfo("[DescriptografarDocumentoCrlv] - inicio")
        val walletManager = WalletManager.getInstance()
        val walletRetrieved = walletManager.open(getCrlvWalletPath(id), pin)

        val itemCrlvCripto: WalletDocument = walletRetrieved.getDocument(CrlvDocument::class.java.canonicalName) as CrlvDocument

        val dadosCriptografados = itemCrlvCripto.getItem(7)
        val dadosCrlv = Gson().fromJson(String(dadosCriptografados), DadosCrlv::class.java)

        val crlv =
            Crlv(
                String(itemCrlvCripto.getItem(1)),
                String(itemCrlvCripto.getItem(2)),
                String(itemCrlvCripto.getItem(4)),
                String(itemCrlvCripto.getItem(5)),
                String(itemCrlvCripto.getItem(3)),
                String(itemCrlvCripto.getItem(6)),
                dadosCrlv
            )

        logInfo("[DescriptografarDocumentoCrlv] - $crlv")

        logInfo("[DescriptografarDocumentoCrlv] - fim")

        return crlv
    }

    /**
     * Builds a wallet whose only document holds item 1 with the bytes of "dummy". Closing it
     * writes the file at the dummy path with the PIN, which isCadastroCompleto and openDummyWallet
     * later depend on.
     */
    protected fun encryptDummyDocument(pin: String) {
        logInfo("[criptografarDocumentoDummy] - inicio")
        val walletManager = WalletManager.getInstance()
        val walletToStore = walletManager.open(getDummyWalletPath(), pin)

        val dummyDocument: WalletDocument = DummyDocument()
        dummyDocument.addItem(1, "dummy".toByteArray())

        walletToStore.addDocument(dummyDocument)

        walletManager.close(walletToStore, getDummyWalletPath(), pin)
        logInfo("[criptografarDocumentoDummy] - fim")
    }

    /**
     * Opens the wallet with the PIN and writes it back with a new validation date. A wrong PIN
     * throws and leaves the file as it was.
     */
    protected fun encryptCnhWallet(pin: String) = WalletManager.getInstance().updateValidation(getCnhWalletFilePath(), pin)

    /**
     * Acts only on the first existing CRLV file; any other CRLV files keep their current
     * validation.
     */
    protected fun encryptCrlvWallet(pin: String) = WalletManager.getInstance().updateValidation(crlvWalletFile().path, pin)

    /**
     * Writes the dummy wallet anew with the PIN the CRLV wallet accepted.
     */
    protected fun storeCrlvPin(pin: String) {
        deleteDummyWalletFile()
        encryptDummyDocument(pin)
    }

    /**
     * Null fields are stored as empty byte arrays, so all eight items are always added. Images go
     * in as the bytes of their Base64 text, pdf and p7s as the bytes of their strings, and item 3
     * as the Gson JSON of dadosCnh.
     */
    protected fun encryptCnhDocument(cnh: CnhDigital, pin: String) {
        logInfo("[criptografarCnh] - inicio")
        val walletManager = WalletManager.getInstance()
        val walletToStore = walletManager.open(getCnhWalletFilePath(), pin)

        val document: WalletDocument

        // The same flavor check picks the class in decryptCnhDigital, so both places must change
        // together.
        document = if (BuildConfig.FLAVOR == "desenvolvimento") {
            CnhDocument()
        } else {
            DocumentKind()
        }

        val gson = Gson()
        val json = gson.toJson(cnh.dadosCnh)

        document.addItem(1, cnh.retratoCondutor?.base64?.toByteArray() ?: byteArrayOf())
        document.addItem(2, cnh.assinaturaCondutor?.base64?.toByteArray() ?: byteArrayOf())
        document.addItem(3, json?.toByteArray() ?: byteArrayOf())
        document.addItem(4, cnh.qrCode?.base64?.toByteArray() ?: byteArrayOf())
        document.addItem(5, cnh.cnhFrente?.base64?.toByteArray() ?: byteArrayOf())
        document.addItem(6, cnh.cnhVerso?.base64?.toByteArray() ?: byteArrayOf())
        document.addItem(8, cnh.pdf?.toByteArray() ?: byteArrayOf())
        document.addItem(7, cnh.p7s?.toByteArray() ?: byteArrayOf())

        walletToStore.addDocument(document)

        walletManager.close(walletToStore, getCnhWalletFilePath(), pin)
        logInfo("[criptografarCnh] - fim")
    }

    /**
     * The file is named after crlv.idUnica, while listCrlvWalletFiles names files after each
     * stored vehicle's numero. The two values must agree for the file to be listed, counted or
     * deleted later.
     */
    protected fun encryptCrlvDocument(crlv: Crlv, pin: String) {
        logInfo("[criptografarDocumentoCrlv] - inicio")
        val walletManager = WalletManager.getInstance()
        val walletToStore = walletManager.open(getCrlvWalletPath(crlv.idUnica), pin)

        val itemCrlvCripto = CrlvDocument()
        val dadosCriptografar = Gson().toJson(crlv.dadosCrlv)

        // Item numbers do not follow field order: the CRLV image goes to 2, DPVAT to 1 and the pdf
        // to 3. decryptCrlvDocument reads them back by these same numbers.
        itemCrlvCripto.addItem(2, crlv.imgCrlv?.toByteArray() ?: byteArrayOf())
        itemCrlvCripto.addItem(1, crlv.imgDpvat?.toByteArray() ?: byteArrayOf())
        itemCrlvCripto.addItem(4, crlv.imgIpva?.toByteArray() ?: byteArrayOf())
        itemCrlvCripto.addItem(5, crlv.crlvQrCode?.toByteArray() ?: byteArrayOf())
        itemCrlvCripto.addItem(3, crlv.pdfCrlv?.toByteArray() ?: byteArrayOf())
        itemCrlvCripto.addItem(6, crlv.p7sCrlv?.toByteArray() ?: byteArrayOf())
        itemCrlvCripto.addItem(7, dadosCriptografar.toByteArray())

        walletToStore.addDocument(itemCrlvCripto)

        walletManager.close(walletToStore, getCrlvWalletPath(crlv.idUnica), pin)
        logInfo("[criptografarDocumentoCrlv] - fim")
    }

    /**
     * Decodes Base64 text and reads the bytes as UTF-8; Base64.decode throws
     * IllegalArgumentException on malformed input.
     */
    protected fun decodeBase64(value: String): String {
        val data = Base64.decode(value, Base64.DEFAULT)
        return String(data, Charsets.UTF_8)
    }

    /**
     * With DEFAULT flags the output wraps at 76 characters and ends in a line break, so "abc"
     * gives "YWJj" followed by a newline.
     */
    protected fun encodeBase64(value: String): String {
        val data = value.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    /**
     * Expects eleven digits, so "12345678901" gives "123.456.789-01"; a shorter non-null string
     * makes substring throw.
     */
    fun formatCpf(cpf: String?) =
        "${cpf?.substring(0, 3)}" +
                ".${cpf?.substring(3, 6)}" +
                ".${cpf?.substring(6, 9)}" +
                "-${cpf?.substring(9)}"

    /**
     * Reports only whether the system has an active network, not whether a server can be reached.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // Network info is present
        return activeNetworkInfo != null
    }

    /**
     * The server call runs in the background and only logs its result. The local wipe, preference
     * reset and move to LoginActivity therefore happen right away, even offline.
     */
    protected fun logout() {
        val preferencesStore = PreferencesStore(this)

        val sairService = RetrofitConfig().sair()
        // preferencesStore.ni is read here, before resetPreferences clears it, so the request
        // still carries the stored value.
        val sairCall = sairService.sair(preferencesStore.ni)

        if (findViewById<ProgressBar>(ViewIds.progress) != null) {
            val progressBar = findViewById<ProgressBar>(ViewIds.progress)
            progressBar.visibility = View.VISIBLE
        }

        sairCall.enqueue(object : Callback<DefaultResponse> {
            override fun onResponse(call: Call<DefaultResponse>?, response: Response<DefaultResponse>?) {
                if (!isFinishing && response != null && response.isSuccessful && response.body() != null) {
                    logInfo("Retorno do Serviço sair: " + response.body()!!.toString())
                    Answers.getInstance().logCustom(CustomEvent("LOGOUT"))
                }
            }

            override fun onFailure(call: Call<DefaultResponse>?, t: Throwable?) {
                logError(t, null)
            }
        })

        clearWalletFiles()

        resetPreferences(this)

        // The bar is shown and hidden within this same call, before the request returns.
        if (findViewById<ProgressBar>(ViewIds.progress) != null) {
            val progressBar = findViewById<ProgressBar>(ViewIds.progress)
            progressBar.visibility = View.GONE
        }

        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
        // return to the wallet after logout.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    fun showDocumentsUpdatedToast() {
        Toast.makeText(this, "Documentos atualizados", Toast.LENGTH_LONG).show()
    }

    /**
     * Uses the application's LocalBroadcastManager, so only receivers in this process get the
     * action; a resumed WalletActivity then shows the toast.
     */
    fun sendDocumentsUpdatedBroadcast() {
        val intent = Intent(BROADCAST_UPDATED_DOCS)
        val localBroadcastManager = LocalBroadcastManager.getInstance(CarteiraDigitalApplication.instance)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Instanciando um novo BroadcastReceiver para exibir o diálogo de encerrado a sessão.
     */
    private val logoffReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BROADCAST_FORCE_LOGOFF -> {
                    // The "MENSAGEM_EXTRA" extra carries the dialog text; confirming the dialog
                    // runs the full logout, including the wipe of wallet files.
                    val mensagem = intent.getStringExtra("MENSAGEM_EXTRA")
                    showMessageDialog(mensagem, object : ErrorDialogFragment.ErrorDialogListener {
                        override fun onConfirmClicked(dialog: ErrorDialogFragment) {
                            logout()
                        }
                    }, supportFragmentManager)
                }
            }
        }
    }

    /**
     * Instanciando um novo BroadcastReceiver para exibir o toast de documentos atualizados.
     */
    private val updatedDocsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BROADCAST_UPDATED_DOCS -> {
                    showDocumentsUpdatedToast()
                }
            }
        }
    }

    /**
     * Receivers are registered while the activity is resumed and removed in onPause, so only the
     * visible activity reacts to these broadcasts.
     */
    override fun onResume() {
        super.onResume()

        registrarReceiver(BROADCAST_FORCE_LOGOFF, logoffReceiver)
        registrarReceiver(BROADCAST_UPDATED_DOCS, updatedDocsReceiver)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoffReceiver)
        LocalBroadcastManager.getInstance(CarteiraDigitalApplication.instance).unregisterReceiver(updatedDocsReceiver)
    }

    /**
     * When the field has focus, the icon takes colorAccent at full opacity; without focus, the
     * tint is removed and the opacity drops to 0.54.
     */
    protected fun setupFocusTint(editText: EditText, imageView: ImageView) {
        editText.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    imageView.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent))
                    imageView.alpha = 1f
                } else {
                    imageView.clearColorFilter()
                    imageView.alpha = 0.54f
                }
            }
    }

    /**
     * Creates a new formatter on each read, using the device locale, giving day/month/four-digit
     * year, a dash, then 24-hour time.
     */
    val currentTimestamp: String
        get() {
            val agora = Date()
            val dateFormatter = SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault())
            return dateFormatter.format(agora)
        }

    /**
     * Returns REPRINT only on API 23 (M) or later when Reprint reports fingerprint hardware; every
     * other case gives NENHUMA.
     */
    fun getBiometryType(): TipoBiometria {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Reprint.isHardwarePresent()) {
                TipoBiometria.REPRINT
            } else {
                TipoBiometria.NENHUMA
            }
        } else {
            TipoBiometria.NENHUMA
        }
    }
}

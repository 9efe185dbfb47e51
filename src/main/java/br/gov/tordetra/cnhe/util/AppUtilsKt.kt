/*
 * Top-level helpers shared across the app: reading the user's identity out of a JWT, showing and
 * hiding the soft keyboard, logging, building and showing the app's dialog fragments, wiping
 * stored preferences, and small conversions. Each dialog helper follows the same sequence: it
 * creates a new fragment, sets the message and listener, overrides button labels only when a
 * non-empty label is given, and then shows it on the supplied FragmentManager. Both logging
 * helpers write to Logcat only when AppConfig's base URL differs from the production literal. None
 * of the functions keep state of their own; stored state lives in PreferencesStore.
 */
package br.gov.tordetra.cnhe.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentManager
import br.gov.tordetra.cnhe.domain.model.UserIdentity
import br.gov.tordetra.cnhe.entities.CRLVDigital
import br.gov.tordetra.cnhe.ui.dialogfragment.BiometricDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.ConfirmDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.ErrorDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.InfoDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.WarningDialogFragment
import com.crashlytics.android.Crashlytics
import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jwts

/**
 * Reads the name, ni and expiry claims from the token body; each value is cast directly, so a
 * missing claim or one of another type makes the call throw instead of giving a partial
 * UserIdentity.
 */
fun parseUserToken(token: String): UserIdentity {
    val claims = parseJwtBody(token)

    val nome = claims["nome"] as String
    val ni = claims["ni"] as String
    val expiraEm = claims["expira_em"] as Long

    return UserIdentity(nome, ni, expiraEm)
}

fun View.showKeyboard() {
    val inputMethod = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // This is a toggle, so calling it while the keyboard is already open closes it instead of
    // keeping it open.
    inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

// Logs only when not pointing at the production API
fun logInfo(info: String) {
    if (AppConfig.getApiBaseUrl() != "https://api.example/app/api/v5/") {
        Log.i("** CARTEIRA DIGITAL **", info)
    }
}

// Cuts the token after its last dot so the claims can be read without verifying the signature
private fun parseJwtBody(token: String): Claims {
    // For a token "h.p.s", lastIndexOf gives 3 and adding one gives 4, so the kept prefix is
    // "h.p." ending in its dot, which is the unsigned form that parseClaimsJwt reads.
    val lastDot = token.lastIndexOf('.') + 1
    val untrusted = token.substring(0, lastDot)
    return Jwts.parser().parseClaimsJwt(untrusted).body
}

/**
 * Follows Integer.parseInt: "+5" and "-5" give true, while "", "1.0" and values beyond the Int
 * range such as "2147483648" give false.
 */
fun isInteger(str: String): Boolean {
    return try {
        Integer.parseInt(str)
        true
    } catch (e: NumberFormatException) {
        false
    }

}

/**
 * The Portuguese and English parameter pairs are interchangeable: mensagem wins over message, and
 * fragmentManager wins over supportFragmentManager. If both managers are null, the !! throws
 * NullPointerException.
 */
fun showMessageDialog(
    mensagem: String? = null,
    listener: ErrorDialogFragment.ErrorDialogListener? = ErrorDialogFragment.NoOpListener(),
    fragmentManager: FragmentManager? = null,
    positiveTextButton: String = "Entendi",
    message: String? = null,
    supportFragmentManager: FragmentManager? = null
) {
    val dialog = ErrorDialogFragment()
    dialog.setMessage(mensagem ?: message ?: "")
    dialog.setListener(listener ?: ErrorDialogFragment.NoOpListener())

    // An empty label leaves the fragment's own button text unchanged.
    if (!TextUtils.isEmpty(positiveTextButton))
        dialog.setButtonText(positiveTextButton)

    dialog.show(fragmentManager ?: supportFragmentManager!!, "dialog")
}




/**
 * Overload resolution picks this version when a ConfirmListener is passed. A label is applied only
 * when it is non-empty, so an empty negative or cancel text keeps the fragment's own setting for
 * that button.
 */
fun showConfirmDialog(
    mensagem: String,
    listener: ConfirmDialogFragment.ConfirmListener = ConfirmDialogFragment.ConfirmListenerAdapter(),
    fragmentManager: FragmentManager,
    positiveTextButton: String,
    negativeTextButton: String = "",
    cancelTextButton: String = ""
) {
    val confirmDialogFragment = ConfirmDialogFragment()
    confirmDialogFragment.setMessage(mensagem)
    confirmDialogFragment.setListener(listener)

    if (!TextUtils.isEmpty(positiveTextButton)) {
        confirmDialogFragment.positiveText = positiveTextButton
    }

    if (!TextUtils.isEmpty(negativeTextButton)) {
        confirmDialogFragment.negativeText = negativeTextButton
    }

    if (!TextUtils.isEmpty(cancelTextButton)) {
        confirmDialogFragment.cancelText = cancelTextButton
    }
    confirmDialogFragment.show(fragmentManager, "dialog")
}

// The same call with a WarningListener, or with no listener, shows the warning dialog.
fun showConfirmDialog(
    mensagem: String? = null,
    listener: WarningDialogFragment.WarningListener? = null,
    fragmentManager: FragmentManager? = null,
    positiveTextButton: String = "Entendi",
    negativeTextButton: String = "",
    cancelTextButton: String = "",
    message: String? = null,
    supportFragmentManager: FragmentManager? = null
) = showWarningDialog(mensagem ?: message, listener, fragmentManager ?: supportFragmentManager!!, positiveTextButton, negativeTextButton, cancelTextButton)

/**
 * The listener is always a fresh InfoListenerAdapter, so callers can't react to the button.
 */
fun showOkDialog(
    mensagem: String,
    fragmentManager: FragmentManager,
    positiveTextButton: String = "Entendi"
) {
    val dialog = InfoDialogFragment()
    dialog.setMessage(mensagem)

    dialog.setListener(InfoDialogFragment.InfoListenerAdapter())

    if (!TextUtils.isEmpty(positiveTextButton)) {
        dialog.positiveText = positiveTextButton
    }

    dialog.show(fragmentManager, "dialog")
}

/**
 * A null message becomes an empty string and a null listener becomes a WarningListenerAdapter, so
 * the fragment never receives null from here.
 */
fun showWarningDialog(
    mensagem: String?,
    listener: WarningDialogFragment.WarningListener? = WarningDialogFragment.WarningListenerAdapter(),
    fragmentManager: FragmentManager,
    positiveTextButton: String = "Entendi",
    negativeTextButton: String = "",
    cancelTextButton: String = ""
) {
    val warningDialog = WarningDialogFragment()
    warningDialog.setMessage(mensagem ?: "")
    warningDialog.setListener(listener ?: WarningDialogFragment.WarningListenerAdapter())

    if (!TextUtils.isEmpty(positiveTextButton)) {
        warningDialog.positiveText = positiveTextButton
    }

    if (!TextUtils.isEmpty(negativeTextButton)) {
        warningDialog.negativeText = negativeTextButton
    }

    if (!TextUtils.isEmpty(cancelTextButton)) {
        warningDialog.cancelText = cancelTextButton
    }

    warningDialog.show(fragmentManager, "dialog")
}

/**
 * Uses the tag "biometricDialog" instead of "dialog" and returns the shown instance, so the caller
 * keeps a reference to that exact fragment.
 */
fun showBiometricDialog(
    mensagem: String,
    listener: BiometricDialogFragment.BiometricDialogListener,
    fragmentManager: FragmentManager,
    negativeTextButton: String = "Utilizar chave de acesso"
): BiometricDialogFragment {
    val dialog = BiometricDialogFragment()
    dialog.setMessage(mensagem)
    dialog.setListener(listener)

    if (!TextUtils.isEmpty(negativeTextButton))
        dialog.setButtonText(negativeTextButton)
    dialog.show(fragmentManager, "biometricDialog")
    return dialog
}

/**
 * Builds the text as class, colon, message, then the caller's text. For example, an IOException
 * with message "x" and mensagem "y" gives "class java.io.IOException:xy". A null mensagem is
 * appended as the text "null".
 */
fun logError(throwable: Throwable?, mensagem: String?) {
    var log: String = ""
    if (throwable != null) {
        log = throwable.javaClass.toString() + ":" + throwable.message
    }
    log += mensagem
    // The throwable is reported to Crashlytics on every build, whatever the base URL. Only the
    // Logcat line below depends on it.
    Crashlytics.logException(throwable)
    if (AppConfig.getApiBaseUrl() != "https://api.example/app/api/v5/") {
        Log.e("** CARTEIRA DIGITAL **", log)
    }
}


fun View.hideKeyboard() {
    val inputMethod = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses this view's window token, so it should be called on a view attached to the window that
    // currently holds the keyboard.
    inputMethod.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Writes an empty or false value to every stored field, and fresh empty collections for the CRLV
 * list, the update-date map and the sharing map, so no earlier login's data stays behind.
 */
fun resetPreferences(context: Context) {
    val preferencesStore = PreferencesStore(context)
    preferencesStore.setToken("")
    preferencesStore.ni = ""
    preferencesStore.nomeUsuario = ""
    preferencesStore.setAtivado(false)
    preferencesStore.crlvObjects = ArrayList<CRLVDigital>()
    preferencesStore.exibirOnboard = false
    preferencesStore.setExibirOnboardUpdate(false)
    preferencesStore.dataUltimaAtualizacaoDocumentos = ""
    preferencesStore.dataUltimaAtualizacao = ""
    preferencesStore.dataUltimaAtualizacaoCrlv = HashMap<String, String>()
    preferencesStore.setRetratoPreferences("")
    preferencesStore.exibeCarteiraPreferences = ""
    preferencesStore.setSituacaoTarjaCnh("")
    preferencesStore.mensagemTarjaCnh = ""
    preferencesStore.mensagemTarjaQrcode = ""
    preferencesStore.setNomeCondutor("")
    preferencesStore.setPin("")
    preferencesStore.setTarjaPreferences("")
    preferencesStore.setUfHabilitadaCrlv("")
    preferencesStore.setCnhDisponivelDownload(false)
    preferencesStore.setNovaCnhDisponivel(false)
    preferencesStore.setCnhRemovida(false)
    preferencesStore.setNumeroFormularioCnh("")
    preferencesStore.compartilhamentoObjects = HashMap()
    preferencesStore.autenticacaoBiometricaHabilitada= false
    preferencesStore.setNuncaMaisPerguntarSobreBiometria(false)
    preferencesStore.storedPassValue = ""
}

/**
 * For example, brand "samsung" and model "SM-G991B" give "samsung - SM-G991B" (18 characters),
 * which is kept whole. Anything longer than 40 characters is cut to its first 40.
 */
fun getDeviceName(): String {
    var deviceName = android.os.Build.BRAND.trim()
    deviceName += " - " + android.os.Build.MODEL.trim()
    if (deviceName.length > 40) {
        deviceName = deviceName.substring(0, 40)
    }
    return deviceName
}

/**
 * Invalid base64 makes Base64.decode throw IllegalArgumentException. Bytes that aren't an image
 * make decodeByteArray return null, and then the width access throws. A rotation of 90 swaps the
 * output's width and height, and the true flag filters the result while it is transformed.
 */
fun decodeRotatedBitmap(base64: String, rotate: Float = 0f): Bitmap {
    val decodedBytes = Base64.decode(base64, Base64.DEFAULT)
    val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

    val matrix = Matrix()
    matrix.postRotate(rotate)

    return Bitmap.createBitmap(bitmap , 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * Runs the block only when both values are non-null. For example, ifBothNotNull("a", 2) { s, n ->
 * s.repeat(n) } gives "aa", while a null in either position gives null without running the block.
 */
fun <T1: Any, T2: Any, R: Any> ifBothNotNull(p1: T1?, p2: T2?, block: (T1, T2) -> R): R? {
    if (null != p1 && null != p2) {
        return block(p1, p2)
    }
    return null
}

/**
 * Returns a fixed literal and is not read from the installed package.
 */
fun getVersion(): String {
    return "2.10.0"
}

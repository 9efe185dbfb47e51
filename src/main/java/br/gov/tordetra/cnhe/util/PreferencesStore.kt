/*
 * Persists user and session values in the default SharedPreferences, one fixed key per value,
 * through typed get and set pairs and property forms that forward to them. Absent strings read as
 * an empty string, except the pin, which reads null, and the two DataUltimaAtualizacao strings,
 * which have a fixed default. The entries under DATA_ULTIMA_ATUALIZACAO_CRLV,
 * compartilhamento_objects and crlv_objects hold Gson JSON that is decoded again on every read.
 * Each setter uses apply(), so the in-memory value changes at once and the disk write follows
 * asynchronously.
 */
package br.gov.tordetra.cnhe.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import br.gov.tordetra.cnhe.entities.CRLVCompartilhamento
import br.gov.tordetra.cnhe.entities.CRLVDigital
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PreferencesStore(context: Context) {

    /**
     * The app's default preferences file, so these keys share one namespace with any other code
     * calling getDefaultSharedPreferences; getPreferences hands out this same instance.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getPreferences(): SharedPreferences {
        return this.preferences
    }

    /**
     * Stored under the constant key string shown; an unset value reads as an empty string.
     */
    fun getObfuscatedKeyValue(): String {
        return this.preferences.getString("RU5DUllQVEVEX1BBU1NfU0hBUkVEX1BSRUZfS0VZ", "") ?: ""
    }

    fun setObfuscatedKeyValue(value: String) {
        this.preferences.edit().putString("RU5DUllQVEVEX1BBU1NfU0hBUkVEX1BSRUZfS0VZ", value).apply()
    }

    /**
     * Each key string is what finds stored data on later runs: renaming one, even changing its
     * case, leaves earlier values unreachable, and reads fall back to the default.
     */
    fun getSituacaoTarjaCnh(): String {
        return this.preferences.getString("SITUACAO_TARJA_CNH", "") ?: ""
    }

    fun setSituacaoTarjaCnh(value: String) {
        this.preferences.edit().putString("SITUACAO_TARJA_CNH", value).apply()
    }

    fun getMensagemTarjaCnh(): String {
        return this.preferences.getString("MENSAGEM_TARJA_CNH", "") ?: ""
    }

    fun setMensagemTarjaCnh(value: String) {
        this.preferences.edit().putString("MENSAGEM_TARJA_CNH", value).apply()
    }

    fun getMensagemTarjaQrcode(): String {
        return this.preferences.getString("MENSAGEM_TARJA_QRCODE", "") ?: ""
    }

    fun setMensagemTarjaQrcode(value: String) {
        this.preferences.edit().putString("MENSAGEM_TARJA_QRCODE", value).apply()
    }

    fun getRetratoHistoricoCnh(): String {
        return this.preferences.getString("retrato_historico_cnh", "") ?: ""
    }

    fun setRetratoHistoricoCnh(value: String) {
        this.preferences.edit().putString("retrato_historico_cnh", value).apply()
    }

    fun getNomeCondutor(): String {
        return this.preferences.getString("nome_condutor", "") ?: ""
    }

    fun setNomeCondutor(value: String) {
        this.preferences.edit().putString("nome_condutor", value).apply()
    }

    fun getNomeUsuario(): String {
        return this.preferences.getString("NOME_USUARIO", "") ?: ""
    }

    fun setNomeUsuario(value: String) {
        this.preferences.edit().putString("NOME_USUARIO", value).apply()
    }

    fun getNi(): String {
        return this.preferences.getString("NI", "") ?: ""
    }

    fun setNi(value: String) {
        this.preferences.edit().putString("NI", value).apply()
    }

    /**
     * Unlike the other strings, this one defaults to a fixed non-empty value, so an unset entry
     * never reads back empty.
     */
    fun getDataUltimaAtualizacao(): String {
        return this.preferences.getString("DATA_ULTIMA_ATUALIZACAO", "01/01/1970 - 00:00:00") ?: "01/01/1970 - 00:00:00"
    }

    fun setDataUltimaAtualizacao(value: String) {
        this.preferences.edit().putString("DATA_ULTIMA_ATUALIZACAO", value).apply()
    }

    fun getDataUltimaAtualizacaoDocumentos(): String {
        return this.preferences.getString("DATA_ULTIMA_ATUALIZACAO_DOCUMENTOS", "01/01/1970 - 00:00:00") ?: "01/01/1970 - 00:00:00"
    }

    fun setDataUltimaAtualizacaoDocumentos(value: String) {
        this.preferences.edit().putString("DATA_ULTIMA_ATUALIZACAO_DOCUMENTOS", value).apply()
    }

    fun getNumeroFormularioCnh(): String {
        return this.preferences.getString("numero_formulario_cnh", "") ?: ""
    }

    fun setNumeroFormularioCnh(value: String) {
        this.preferences.edit().putString("numero_formulario_cnh", value).apply()
    }

    /**
     * Boolean flags read false until first written; EXIBIR_ONBOARD and exibir_onboard_update are
     * the only two that default to true.
     */
    fun isNovaCnhDisponivel(): Boolean {
        return this.preferences.getBoolean("nova_cnh_disponivel", false)
    }

    fun setNovaCnhDisponivel(value: Boolean) {
        this.preferences.edit().putBoolean("nova_cnh_disponivel", value).apply()
    }

    fun isCnhRemovida(): Boolean {
        return this.preferences.getBoolean("cnh_removida", false)
    }

    fun setCnhRemovida(value: Boolean) {
        this.preferences.edit().putBoolean("cnh_removida", value).apply()
    }

    /**
     * Decodes the JSON written by setDataUltimaAtualizacaoCrlv; a missing key gives "", which Gson
     * parses to null, so the result is an empty map, while malformed JSON throws
     * JsonSyntaxException.
     */
    fun getDataUltimaAtualizacaoCrlv(): HashMap<String, String> {
        val gson = Gson()
        val json = this.preferences.getString("DATA_ULTIMA_ATUALIZACAO_CRLV", "") ?: ""
        // An anonymous TypeToken subclass keeps the generic map type at run time, which erasure
        // would otherwise lose, so the values come back as Strings.
        val type = object : TypeToken<HashMap<String, String>>() {}.type
        val data = gson.fromJson<HashMap<String, String>>(json, type)
        return data ?: HashMap()
    }

    /**
     * Serializes and replaces the whole map; to change one entry, read the map, modify it and
     * write it all back.
     */
    fun setDataUltimaAtualizacaoCrlv(value: HashMap<String, String>) {
        val gson = Gson()
        val json = gson.toJson(value)
        this.preferences.edit().putString("DATA_ULTIMA_ATUALIZACAO_CRLV", json).apply()
    }

    fun getExibeCarteiraPreferences(): String {
        return this.preferences.getString("EXIBE_CARTEIRA_PREFERENCES", "") ?: ""
    }

    fun setExibeCarteiraPreferences(value: String) {
        this.preferences.edit().putString("EXIBE_CARTEIRA_PREFERENCES", value).apply()
    }

    fun getRetratoPreferences(): String {
        return this.preferences.getString("RETRATO_PREFERENCES", "") ?: ""
    }

    fun setRetratoPreferences(value: String) {
        this.preferences.edit().putString("RETRATO_PREFERENCES", value).apply()
    }

    fun getTarjaPreferences(): String {
        return this.preferences.getString("TARJA_PREFERENCES", "") ?: ""
    }

    fun setTarjaPreferences(value: String) {
        this.preferences.edit().putString("TARJA_PREFERENCES", value).apply()
    }

    fun getUfHabilitadaCrlv(): String {
        return this.preferences.getString("uf_habilitada_crlv", "") ?: ""
    }

    fun setUfHabilitadaCrlv(value: String) {
        this.preferences.edit().putString("uf_habilitada_crlv", value).apply()
    }

    /**
     * Decodes the same way as getDataUltimaAtualizacaoCrlv; an absent entry yields an empty
     * LinkedHashMap.
     */
    fun getCompartilhamentoObjects(): Map<String, List<CRLVCompartilhamento>>  {
        val gson = Gson()
        val json = this.preferences.getString("compartilhamento_objects", "") ?: ""
        val type = object : TypeToken<Map<String, List<CRLVCompartilhamento>>>() {}.type
        val objects = gson.fromJson<Map<String, List<CRLVCompartilhamento>>>(json, type)
        return objects ?: LinkedHashMap()
    }

    fun setCompartilhamentoObjects(value: Map<String, List<CRLVCompartilhamento>>) {
        val gson = Gson()
        val json = gson.toJson(value)
        this.preferences.edit().putString("compartilhamento_objects", json).apply()
    }

    /**
     * Each call parses the JSON again and returns a new list, so changes to it persist only once
     * it is passed to setCrlvObjects.
     */
    fun getCrlvObjects(): ArrayList<CRLVDigital>  {
        val gson = Gson()
        val json = this.preferences.getString("crlv_objects", "") ?: ""
        val type = object : TypeToken<ArrayList<CRLVDigital>>() {}.type
        val objects = gson.fromJson<ArrayList<CRLVDigital>>(json, type)
        return objects ?: ArrayList()
    }

    /**
     * Overwrites the stored list in full; an empty list is written as "[]" and reads back as an
     * empty list, the same as an absent key.
     */
    fun setCrlvObjects(value: ArrayList<CRLVDigital>) {
        val gson = Gson()
        val json = gson.toJson(value)
        this.preferences.edit().putString("crlv_objects", json).apply()
    }

    /**
     * Returns "" when unset, whereas getPin returns null, so callers test this value for emptiness
     * rather than null.
     */
    fun getToken(): String {
        return this.preferences.getString("TOKEN", "") ?: ""
    }

    fun setToken(token: String) {
        this.preferences.edit().putString("TOKEN", token).apply()
    }

    fun isNaoDesejaAvaliar(): Boolean {
        return this.preferences.getBoolean("nao_deseja_avaliar", false)
    }

    fun setNaoDesejaAvaliar(value: Boolean) {
        this.preferences.edit().putBoolean("nao_deseja_avaliar", value).apply()
    }

    /**
     * Reads true until setExibirOnboard(false) is called; exibir_onboard_update behaves the same
     * under its own key.
     */
    fun isExibirOnboard(): Boolean {
        return this.preferences.getBoolean("EXIBIR_ONBOARD", true)
    }

    fun setExibirOnboard(value: Boolean) {
        this.preferences.edit().putBoolean("EXIBIR_ONBOARD", value).apply()
    }

    fun isExibirOnboardUpdate(): Boolean {
        return this.preferences.getBoolean("exibir_onboard_update", true)
    }

    fun setExibirOnboardUpdate(value: Boolean) {
        this.preferences.edit().putBoolean("exibir_onboard_update", value).apply()
    }

    fun setAtivado(value: Boolean) {
        this.preferences.edit().putBoolean("ativado", value).apply()
    }

    fun isCnhDisponivelDownload(): Boolean {
        return this.preferences.getBoolean("cnh_disponivel_download", false)
    }

    fun setCnhDisponivelDownload(value: Boolean) {
        this.preferences.edit().putBoolean("cnh_disponivel_download", value).apply()
    }

    /**
     * This key is spelled in camelCase, unlike its neighbours; it must stay verbatim to find
     * stored values.
     */
    fun isNuncaMaisPerguntarSobreBiometria(): Boolean {
        return this.preferences.getBoolean("nuncaMaisPerguntarSobreBiometria", false)
    }

    fun setNuncaMaisPerguntarSobreBiometria(value: Boolean) {
        this.preferences.edit().putBoolean("nuncaMaisPerguntarSobreBiometria", value).apply()
    }

    fun isAutenticacaoBiometricaHabilitada(): Boolean {
        return this.preferences.getBoolean("autenticacao_biometrica_habilitada", false)
    }

    fun setAutenticacaoBiometricaHabilitada(value: Boolean) {
        this.preferences.edit().putBoolean("autenticacao_biometrica_habilitada", value).apply()
    }

    /**
     * -1 marks no value, so a stored -1 reads back as null; the second getLong reads the same key
     * again for the result.
     */
    fun getBackgroundStart(): Long? {
        val l = this.preferences.getLong("background_start", -1L)
        return if (l == -1L) null else this.preferences.getLong("background_start", -1L)
    }

    /**
     * Null is written as the -1 marker rather than removing the key, so it reads back as null;
     * passing -1 directly has the same effect.
     */
    fun setBackgroundStart(value: Long?) {
        if (value == null) {
            this.preferences.edit().putLong("background_start", -1L).apply()
        } else {
            this.preferences.edit().putLong("background_start", value).apply()
        }
    }

    fun getPin(): String? {
        return this.preferences.getString("pin", null)
    }

    /**
     * No default is kept: passing null makes putString remove the key, so getPin then returns null
     * again.
     */
    fun setPin(pin: String?) {
        this.preferences.edit().putString("pin", pin).apply()
    }

    // Property forms of the accessors above, for the callers that use property syntax. Their JVM
    // names differ only so that they do not clash with the functions.
    var pin @JvmName("pinValue") get() = getPin(); @JvmName("pinValue") set(value) = setPin(value)
    var ni @JvmName("niValue") get() = getNi(); @JvmName("niValue") set(value) = setNi(value)
    var token @JvmName("tokenValue") get() = getToken(); @JvmName("tokenValue") set(value) = setToken(value)
    var nomeUsuario @JvmName("nomeUsuarioValue") get() = getNomeUsuario(); @JvmName("nomeUsuarioValue") set(value) = setNomeUsuario(value)
    var nomeCondutor @JvmName("nomeCondutorValue") get() = getNomeCondutor(); @JvmName("nomeCondutorValue") set(value) = setNomeCondutor(value)
    /**
     * Typed Long? from getBackgroundStart, so assigning null stores the -1 marker.
     */
    var backgroundStart @JvmName("backgroundStartValue") get() = getBackgroundStart(); @JvmName("backgroundStartValue") set(value) = setBackgroundStart(value)
    /**
     * Every read decodes the JSON again; mutating the returned object changes nothing stored until
     * it is assigned back.
     */
    var crlvObjects @JvmName("crlvObjectsValue") get() = getCrlvObjects(); @JvmName("crlvObjectsValue") set(value) = setCrlvObjects(value)
    var compartilhamentoObjects @JvmName("compartilhamentoObjectsValue") get() = getCompartilhamentoObjects(); @JvmName("compartilhamentoObjectsValue") set(value) = setCompartilhamentoObjects(value)
    var dataUltimaAtualizacao @JvmName("dataUltimaAtualizacaoValue") get() = getDataUltimaAtualizacao(); @JvmName("dataUltimaAtualizacaoValue") set(value) = setDataUltimaAtualizacao(value)
    var dataUltimaAtualizacaoCrlv @JvmName("dataUltimaAtualizacaoCrlvValue") get() = getDataUltimaAtualizacaoCrlv(); @JvmName("dataUltimaAtualizacaoCrlvValue") set(value) = setDataUltimaAtualizacaoCrlv(value)
    var dataUltimaAtualizacaoDocumentos @JvmName("dataUltimaAtualizacaoDocumentosValue") get() = getDataUltimaAtualizacaoDocumentos(); @JvmName("dataUltimaAtualizacaoDocumentosValue") set(value) = setDataUltimaAtualizacaoDocumentos(value)
    var exibeCarteiraPreferences @JvmName("exibeCarteiraPreferencesValue") get() = getExibeCarteiraPreferences(); @JvmName("exibeCarteiraPreferencesValue") set(value) = setExibeCarteiraPreferences(value)
    var retratoPreferences @JvmName("retratoPreferencesValue") get() = getRetratoPreferences(); @JvmName("retratoPreferencesValue") set(value) = setRetratoPreferences(value)
    var tarjaPreferences @JvmName("tarjaPreferencesValue") get() = getTarjaPreferences(); @JvmName("tarjaPreferencesValue") set(value) = setTarjaPreferences(value)
    var situacaoTarjaCnh @JvmName("situacaoTarjaCnhValue") get() = getSituacaoTarjaCnh(); @JvmName("situacaoTarjaCnhValue") set(value) = setSituacaoTarjaCnh(value)
    var mensagemTarjaCnh @JvmName("mensagemTarjaCnhValue") get() = getMensagemTarjaCnh(); @JvmName("mensagemTarjaCnhValue") set(value) = setMensagemTarjaCnh(value)
    var mensagemTarjaQrcode @JvmName("mensagemTarjaQrcodeValue") get() = getMensagemTarjaQrcode(); @JvmName("mensagemTarjaQrcodeValue") set(value) = setMensagemTarjaQrcode(value)
    var retratoHistoricoCnh @JvmName("retratoHistoricoCnhValue") get() = getRetratoHistoricoCnh(); @JvmName("retratoHistoricoCnhValue") set(value) = setRetratoHistoricoCnh(value)
    var exibirOnboard @JvmName("exibirOnboardValue") get() = isExibirOnboard(); @JvmName("exibirOnboardValue") set(value) = setExibirOnboard(value)
    var exibirOnboardUpdate @JvmName("exibirOnboardUpdateValue") get() = isExibirOnboardUpdate(); @JvmName("exibirOnboardUpdateValue") set(value) = setExibirOnboardUpdate(value)
    var autenticacaoBiometricaHabilitada @JvmName("autenticacaoBiometricaHabilitadaValue") get() = isAutenticacaoBiometricaHabilitada(); @JvmName("autenticacaoBiometricaHabilitadaValue") set(value) = setAutenticacaoBiometricaHabilitada(value)
    var nuncaMaisPerguntarSobreBiometria @JvmName("nuncaMaisPerguntarSobreBiometriaValue") get() = isNuncaMaisPerguntarSobreBiometria(); @JvmName("nuncaMaisPerguntarSobreBiometriaValue") set(value) = setNuncaMaisPerguntarSobreBiometria(value)
    var storedPassValue get() = getObfuscatedKeyValue(); set(value) = setObfuscatedKeyValue(value)
}

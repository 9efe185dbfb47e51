package br.gov.tordetra.cnhe.dv.camera1.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.activity.PinProtectedBaseActivity
import br.gov.tordetra.cnhe.dv.camera1.fragment.DVFragment
import br.gov.tordetra.cnhe.util.logError
import br.gov.tordetra.cnhe.util.logInfo
import kotlinx.android.synthetic.main.dv_activity.*
import java.io.ByteArrayOutputStream

/**
 * This activity shows the camera of the mobile device.
 */
class DVActivity : PinProtectedBaseActivity(), DVFragment.DetectionListener {
    /**
     * Define a qualidade da compressão da imagem.
     */
    private var compressionQuality = 25

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar used by setupToolbar comes from this layout, so setContentView has to run
        // first.
        setContentView(R.layout.dv_activity)

        intent?.apply {
            // A missing extra falls back to 25, the same as the field default. The value is not
            // clamped here.
            compressionQuality = getIntExtra("INTENT_PARAM_QUALIDADE_COMPRESSAO", 25)
        }

        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                onBackPressed()
        }
        // The home button goes back and still passes the item to super. Going back this way sets
        // no result, so the caller sees RESULT_CANCELED.
        return super.onOptionsItemSelected(item)
    }

    override fun onDetectionError(e: Exception) {
        logError(e, "Erro durante detecção de vida")
        // The failure result carries an empty Intent, so a caller can tell it apart from success
        // only by the result code.
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    override fun onDetectionSuccess(face: Bitmap) {
        logInfo("Detecção de vida concluída com sucesso!")
        //Comprime o Bitmap obtido
        val bos = ByteArrayOutputStream()
        // JPEG quality must be in 0..100 for Bitmap.compress. A higher value gives better quality
        // and more bytes. With the default 25, the image is strongly compressed.
        face.compress(Bitmap.CompressFormat.JPEG, compressionQuality, bos)
        val imageBytes = bos.toByteArray()

        val intent = Intent()
        // The caller reads the JPEG bytes under "DV_DATA".
        intent.putExtra("DV_DATA", imageBytes)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun setupToolbar() {
        this.setSupportActionBar(toolbar)
        this.supportActionBar?.let {
            it.setTitle("Biometria")
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    companion object {
        /**
         * Cria uma nova intent explícita para esta activity.
         *
         * @param context O contexto da Intent
         * @param compressionQuality Indica a porcentagem de compressão que a imagem de saída terá.
         * <p>
         * Possíveis valores:
         * <p>
         * 0 a 100 (Default: 25)
         * @return A intent explícita desta activity
         */
        fun createIntent(context: Context, compressionQuality: Int): Intent {
            return Intent(context, DVActivity::class.java).apply {
                putExtra("INTENT_PARAM_QUALIDADE_COMPRESSAO", compressionQuality)
            }
        }
    }
}

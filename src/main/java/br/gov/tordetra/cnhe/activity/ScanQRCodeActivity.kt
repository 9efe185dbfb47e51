/*
 * Scans a QR code with ZXingScannerView and hands the code's raw bytes back to the caller as the
 * QR_CODE_DATA extra. The camera starts in onResume and stops in onPause. When the CAMERA
 * permission is missing, startScanner requests it, and onRequestPermissionsResult then starts the
 * camera or leaves the screen. A Handler schedules a delayed tips snackbar, and the first decoded
 * code ends the activity.
 */
package br.gov.tordetra.cnhe.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MenuItem
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.extensions.withColor
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.ResultMetadataType
import kotlinx.android.synthetic.main.scan_qr_code_activity.*
import me.dm7.barcodescanner.zxing.ZXingScannerView
import java.io.ByteArrayOutputStream
import java.io.IOException

class ScanQRCodeActivity : PinProtectedBaseActivity(), ZXingScannerView.ResultHandler {
    /**
     * Set once in onCreate and then used with !!, so every lifecycle method relies on onCreate
     * having run.
     */
    private var scannerView: ZXingScannerView? = null
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan_qr_code_activity)
        scannerView = findViewById(R.id.scannerView)
        // Limiting the formats to QR_CODE stops other barcode types from being decoded.
        val formats: MutableList<BarcodeFormat> = arrayListOf()
        formats.add(BarcodeFormat.QR_CODE)
        scannerView!!.setFormats(formats)
        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        scannerView!!.stopCamera()
        // A null token removes every pending callback, so the delayed snackbar cannot appear after
        // the pause.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as happens when the request is interrupted, counts as a
            // denial and closes the screen.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scannerView!!.startCamera()
                scannerView!!.setAutoFocus(true)
            } else {
                onBackPressed()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // After 15000 ms (15 s) a tips snackbar appears and stays until dismissed. Each resume
        // posts another one, and a pause cancels one not yet shown.
        handler.postDelayed({
            val snackbar = Snackbar.make(coordinator, "Dificuldades de leitura?", Toast.LENGTH_SHORT)
            snackbar.setAction("VEJA DICAS") {
                val intent = Intent(this@ScanQRCodeActivity, DicasActivity::class.java)
                startActivity(intent)
            }
            snackbar.duration = Snackbar.LENGTH_INDEFINITE
            snackbar.withColor(ContextCompat.getColor(this@ScanQRCodeActivity, R.color.colorPrimary))
            snackbar.show()
        }, 15000)

        // The handler is registered before the camera starts, so decoded results reach
        // handleResult.
        scannerView!!.setResultHandler(this)
        startScanner()
    }

    /**
     * Joins the BYTE_SEGMENTS metadata in order; for example, segments of 3 and 5 bytes give an
     * 8-byte array. Missing metadata, or any exception while reading it, yields an empty array,
     * and a segment whose write fails is skipped.
     */
    override fun handleResult(rawResult: Result) {
        vibrate()

        val byteArrayOutputStream = ByteArrayOutputStream()
        val byteSegments =try {
            rawResult.resultMetadata[ResultMetadataType.BYTE_SEGMENTS] as List<ByteArray>?
        }catch (e:Exception){null}
        if(byteSegments !=null) for (byteArray in byteSegments) try {
            byteArrayOutputStream.write(byteArray)
        } catch (e: IOException) {
        }

        val intent = Intent()
        intent.putExtra("QR_CODE_DATA", byteArrayOutputStream.toByteArray())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Vibrates for 150 ms, with VibrationEffect on API 26 and above and the older call below that.
     * Exceptions are swallowed, so a vibration failure does not stop the result from being
     * returned.
     */
    private fun vibrate() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(150)
            }
        } catch (e: Exception) {

        }
    }

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = "QR code"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Without permission, the camera is not started here; onRequestPermissionsResult starts it
     * after a grant.
     */
    private fun startScanner() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
        } else {
            scannerView!!.startCamera()
            scannerView!!.setAutoFocus(true)
        }
    }

    companion object {
        /**
         * Checked in onRequestPermissionsResult to pick out the answer to this screen's camera
         * request.
         */
        const val CAMERA_PERMISSION_REQUEST_CODE = 102
    }
}

/*
 * Asks for camera access before the validation flow and opens Passo0Activity once access is
 * granted. The grant button reads the current state with PermissionChecker. It then requests the
 * permission, offers a dialog that leads to the app's system settings, or starts the flow.
 * onRequestPermissionsResult receives the outcome of a request. It reads the permission state
 * again instead of using grantResults, then either starts the flow or offers the settings dialog.
 */
package br.gov.tordetra.cnhe.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.PermissionChecker
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.dv.helpers.CameraPermission
import br.gov.tordetra.cnhe.ui.dialogfragment.WarningDialogFragment
import br.gov.tordetra.cnhe.util.showConfirmDialog
import java.lang.ref.WeakReference

class CameraPermissionActivity : AppCompatActivity() {

    /**
     * Holds the activity only through a weak reference, so the dialog's listener does not keep the
     * activity reachable. If the activity has been collected, get() returns null and startActivity
     * is skipped. A positive click opens this package's system details page in a new task.
     */
    class SettingsRedirectListener(private val activityRef: WeakReference<CameraPermissionActivity>) :
        WarningDialogFragment.WarningListener {
        override fun onPositiveClicked(dialog: WarningDialogFragment) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.fromParts("package", activityRef.get()?.packageName, null)
            activityRef.get()?.startActivity(intent)
        }

        override fun onNegativeClicked(dialog: WarningDialogFragment) {
            // Nothing to do here
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_permission_activity)
        setupToolbar()
        setupGrantButton()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar!!.title = "Acesso à câmera"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupGrantButton() {
        findViewById<AppCompatButton>(ViewIds.concederAcessoButton).setOnClickListener {
            val permission = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)
            when (permission) {
                // PERMISSION_DENIED leads to a normal runtime request. PERMISSION_DENIED_APP_OP
                // means the app-op is blocked, which a request cannot change, so the user is
                // pointed to the settings page. Any other value that is not handled below does
                // nothing.
                PermissionChecker.PERMISSION_DENIED -> CameraPermission.requestCameraPermission(this, REQUEST_CAMERA_PERMISSION)
                PermissionChecker.PERMISSION_DENIED_APP_OP -> showConfirmDialog(
                    getString(R.string.camera_permission_nao_exibir_mais),
                    SettingsRedirectListener(WeakReference(this)),
                    supportFragmentManager,
                    getString(R.string.camera_permission_negative_button),
                    "Cancelar"
                )
                PermissionChecker.PERMISSION_GRANTED -> startActivity(Intent(this, Passo0Activity::class.java))
            }
        }
    }

    @SuppressLint("SwitchIntDef")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only responses tagged with REQUEST_CAMERA_PERMISSION are handled, and all others are
        // ignored.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            val permission = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)
            when (permission) {
                PermissionChecker.PERMISSION_GRANTED -> startActivity(Intent(this, Passo0Activity::class.java))
                else -> showConfirmDialog(
                    getString(R.string.camera_permission_nao_exibir_mais),
                    SettingsRedirectListener(WeakReference(this)),
                    supportFragmentManager,
                    getString(R.string.camera_permission_negative_button),
                    "Cancelar"
                )
            }
        }
    }

    companion object {
        /**
         * The request code is passed by the grant button and matched in
         * onRequestPermissionsResult, so the two places must use this same constant.
         */
        private const val REQUEST_CAMERA_PERMISSION = 102
    }
}

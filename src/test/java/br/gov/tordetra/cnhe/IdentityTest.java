/*
 * Walks the identity-check screens under Robolectric with native graphics, and plays the host's
 * part at every step. It answers the camera permission, gives the liveness preview a surface,
 * feeds it frames with chosen face-detector results, and hands each finished screen's result back
 * to the screen that started it (devolver). JpegYuvImage takes over YuvImage's JPEG encoding, so
 * preview frames can be compressed. The first test goes from login through every step to the PIN,
 * then decrypts the stored CNH. The others cover answers with no body, too many attempts, a denied
 * camera, and liveness starting over. Face results pass through the static
 * FirebaseVisionFaceDetector.faces field, which stop empties after each test.
 */
package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.tordetra.cnhe.activity.CadastroFracoActivity;
import br.gov.tordetra.cnhe.activity.CameraPermissionActivity;
import br.gov.tordetra.cnhe.activity.DicasActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.activity.Passo0Activity;
import br.gov.tordetra.cnhe.activity.Passo1Activity;
import br.gov.tordetra.cnhe.activity.Passo2Activity;
import br.gov.tordetra.cnhe.activity.Passo3Activity;
import br.gov.tordetra.cnhe.activity.ScanQRCodeActivity;
import br.gov.tordetra.cnhe.dv.camera1.activity.DVActivity;
import br.gov.tordetra.cnhe.extensions.MeusDocumentosExtensionKt;

import backend.BackendStandIn;

import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * The identity check that unlocks the CNH (441): explanation, camera permission, CEP, the paper
 * CNH's QR code, the liveness check with the front camera, the phone number, then the PIN.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = IdentityTest.JpegYuvImage.class)
public class IdentityTest {
    /**
     * The text of the paper CNH's QR code, with fields separated by "|". Its name field is the one
     * read back after decryption at the end of the first test.
     */
    private static final String QR_CARLA = "CNH|03216549870|6678901234|32165498791|CARLA DIAS FERREIRA|22/09/1995|B|05/10/2031";
    private final BackendStandIn backend = Backend.start();

    @Before
    public void cameras() {
        // Registers a back camera as id 0 and a front camera as id 1, so the liveness screen can
        // find a front-facing one.
        Camera.CameraInfo traseira = new Camera.CameraInfo();
        traseira.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo frontal = new Camera.CameraInfo();
        frontal.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, traseira);
        ShadowCamera.addCameraInfo(1, frontal);
        // Opens the front camera to set a preview-size parameter, then releases it so the screen
        // can open it again.
        Camera camera = Camera.open(1);
        camera.getParameters().set("preferred-preview-size-for-video", "640x480");
        camera.release();
    }

    @After
    public void stop() throws Exception {
        // The detector list is static, so it is emptied here to keep one test's faces out of the
        // next.
        FirebaseVisionFaceDetector.faces = Collections.emptyList();
        backend.shutdown();
    }

    @Test
    public void identityCheckStoresTheCnhAndOpensTheDocuments() {
        // Downloading the CNH with this account leads to the explanation screen instead of storing
        // a document.
        MeusDocumentosActivity documentos = home(login("32165498791", "carla789")).get();
        MeusDocumentosExtensionKt.obterCnhDigital(documentos);
        CadastroFracoActivity explicacao = next(documentos, CadastroFracoActivity.class);
        // The face-check card is shown here; with the exceeded-attempts extra (last but one test)
        // it is gone.
        assertEquals(View.VISIBLE, explicacao.findViewById(ViewIds.cardViewBiometrica).getVisibility());
        explicacao.findViewById(ViewIds.validarButton).performClick();

        CameraPermissionActivity permissao = next(explicacao, CameraPermissionActivity.class);
        respostaDaCamera(permissao, true);

        Passo0Activity cep = next(permissao, Passo0Activity.class);
        // Typing "01310100" yields "01310-100": the field inserts a hyphen after the fifth digit.
        text(cep, ViewIds.cepEditText, "01310100");
        assertEquals("01310-100", text(cep, ViewIds.cepEditText));
        cep.findViewById(ViewIds.avancarButton).performClick();

        Passo1Activity qr = next(cep, Passo1Activity.class);
        qr.findViewById(ViewIds.avancarButton).performClick();
        // The scanner is started for a result. The test builds it from the same intent, so the
        // result can later go back through devolver.
        IntentForResult leitura = started(qr, ScanQRCodeActivity.class);
        ScanQRCodeActivity leitor = Robolectric.buildActivity(ScanQRCodeActivity.class, leitura.intent).setup().get();
        // Advances the main looper's clock by 15 seconds, running any delayed posts, before the
        // tips text is searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        find(leitor.getWindow().getDecorView(), v -> v instanceof TextView && "VEJA DICAS".contentEquals(((TextView) v).getText())).performClick();
        started(leitor, DicasActivity.class);
        // ISO_8859_1 gives exactly one byte per character of the text.
        byte[] bytes = QR_CARLA.getBytes(StandardCharsets.ISO_8859_1);
        Result lido = new Result(QR_CARLA, bytes, null, BarcodeFormat.QR_CODE);
        // The raw bytes go in as a single byte segment, the metadata a decoder attaches to a
        // byte-mode QR code.
        lido.putMetadata(ResultMetadataType.BYTE_SEGMENTS, Collections.singletonList(bytes));
        leitor.handleResult(lido);
        // devolver fails unless the scanner has finished, then delivers its result code and data
        // to the QR step.
        devolver(qr, leitura, leitor);

        Passo2Activity biometria = next(qr, Passo2Activity.class);
        biometria.findViewById(ViewIds.avancarButton).performClick();
        IntentForResult pedidoDv = started(biometria, DVActivity.class);
        DVActivity dv = Robolectric.buildActivity(DVActivity.class, pedidoDv.intent).setup().get();
        Camera camera = cameraAberta(dv);
        byte[] quadro = quadroNv21();
        // Five detector results, one per frame. Each row's three floats follow the id 7 in the
        // FirebaseVisionFace constructor, and the same id is used throughout.
        float[][] rosto = {{.1f, .9f, .9f}, {.1f, .1f, .9f}, {.1f, .9f, .1f}, {.9f, .9f, .9f}, {.1f, .9f, .9f}};
        for (float[] r : rosto) {
            FirebaseVisionFaceDetector.faces = Collections.singletonList(new FirebaseVisionFace(7, r[0], r[1], r[2]));
            // Delivers one NV21 frame to the preview callback; idle then runs the work the screen
            // posted for it.
            shadowOf(camera).invokePreviewCallback(quadro);
            idle();
        }
        // After the fifth frame the instruction reads as completed.
        assertEquals(dv.getString(R.string.app_dv_concluida), instrucao(dv));
        // One more frame after completion makes the screen set RESULT_OK, which the next line
        // checks.
        shadowOf(camera).invokePreviewCallback(quadro);
        assertEquals(Activity.RESULT_OK, shadowOf(dv).getResultCode());
        devolver(biometria, pedidoDv, dv);

        Passo3Activity telefone = next(biometria, Passo3Activity.class);
        // Nine digits: the first tap must be refused with the field's error.
        text(telefone, ViewIds.telefoneEditText, "119876543");
        telefone.findViewById(ViewIds.concluirButton).performClick();
        assertEquals("Informe o número do celular", error(telefone, ViewIds.telefoneTextInputLayout));
        text(telefone, ViewIds.telefoneEditText, "11987654321");
        // Eleven digits are shown as "(11) 98765 4321".
        assertEquals("(11) 98765 4321", text(telefone, ViewIds.telefoneEditText));
        telefone.findViewById(ViewIds.concluirButton).performClick();

        registerPin(telefone);

        // Ends on the documents screen with the flag that a document was added; the extra's key is
        // matched exactly as spelled.
        Intent meusDocumentos = started(telefone, MeusDocumentosActivity.class).intent;
        assertTrue(meusDocumentos.getBooleanExtra("MeusDocumentosActiviy_adicionouDocumento", false));
        // The stored CNH opens with the PIN "1234" and holds the QR code's name.
        assertEquals("CARLA DIAS FERREIRA", telefone.decryptCnhDigital("1234").getDadosCnh().getNomeCondutor());
    }

    @Test
    public void qrAndPhoneAnswersWithNoBodyShowTheDefaultMessage() throws Exception {
        // The QR step is built on its own, without the steps before it.
        Passo1Activity qr = Robolectric.buildActivity(Passo1Activity.class).setup().get();
        qr.findViewById(ViewIds.avancarButton).performClick();
        IntentForResult leitura = started(qr, ScanQRCodeActivity.class);
        // The no-content server is in place before the scan result makes the QR step send its
        // request.
        okhttp3.mockwebserver.MockWebServer semCorpo = noContent();
        // Any bytes will do here: the request they trigger is answered with no body, and the
        // screen shows the default error dialog.
        shadowOf(qr).receiveResult(leitura.intent, Activity.RESULT_OK, new Intent().putExtra("QR_CODE_DATA", new byte[] {1, 2, 3}));
        Backend.waitFor(() -> qr.getString(R.string.erro_padrao_msg).equals(dialogText(qr)));

        // Set before the phone screen is built.
        new br.gov.tordetra.cnhe.util.PreferencesStore(qr).setNi("32165498791");
        Passo3Activity telefone = Robolectric.buildActivity(Passo3Activity.class).setup().get();
        text(telefone, ViewIds.telefoneEditText, "11987654321");
        // An 11-digit number passes the field check, so the request is sent and meets the no-body
        // answer.
        telefone.findViewById(ViewIds.concluirButton).performClick();
        Backend.waitFor(() -> telefone.getString(R.string.erro_padrao_msg).equals(dialogText(telefone)));
        semCorpo.shutdown();
    }

    @Test
    public void tooManyAttemptsHideTheFaceCheckAndADeniedCameraPointsToTheSettings() {
        Intent excedidas = new Intent().putExtra("num_tentativas_excedidas_cnh", true);
        CadastroFracoActivity explicacao = Robolectric.buildActivity(CadastroFracoActivity.class, excedidas).setup().get();
        // With the extra set, the face-check card is gone and the explanation switches to the
        // exceeded-attempts text.
        assertEquals(View.GONE, explicacao.findViewById(ViewIds.cardViewBiometrica).getVisibility());
        assertEquals(explicacao.getString(R.string.cadastro_fraco_num_tentativas_excedidas_cnh),
                text(explicacao, ViewIds.explicacaoTextView));

        CameraPermissionActivity permissao = Robolectric.buildActivity(CameraPermissionActivity.class).setup().get();
        respostaDaCamera(permissao, false);
        // After a denial, the dialog points the user to the app's settings.
        assertEquals(permissao.getString(R.string.camera_permission_nao_exibir_mais), dialogText(permissao));
        tap(permissao, R.id.positiveButton);
        // Consumes the intent that the positive button started: the app-details settings screen
        // for this package.
        Intent ajustes = shadowOf(permissao).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, ajustes.getAction());
        assertEquals("package:" + permissao.getPackageName(), ajustes.getData().toString());
    }

    @Test
    public void livenessStartsOverWhenSeveralFacesOrAnotherFaceAppear() {
        // The liveness screen is built on its own, from its companion's intent.
        DVActivity dv = Robolectric.buildActivity(DVActivity.class, DVActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 25)).setup().get();
        Camera camera = cameraAberta(dv);
        byte[] quadro = quadroNv21();
        FirebaseVisionFace olhosAbertos = new FirebaseVisionFace(7, .1f, .9f, .9f);
        // Each row is the detector result for one frame, then the instruction expected after it.
        // Two faces ask to centre the face; one face again returns to the first instruction; a
        // face with another id (9) and different values starts over.
        Object[][] passos = {
                {olhosAbertos, R.string.app_dv_instrucoes_piscar_olho_esquerdo},
                {Arrays.asList(olhosAbertos, new FirebaseVisionFace(8, .1f, .9f, .9f)), R.string.app_dv_instrucoes_centralize},
                {olhosAbertos, R.string.app_dv_instrucoes_piscar_olho_esquerdo},
                {new FirebaseVisionFace(9, .1f, .1f, .9f), R.string.app_dv_instrucoes_reset},
        };
        for (Object[] passo : passos) {
            // A row holds either a single face or a list of faces; the list cast is unchecked.
            FirebaseVisionFaceDetector.faces = passo[0] instanceof FirebaseVisionFace
                    ? Collections.singletonList((FirebaseVisionFace) passo[0]) : (java.util.List<FirebaseVisionFace>) passo[0];
            shadowOf(camera).invokePreviewCallback(quadro);
            idle();
            assertEquals(dv.getString((Integer) passo[1]), instrucao(dv));
        }
        // Starting over leaves the screen open; it does not finish.
        assertFalse(dv.isFinishing());
    }

    // ---- the host: permission answers, the camera's surface and frames, the JPEG encoder ----

    /** Taps "grant access" and answers the system's permission request. */
    private static void respostaDaCamera(CameraPermissionActivity permissao, boolean concede) {
        // The button is tapped first so the activity makes its own request, whose code and
        // permissions are read back here.
        permissao.findViewById(ViewIds.concederAcessoButton).performClick();
        PermissionsRequest pedido = shadowOf(permissao).getLastRequestedPermission();
        if (concede) {
            // The shadow application's permission state is set to match the answer, so a later
            // permission check agrees with the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        }
        int resposta = concede ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The activity's callback is called directly, with the request code and permissions it
        // asked for.
        permissao.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[] {resposta});
        idle();
    }

    /** Hands the result that tela finished with back to the screen that started it. */
    private static void devolver(Activity origem, IntentForResult pedido, Activity tela) {
        assertTrue(tela.isFinishing());
        // receiveResult matches the original request intent, so the starting screen's result
        // callback gets the code and data the screen finished with.
        shadowOf(origem).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        idle();
    }

    /**
     * Gives the camera preview of the liveness screen its surface (Robolectric's SurfaceView has none)
     * and returns the camera the screen opened.
     */
    private static Camera cameraAberta(DVActivity dv) {
        androidx.fragment.app.Fragment fragmento = dv.getSupportFragmentManager().findFragmentById(R.id.cameraFragment);
        // The camera fragment's frame layout holds the SurfaceView as its first child.
        SurfaceView preview = (SurfaceView) ((ViewGroup) fragmento.requireView().findViewById(ViewIds.cameraFrameLayout)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        Surface superficie = new Surface();
        // The proxy answers getSurface with a new Surface and forwards every other call to the
        // real holder.
        SurfaceHolder comSuperficie = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (p, metodo, args) -> metodo.getName().equals("getSurface") ? superficie : metodo.invoke(holder, args));
        ((SurfaceHolder.Callback) preview).surfaceChanged(comSuperficie, PixelFormat.RGBA_8888, 640, 480);
        // Reads the fragment's private camera field, the camera it opened, so frames can be sent
        // through its shadow.
        return ReflectionHelpers.getField(fragmento, "camera");
    }

    /** A 640x480 NV21 preview frame: a grey gradient. */
    private static byte[] quadroNv21() {
        // NV21: a Y plane of 640*480 = 307200 bytes, then interleaved chroma at a quarter
        // resolution for each of the two channels, 460800 bytes in all.
        byte[] quadro = new byte[640 * 480 * 3 / 2];
        // Luma depends only on the column x = i % 640, as x*255/640. Column 320 gives 127, and
        // column 639 gives 254.
        for (int i = 0; i < 640 * 480; i++) quadro[i] = (byte) (i % 640 * 255 / 640);
        // 128 is neutral chroma, so the frame has no colour.
        Arrays.fill(quadro, 640 * 480, quadro.length, (byte) 128);
        return quadro;
    }

    private static String instrucao(DVActivity dv) {
        return ((TextView) dv.findViewById(ViewIds.instrucaoTextView)).getText().toString();
    }

    /** Robolectric has no YUV-to-JPEG encoder: encodes the luminance plane as a grey JPEG. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        /**
         * Robolectric injects the YuvImage whose call is being shadowed.
         */
        @RealObject
        private YuvImage imagem;

        /**
         * Replaces YuvImage.compressToJpeg; the requested quality is not used.
         */
        @Implementation
        protected boolean compressToJpeg(Rect retangulo, int qualidade, OutputStream saida) {
            BufferedImage cinza = new BufferedImage(retangulo.width(), retangulo.height(), BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < retangulo.height(); y++) {
                for (int x = 0; x < retangulo.width(); x++) {
                    // Index into the Y plane: row top+y times the image width, plus column left+x.
                    // With left and top at 0 and a width of 640, pixel (10, 2) reads byte 1290.
                    int i = (retangulo.top + y) * imagem.getWidth() + retangulo.left + x;
                    // & 0xff turns the signed byte into 0..255 before it is stored as a grey
                    // sample.
                    cinza.getRaster().setSample(x, y, 0, imagem.getYuvData()[i] & 0xff);
                }
            }
            try {
                // ImageIO.write returns false when no writer handles "jpg", and an IOException
                // also ends in false.
                return ImageIO.write(cinza, "jpg", saida);
            } catch (IOException e) {
                return false;
            }
        }
    }
}

/*
 * Stands in for the document files the app's real backend issues (licence and vehicle images, QR
 * codes, the signed PDF and its .p7s signature). The backend stand-in (BackendStandIn) builds them
 * here from each record: plain solid-colour placeholder PNGs, a ZXing QR code that encodes the
 * record's data, a minimal one-page PDF holding the record's data as text, and, as the signature, a
 * SHA-256 digest of that PDF. Everything is returned Base64-encoded, as the app expects.
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

final class Artefacts {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Artefacts() {
    }

    /** A w×h PNG of one colour, whose hue comes from the text naming the record and the image. */
    static String imagem(String chave, int w, int h) {
        float matiz = Math.floorMod(chave.hashCode(), 360) / 360f;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB(matiz, 0.25f, 0.92f)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return base64(png(img));
    }

    /** A QR code PNG of the text (UTF-8, byte mode), 4 pixels per module. */
    static String qrCode(String texto) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        int escala = 4;
        BufferedImage img = new BufferedImage(m.getWidth() * escala, m.getHeight() * escala, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, m.get(x / escala, y / escala) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return base64(png(img));
    }

    /** A valid one-page A4 PDF showing the title and the lines in Helvetica. */
    static byte[] pdf(String titulo, List<String> linhas) {
        StringBuilder conteudo = new StringBuilder("BT /F1 14 Tf 50 790 Td 18 TL (").append(escapar(titulo)).append(") Tj /F1 11 Tf T*");
        for (String linha : linhas) {
            conteudo.append(" T* (").append(escapar(linha)).append(") Tj");
        }
        conteudo.append(" ET");
        byte[] stream = conteudo.toString().getBytes(StandardCharsets.ISO_8859_1);
        List<String> objetos = new ArrayList<>();
        objetos.add("<< /Type /Catalog /Pages 2 0 R >>");
        objetos.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objetos.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>");
        objetos.add("<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.ISO_8859_1) + "\nendstream");
        objetos.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> posicoes = new ArrayList<>();
        for (int i = 0; i < objetos.size(); i++) {
            posicoes.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objetos.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objetos.size() + 1).append("\n0000000000 65535 f \n");
        for (int p : posicoes) {
            pdf.append(String.format("%010d 00000 n \n", p));
        }
        pdf.append("trailer\n<< /Size ").append(objetos.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        // One char per byte (ISO-8859-1), so the offsets above are byte offsets.
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The stand-in signature of a PDF: its SHA-256 digest. */
    static String p7s(byte[] pdf) {
        // A CMS (PKCS#7) .p7s file is a DER structure holding signed data and the signer's
        // certificate. This stub returns only the bare 32-byte digest in Base64, so code that
        // parses it as CMS cannot read it.
        return base64(sha256(pdf));
    }

    static byte[] sha256(byte[] dados) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(dados);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String base64(byte[] dados) {
        return Base64.getEncoder().encodeToString(dados);
    }

    private static String escapar(String s) {
        StringBuilder r = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                r.append('\\');
            }
            r.append(c <= 0xFF ? c : '?');
        }
        return r.toString();
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

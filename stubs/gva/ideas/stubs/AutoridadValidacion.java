/*
 * Sustituto de la autoridad de validación, que responde con un token S/MIME firmado. Construye
 * el token con las partes que recibe, tal como lo lee TokenAutoridadValidacion: un mensaje MIME
 * multipart/signed, firmado con la clave y el certificado de la autoridad (SMIMESignedGenerator
 * de BouncyCastle), sobre un multipart de tres partes: el PKCS#7 del usuario como texto Base64
 * (7bit y de tipo no textual), la respuesta OCSP y el sello de tiempo, estas dos en base64.
 * En la forma antigua la parte de la firma lleva el PKCS#7 como texto Base64 sin cabecera
 * Content-Transfer-Encoding.
 *
 * Uso: AutoridadValidacion autoridad.p12 pin usuario.p7 ocsp.der sello.der salida [antigua]
 */
package gva.ideas.stubs;

import gva.ideas.DispositivoPKI;
import gva.ideas.Utilidades;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.mail.smime.SMIMESignedGenerator;

public class AutoridadValidacion {

	/** Construye un token firmado por la autoridad del fichero .p12 con las tres partes dadas. */
	public static byte[] crearToken(String pStrP12, String pStrPin, byte[] pBytP7Usuario,
			byte[] pBytOCSP, byte[] pBytSello, boolean pBolAntigua) throws Exception {
		Utilidades.insertarProveedorBouncy();
		DispositivoPKI lObjDispositivo = new DispositivoPKI(pStrP12, pStrPin);
		PrivateKey lObjClave = lObjDispositivo.getClavePrivada();
		X509Certificate lObjCert = lObjDispositivo.getCertFirmaToX509();

		MimeMultipart lObjPartes = new MimeMultipart();
		lObjPartes.addBodyPart(parte(Utilidades.BytestoBase64(pBytP7Usuario).getBytes(),
				"application/octet-stream", "7bit"));
		lObjPartes.addBodyPart(parte(pBytOCSP, "application/ocsp-response", "base64"));
		lObjPartes.addBodyPart(parte(pBytSello, "application/timestamp-reply", "base64"));
		MimeBodyPart lObjContenido = new MimeBodyPart();
		lObjContenido.setContent(lObjPartes);

		SMIMESignedGenerator lObjGenerador = new SMIMESignedGenerator();
		lObjGenerador.addSigner(lObjClave, lObjCert, SMIMESignedGenerator.DIGEST_SHA1);
		lObjGenerador.addCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Collections.singleton(lObjCert)), "BC"));
		MimeMultipart lObjFirmado = lObjGenerador.generate(lObjContenido, "BC");

		MimeMessage lObjToken = new MimeMessage(Session.getInstance(new Properties()));
		lObjToken.setContent(lObjFirmado, lObjFirmado.getContentType());
		lObjToken.saveChanges();
		if (pBolAntigua) {
			MimeBodyPart lObjFirma = (MimeBodyPart) lObjFirmado.getBodyPart(1);
			InternetHeaders lObjCabeceras = new InternetHeaders();
			lObjCabeceras.setHeader("Content-Type", lObjFirma.getContentType());
			byte[] lBytTexto = Utilidades.BytestoBase64(lObjFirma.getInputStream().readAllBytes()).getBytes();
			lObjFirmado.removeBodyPart(1);
			lObjFirmado.addBodyPart(new MimeBodyPart(lObjCabeceras, lBytTexto));
		}
		ByteArrayOutputStream lObjSalida = new ByteArrayOutputStream();
		lObjToken.writeTo(lObjSalida);
		return lObjSalida.toByteArray();
	}

	private static MimeBodyPart parte(byte[] pBytDatos, String pStrTipo, String pStrCodificacion)
			throws Exception {
		MimeBodyPart lObjParte = new MimeBodyPart();
		lObjParte.setDataHandler(new DataHandler(new ByteArrayDataSource(pBytDatos, pStrTipo)));
		lObjParte.setHeader("Content-Transfer-Encoding", pStrCodificacion);
		return lObjParte;
	}

	public static void main(String[] args) throws Exception {
		Utilidades.guardarInformacion(args[5], crearToken(args[0], args[1],
				Utilidades.cargarInformacion(args[2]), Utilidades.cargarInformacion(args[3]),
				Utilidades.cargarInformacion(args[4]), args.length > 6));
	}
}

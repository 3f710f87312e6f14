package es.accv.ideas.smime;

import gva.ideas.Utilidades;
import gva.ideas.excepciones.ExcepcionUtilidades;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.mail.smime.CMSProcessableBodyPartInbound;

/**
 * Mensaje multipart/signed de la forma antigua de los tokens: la parte de la firma lleva el
 * PKCS#7 como texto Base64 sin cabecera Content-Transfer-Encoding. El contenido firmado es la
 * primera parte.
 */
public class SMIMESignedOld extends CMSSignedData {

	/**
	 * The multipart must hold the signed content as part 0 and the Base64 signature as part 1, in
	 * that order.
	 */
	public SMIMESignedOld(MimeMultipart pObjMultipart) throws MessagingException, CMSException {
		super(new CMSProcessableBodyPartInbound(pObjMultipart.getBodyPart(0)),
				leerFirma(pObjMultipart.getBodyPart(1)));
	}

	/**
	 * Decodifica el texto Base64 de la parte de la firma.
	 */
	private static byte[] leerFirma(BodyPart pObjParteFirma) throws MessagingException, CMSException {
		try {
			InputStream lObjEntrada = pObjParteFirma.getInputStream();
			ByteArrayOutputStream lObjTexto = new ByteArrayOutputStream();
			byte[] lBytBuffer = new byte[1024];
			int n;
			// Reads until read returns -1, because a single read may return only part of the text.
			while ((n = lObjEntrada.read(lBytBuffer)) >= 0)
				lObjTexto.write(lBytBuffer, 0, n);
			// The whole body is read as text first, because Base64toBytes decodes a String.
			return Utilidades.Base64toBytes(Utilidades.BytestoString(lObjTexto.toByteArray()));
		} catch (IOException e) {
			throw new CMSException("No se ha podido leer la firma.", e);
		} catch (ExcepcionUtilidades e) {
			throw new CMSException("La firma no está en Base64.", e);
		}
	}
}

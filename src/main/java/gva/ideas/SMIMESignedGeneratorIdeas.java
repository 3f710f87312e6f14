package gva.ideas;

import gva.ideas.excepciones.ExcepcionPoliticaPKI;
import gva.ideas.excepciones.ExcepcionUtilidades;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;

/**
 * Generador de mensajes S/MIME firmados que admite como firmante una tarjeta inteligente:
 * la firma se hace dentro de la tarjeta con su proveedor PKCS#11.
 */
public class SMIMESignedGeneratorIdeas extends SMIMESignedGenerator {

	/** Proveedor de la tarjeta del firmante, si lo hay. */
	private Provider aObjProveedorTarjeta;

	/**
	 * Añade como firmante la tarjeta del dispositivo. El algoritmo de cifrado es el de la clave
	 * de la tarjeta (pStrOidCifrado lo nombra).
	 * 
	 * @param pObjDispositivoPKI Dispositivo de tipo tarjeta.
	 * @param pStrOidCifrado OID del algoritmo de cifrado de la firma.
	 * @param pStrOidResumen OID del algoritmo de resumen.
	 * @throws ExcepcionUtilidades
	 * @throws ExcepcionPoliticaPKI
	 */
	public void addSigner(DispositivoPKI pObjDispositivoPKI, String pStrOidCifrado, String pStrOidResumen)
			throws ExcepcionUtilidades, ExcepcionPoliticaPKI {
		// pStrOidCifrado is not passed on. The encryption algorithm follows from the key itself.
		addSigner(pObjDispositivoPKI.getClaveTarjeta(), pObjDispositivoPKI.getCertFirmaToX509(), pStrOidResumen);
		// Overwrites any earlier value. A PKCS#12 device sets it back to null, so the last device
		// added decides how the whole message is signed.
		aObjProveedorTarjeta = pObjDispositivoPKI.getProveedor();
	}

	/**
	 * Genera el mensaje firmado; con una tarjeta firma con su proveedor en lugar de pStrProveedor.
	 */
	public MimeMultipart generate(MimeBodyPart pObjContenido, String pStrProveedor)
			throws NoSuchAlgorithmException, NoSuchProviderException, SMIMEException {
		// When a card provider is set, pStrProveedor is ignored and every signer signs with the
		// card's Provider.
		if (aObjProveedorTarjeta != null)
			return generate(pObjContenido, aObjProveedorTarjeta);
		return super.generate(pObjContenido, pStrProveedor);
	}
}

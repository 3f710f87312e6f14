package gva.ideas;

import gva.ideas.excepciones.ExcepcionCertificado;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.PrincipalUtil;

/**
 * Certificado digital X.509.
 */
public class Certificado {

	/** Certificado X.509 contenido. */
	private X509Certificate aObjCertificado;

	/**
	 * Construye el certificado a partir de su codificación DER.
	 * 
	 * @param pBytCertificado Certificado en formato DER.
	 * @throws ExcepcionCertificado Si no se puede importar el certificado (código 4).
	 */
	public Certificado(byte[] pBytCertificado) throws ExcepcionCertificado {
		// BC must be registered before the "BC" lookup below, or getInstance throws
		// NoSuchProviderException.
		Utilidades.insertarProveedorBouncy();
		try {
			// El proveedor BC da al algoritmo de firma nombres como SHA256WithRSAEncryption.
			CertificateFactory lObjFactoria = CertificateFactory.getInstance("X.509", "BC");
			aObjCertificado = (X509Certificate) lObjFactoria.generateCertificate(
					new ByteArrayInputStream(pBytCertificado));
			// Sin certificado en los bytes el proveedor BC devuelve null en lugar de lanzar.
			if (aObjCertificado == null) throw new CertificateException("No hay certificado");
		} catch (Exception e) {
			// Every failure maps to IMPORTACION_CERT_NO_VALIDA (code 4), whether from a missing
			// provider, bad DER or no certificate at all.
			ExcepcionCertificado lObjExcepcion = new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(lObjExcepcion.IMPORTACION_CERT_NO_VALIDA);
			lObjExcepcion.setDescripcionError("Ha fallado la importación desde el fichero en formato DER del certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " Certificado(byte[])");
			throw lObjExcepcion;
		}
	}

	/**
	 * Construye el certificado a partir de un certificado X.509.
	 * 
	 * @param pObjCertificado Certificado X.509.
	 */
	public Certificado(X509Certificate pObjCertificado) {
		// Registers BC here too, so every Certificado, however it is built, leaves the provider
		// installed.
		Utilidades.insertarProveedorBouncy();
		// The reference is stored as given. A null is accepted here and fails only when first
		// used.
		aObjCertificado = pObjCertificado;
	}

	/**
	 * Construye una copia de otro certificado.
	 * 
	 * @param pObjCertificado Certificado a copiar.
	 */
	public Certificado(Certificado pObjCertificado) {
		// The copy shares the same X509Certificate object as the source. A null source throws
		// NullPointerException.
		this(pObjCertificado.toX509());
	}

	/**
	 * @return Clave pública del certificado.
	 */
	public PublicKey getClavePublica() {
		return aObjCertificado.getPublicKey();
	}

	/**
	 * @return Certificado X.509.
	 */
	public X509Certificate toX509() {
		return aObjCertificado;
	}

	/**
	 * @return Certificado en formato DER.
	 * @throws ExcepcionCertificado Si no se puede exportar el certificado (código 7).
	 */
	public byte[] toDER() throws ExcepcionCertificado {
		try {
			return aObjCertificado.getEncoded();
		} catch (CertificateException e) {
			ExcepcionCertificado lObjExcepcion = new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(lObjExcepcion.EXPORTACION_CERT_NO_VALIDA);
			lObjExcepcion.setDescripcionError("Ha fallado la exportacion del certificado a formato DER.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " toDER()");
			throw lObjExcepcion;
		}
	}

	/**
	 * Comprueba que el certificado sea válido en este momento.
	 * 
	 * @return <code>true</code> si está en su periodo de validez, <code>false</code> si ha
	 *         caducado o aún no es válido.
	 * @throws ExcepcionCertificado
	 */
	public boolean esValido() throws ExcepcionCertificado {
		try {
			// Checks against the current clock. Both ways of falling outside the validity period
			// return false rather than throwing.
			aObjCertificado.checkValidity();
			return true;
		} catch (CertificateExpiredException e) {
			return false;
		} catch (CertificateNotYetValidException e) {
			return false;
		}
	}

	/**
	 * @return Dirección de correo (elemento E) del DN del titular.
	 * @throws ExcepcionCertificado Si no se puede obtener el correo (código 6).
	 */
	public String getEmail() throws ExcepcionCertificado {
		try {
			// The DN is taken in BC's string form, and ExtraerItemDN looks for the item named "E"
			// in that form.
			String lStrDN = PrincipalUtil.getSubjectX509Principal(aObjCertificado).toString();
			return Utilidades.ExtraerItemDN("E", lStrDN);
		} catch (CertificateException e) {
			ExcepcionCertificado lObjExcepcion = new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_OBTENER_EMAIL);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el email del certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getEmail()");
			throw lObjExcepcion;
		}
	}
}

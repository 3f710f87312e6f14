package gva.ideas;

import gva.ideas.excepciones.ExcepcionDispositivoPKI;
import gva.ideas.excepciones.ExcepcionPoliticaPKI;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Dispositivo criptográfico con la identidad del usuario: un fichero PKCS#12 o una tarjeta
 * inteligente (módulo PKCS#11, que Utilidades.esDLL reconoce por su ruta).
 */
public class DispositivoPKI {

	/** 0: fichero PKCS#12, 1: tarjeta inteligente PKCS#11. */
	public int TIPO_DISPOSITIVO = 0;

	/**
	 * Set together with aObjCertificado from the same alias. After the constructor returns, this
	 * is never null.
	 */
	private PrivateKey aObjClavePrivada;

	private X509Certificate aObjCertificado;

	/** Proveedor SunPKCS11 de la tarjeta; null para un fichero PKCS#12. */
	private Provider aObjProveedor;

	/**
	 * Abre el dispositivo con su PIN y toma la primera entrada que contiene una clave privada.
	 * 
	 * @param pStrRuta Ruta del fichero .p12 o del módulo PKCS#11 de la tarjeta.
	 * @param pStrPin PIN del dispositivo.
	 * @throws ExcepcionDispositivoPKI Código 1 si la ruta no existe, 8 si no se puede abrir.
	 */
	public DispositivoPKI(String pStrRuta, String pStrPin) throws ExcepcionDispositivoPKI {
		// Checked before anything is opened, so a missing path gives code 1 instead of the generic
		// code 8.
		if (!Utilidades.ExisteFichero(pStrRuta)) {
			ExcepcionDispositivoPKI lObjExcepcion = new ExcepcionDispositivoPKI();
			lObjExcepcion.setCodigoError(lObjExcepcion.FICHERO_NO_EXISTE);
			lObjExcepcion.setDescripcionError("El fichero seleccionado para cargar el dispositivo no existe.");
			throw lObjExcepcion;
		}
		try {
			KeyStore lObjAlmacen;
			// Only what esDLL recognises goes to PKCS#11. Every other existing file is read as
			// PKCS#12, and an empty file fails with code 8.
			if (Utilidades.esDLL(pStrRuta)) {
				// The leading "--" makes SunPKCS11 read the string itself as its configuration,
				// not as a file path.
				aObjProveedor = Security.getProvider("SunPKCS11").configure(
						"--name=IDEAS\nlibrary=" + pStrRuta);
				// Se registra esta instancia para que la JCA la elija a partir de la clave.
				Security.removeProvider(aObjProveedor.getName());
				Security.addProvider(aObjProveedor);
				lObjAlmacen = KeyStore.getInstance("PKCS11", aObjProveedor);
				// A token keystore has no stream. The PIN logs in to the card.
				lObjAlmacen.load(null, pStrPin.toCharArray());
				// Marks the card so that getClavePrivada refuses to hand out its key.
				TIPO_DISPOSITIVO = 1;
			} else {
				lObjAlmacen = KeyStore.getInstance("PKCS12");
				// The file is closed even when load fails, for example on a wrong PIN.
				try (FileInputStream lObjFichero = new FileInputStream(pStrRuta)) {
					lObjAlmacen.load(lObjFichero, pStrPin.toCharArray());
				}
			}
			// The first alias in keystore order that holds a private key wins. The loop stops
			// there.
			Enumeration lObjAlias = lObjAlmacen.aliases();
			while (aObjClavePrivada == null && lObjAlias.hasMoreElements()) {
				String lStrAlias = (String) lObjAlias.nextElement();
				// The same PIN is used as the password of each entry.
				Key lObjClave = lObjAlmacen.getKey(lStrAlias, pStrPin.toCharArray());
				if (lObjClave instanceof PrivateKey) {
					aObjClavePrivada = (PrivateKey) lObjClave;
					aObjCertificado = (X509Certificate) lObjAlmacen.getCertificate(lStrAlias);
				}
			}
			// A store holding only certificates is rejected here, so later methods never see a
			// null key.
			if (aObjClavePrivada == null)
				throw new Exception("El dispositivo no contiene ninguna clave privada.");
		} catch (Exception e) {
			ExcepcionDispositivoPKI lObjExcepcion = new ExcepcionDispositivoPKI();
			lObjExcepcion.setCodigoError(lObjExcepcion.CONEXION_MOTOR_ENCRIPTACION_INCORRECTA);
			lObjExcepcion.setDescripcionError("No se ha podido abrir el dispositivo (fichero .p12 ó tarjeta inteligente).");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " DispositivoPKI(String, String)");
			throw lObjExcepcion;
		}
	}

	/**
	 * Firma los datos con el algoritmo ALGORITMO_FIRMA.
	 * 
	 * @param pBytDatos Datos a firmar.
	 * @return La firma digital.
	 * @throws ExcepcionDispositivoPKI Código 15 con datos vacíos, 10 si falla la firma.
	 * @throws ExcepcionPoliticaPKI
	 */
	public byte[] firmar(byte[] pBytDatos) throws ExcepcionDispositivoPKI, ExcepcionPoliticaPKI {
		// Empty input is rejected with code 15 before any provider is used.
		if (pBytDatos.length == 0) {
			ExcepcionDispositivoPKI lObjExcepcion = new ExcepcionDispositivoPKI();
			lObjExcepcion.setCodigoError(lObjExcepcion.DATOS_VACIOS);
			lObjExcepcion.setDescripcionError("Los datos suministrados como parámetro no son correctos (longitud de byte[] = 0).");
			throw lObjExcepcion;
		}
		try {
			// The algorithm name comes from the ALGORITMO_FIRMA property. A missing or unknown
			// name ends in code 10.
			Signature lObjFirma = Signature.getInstance(Utilidades.obtenerValorPropiedad("ALGORITMO_FIRMA"));
			lObjFirma.initSign(aObjClavePrivada);
			lObjFirma.update(pBytDatos);
			return lObjFirma.sign();
		} catch (Exception e) {
			ExcepcionDispositivoPKI lObjExcepcion = new ExcepcionDispositivoPKI();
			lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_FIRMA_NO_VALIDA);
			lObjExcepcion.setDescripcionError("Ha fallado la operación criptográfica de firma digital.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " firmar(byte[])");
			throw lObjExcepcion;
		}
	}

	/**
	 * Desencapsula la llave de sesión con la clave privada y descifra los datos con ella.
	 * 
	 * @param pBytDatos Datos cifrados.
	 * @param pBytLlaveSesion Llave de sesión encapsulada (ALGORITMO_ENCAPSULACION).
	 * @param pBytRandom Vector de inicialización del cifrado (ALGORITMO_CIFRADO).
	 * @return Los datos descifrados.
	 * @throws ExcepcionDispositivoPKI Código 11 si falla el descifrado.
	 * @throws ExcepcionPoliticaPKI
	 */
	public byte[] descifrar(byte[] pBytDatos, byte[] pBytLlaveSesion, byte[] pBytRandom)
			throws ExcepcionDispositivoPKI, ExcepcionPoliticaPKI {
		try {
			// The session key is unwrapped with this device's private key, so a message meant for
			// another user fails here with code 11.
			Cipher lObjUnwrapper = Cipher.getInstance(Utilidades.obtenerValorPropiedad("ALGORITMO_ENCAPSULACION"));
			lObjUnwrapper.init(Cipher.UNWRAP_MODE, aObjClavePrivada);
			Key lObjLlave = lObjUnwrapper.unwrap(pBytLlaveSesion,
					Utilidades.obtenerValorPropiedad("ALGORITMO_CREAR_LLAVE"), Cipher.SECRET_KEY);

			// pBytRandom must have the IV length that ALGORITMO_CIFRADO expects, or init throws
			// and code 11 follows.
			Cipher lObjCipher = Cipher.getInstance(Utilidades.obtenerValorPropiedad("ALGORITMO_CIFRADO"));
			lObjCipher.init(Cipher.DECRYPT_MODE, lObjLlave, new IvParameterSpec(pBytRandom));
			return lObjCipher.doFinal(pBytDatos);
		} catch (Exception e) {
			ExcepcionDispositivoPKI lObjExcepcion = new ExcepcionDispositivoPKI();
			lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_DESCIFRADO_NO_VALIDA);
			lObjExcepcion.setDescripcionError("Ha fallado la operación criptográfica de descifrado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " descifrar(byte[], byte[], byte[])");
			throw lObjExcepcion;
		}
	}

	/**
	 * @return El certificado del dispositivo.
	 * @throws ExcepcionDispositivoPKI Código 4 si no se puede obtener.
	 */
	public Certificado getCert() throws ExcepcionDispositivoPKI {
		try {
			// Re-parsed from DER through BC, so the result is a new object, separate from the
			// keystore's certificate.
			return new Certificado(aObjCertificado.getEncoded());
		} catch (Exception e) {
			ExcepcionDispositivoPKI lObjExcepcion = new ExcepcionDispositivoPKI();
			lObjExcepcion.setCodigoError(lObjExcepcion.OBTENCION_CERT_FIRMA_NO_VALIDO);
			lObjExcepcion.setDescripcionError("La importación del certificado válido para firma digital no se ha podido realizar.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getCert()");
			throw lObjExcepcion;
		}
	}

	/**
	 * @return El certificado de firma del dispositivo.
	 */
	public X509Certificate getCertFirmaToX509() {
		// Returns the keystore's object itself, with no copy.
		return aObjCertificado;
	}

	/**
	 * @return La clave privada del fichero PKCS#12.
	 * @throws ExcepcionDispositivoPKI Código 19 en una tarjeta, cuya clave no sale de ella.
	 */
	public PrivateKey getClavePrivada() throws ExcepcionDispositivoPKI {
		// A card key cannot leave the card, so the PKCS#11 type is refused with code 19.
		if (TIPO_DISPOSITIVO == 1) {
			ExcepcionDispositivoPKI lObjExcepcion = new ExcepcionDispositivoPKI();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CLAVE_PRIVADA_PKCS11);
			lObjExcepcion.setDescripcionError("El Dispositivo es de tipo PKCS#11 y no permite la extracción de la clave privada.");
			throw lObjExcepcion;
		}
		return aObjClavePrivada;
	}

	/** Clave de la tarjeta, que sólo firma dentro de ella con su proveedor. */
	PrivateKey getClaveTarjeta() {
		// Returns the key whatever the device type. It is package-private so the signer generator
		// can hand a card key to BC.
		return aObjClavePrivada;
	}

	/** Proveedor PKCS#11 de la tarjeta. */
	Provider getProveedor() {
		// Null for a PKCS#12 file.
		return aObjProveedor;
	}
}

package gva.ideas;

import com.sun.mail.util.BASE64DecoderStream;
import javax.mail.util.SharedByteArrayInputStream;

import es.accv.ideas.smime.SMIMESignedOld;

import gva.ideas.excepciones.ExcepcionSelloTiempo;
import gva.ideas.excepciones.ExcepcionTokenAutoridadValidacion;
import gva.ideas.excepciones.ExcepcionUtilidades;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ocsp.ResponseData;
import org.bouncycastle.asn1.ocsp.SingleResponse;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.OCSPResp;

/**
 * Esta clase se encarga de recibir una respuesta de una consulta al validador de tarjetas, y
 * realizar la comprobación de la autoridad de validación, mediante el P7 que recibe.
 * Esta clase no comprueba el canal seguro con esta autoridad de validación. Por tanto, es
 * importante antes realizar la comprobación del canal SSL para mayor seguridad.
 * De esta clase, se podrá obtener el certificado de la autoridad de validación.
 * También, permite validar la firma digital del usuario, enviada en el P7 firmado recibido en
 * la respuesta.
 * Obtiene la respuesta OCSP y la comprueba.
 * También, obtiene la respuesta del sello de tiempo de la autoridad de validación.
 */
public class TokenAutoridadValidacion {

	private MimeMessage aObjMensaje;

	private MensajeFirmado aObjMensajeFirmado;

	private byte[] aBytesOCSP;

	private byte[] aBytesTSS;

	/**
	 * Crea un objeto TokenAutoridadValidacion a partir de datos leídos de un fichero
	 * binario en disco.
	 * 
	 * @throws ExcepcionTokenAutoridadValidacion
	 */
	public TokenAutoridadValidacion(String pStrRutaFichero) throws ExcepcionTokenAutoridadValidacion {

		try {
			byte lBytDatos[] = Utilidades.cargarInformacion(pStrRutaFichero);
			inicializarToken(lBytDatos);
		} catch (ExcepcionUtilidades e) {
			// The ExcepcionUtilidades cause is not attached, so callers see only the code and the
			// description.
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			lObjExcepcion.setDescripcionError("La carga del fichero no se ha podido realizar.");
			throw lObjExcepcion;
		}
	}

	/**
	 * Crea un objeto TokenAutoridadValidacion, con los datos que recibe.
	 * 
	 * @throws ExcepcionTokenAutoridadValidacion
	 */
	public TokenAutoridadValidacion(byte pBytToken[]) throws ExcepcionTokenAutoridadValidacion {

		inicializarToken(pBytToken);
	}

	/**
	 * Incializa los campos de un objeto TokenAutoridadValidacion.
	 * 
	 * @param pBytToken
	 *            Array de bytes, que contiene el token.
	 * 
	 */
	private void inicializarToken(byte pBytToken[]) throws ExcepcionTokenAutoridadValidacion {

		try {
			// Registers the provider that the "BC" lookups in this class depend on.
			Utilidades.insertarProveedorBouncy();
			Properties lObjPropiedades = new Properties();
			// The token is only parsed, so no mail properties are needed. getDefaultInstance
			// returns the shared default session.
			Session session = Session.getDefaultInstance(lObjPropiedades,null);
			aObjMensaje = new MimeMessage(session,new ByteArrayInputStream(pBytToken));
			// A token whose top level is not multipart fails this cast. The ClassCastException is
			// caught below like any other parse error.
			MimeMultipart lObjMultiPartMensaje =(MimeMultipart) aObjMensaje.getContent();
			// Obtiene un mensaje firmado, donde se encontrará el resto de partes.
			SMIMESigned lObjSignedMsg = new SMIMESigned(lObjMultiPartMensaje);
			MimeBodyPart lObjBodyPart = lObjSignedMsg.getContent();
			Multipart lObjMultiPart = (Multipart) lObjBodyPart.getContent();

			// Obtiene la primera parte, que es la firma en formato P7
			MimeBodyPart lObjPartFirma = (MimeBodyPart) lObjMultiPart.getBodyPart(0);
			// The cast expects JavaMail to return this part's content as a
			// SharedByteArrayInputStream. The OCSP and timestamp parts must come back as
			// BASE64DecoderStream. Any other content type fails its cast, and with it the whole
			// construction.
			SharedByteArrayInputStream lObjSBAIS = (SharedByteArrayInputStream) lObjPartFirma.getContent();
			byte[] lBytesFirma = leerInputStream(lObjSBAIS);
			// MensajeFirmado loads the P7 from text, so the raw bytes are turned into a String
			// first.
			String lStrP7Firma = Utilidades.BytestoString(lBytesFirma);
			aObjMensajeFirmado = new MensajeFirmado();
			aObjMensajeFirmado.cargarDeString(lStrP7Firma);
        
			// Obtiene la segunda parte, con la respuesta del OCSP.
			MimeBodyPart lObjPartOCSP = (MimeBodyPart) lObjMultiPart.getBodyPart(1);
			BASE64DecoderStream lObjOCSPDS = (BASE64DecoderStream) lObjPartOCSP.getContent();
			aBytesOCSP = leerInputStream(lObjOCSPDS);
			// The parsed object is discarded. Building it only makes a malformed OCSP response
			// fail here, inside this try, so the token is rejected at construction rather than
			// later in comprobarTokenOCSP().
			new OCSPResp(aBytesOCSP);

			// Carga la información relativa al sello de tiempo.
			MimeBodyPart lObjPartTSS = (MimeBodyPart) lObjMultiPart.getBodyPart(2);
			BASE64DecoderStream lObjTSS = (BASE64DecoderStream) lObjPartTSS.getContent();
			aBytesTSS = leerInputStream(lObjTSS);
		} catch (Exception e) {
			// Every failure in this block, including cast and index errors, is reported with the
			// single code ERROR_CREAR_OBJETO_MIME.
			e.printStackTrace();
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_OBJETO_MIME);
			lObjExcepcion.setDescripcionError("Ha fallado la creación del objeto MIME.");
			throw lObjExcepcion;
		}
	}

	/**
	 * Comprueba la validez de la autoridad de validación, leyendo los datos de un fichero
	 * binario en disco.
	 * 
	 * @param pStrRutaFichero
	 *            Ruta completa al fichero que contiene los datos .
	 * @return True si ha sido validado por la autoridad de validación.
	 * @throws ExcepcionTokenAutoridadValidacion
	 */
	public boolean validar(String pStrRutaFichero) throws ExcepcionTokenAutoridadValidacion {

		boolean lBolRes = false;
		try {
			byte lBytDatos[] = Utilidades.cargarInformacion(pStrRutaFichero);
			lBolRes = validar(lBytDatos);
		} catch (ExcepcionUtilidades e) {
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			lObjExcepcion.setDescripcionError("La carga del fichero no se ha podido realizar.");
			throw lObjExcepcion;
		}
		return lBolRes;
	}

	/**
	 * Comprueba la validez de la autoridad de validación, con los datos que recibe. Puede
	 * utilizar este método para realizar la comprobación.
	 * 
	 * @param pBytToken
	 *            Array de bytes, que contiene el token.
	 * @return True si ha sido validado por la autoridad de validación.
	 * @throws ExcepcionTokenAutoridadValidacion
	 */
	public boolean validar(byte pBytToken[]) throws ExcepcionTokenAutoridadValidacion {

		boolean lBolRes = false;
		try {

			Properties lObjPropiedades = new Properties();
			Session lObjSesion = Session.getDefaultInstance(lObjPropiedades,null);
			// This replaces the message loaded by the constructor, while the user signature, OCSP
			// and timestamp data stay as the constructor left them. After this call,
			// getCertificadoAutoridadValidacion() and validar() work on the new message.
			aObjMensaje = new MimeMessage(lObjSesion,new ByteArrayInputStream(pBytToken));
			// Realiza la verificación de la autoridad de validación.
			lBolRes = verify();
		} catch (MessagingException e) {
			e.printStackTrace();
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_OBJETO_MIME);
			lObjExcepcion.setDescripcionError("Ha fallado la creación del objeto MIME.");
			throw lObjExcepcion;
		}
		return lBolRes;
	}

	/**
	 * Comprueba la validez del la autoridad de validación, con los datos cargados en el objeto.
	 *
	 * @return True si ha sido validado por la autoridad de validación.
	 * @throws ExcepcionTokenAutoridadValidacion
	 */
	public boolean validar() throws ExcepcionTokenAutoridadValidacion {

		boolean lBolRes = false;
        // Both constructors set aObjMensaje before they can return normally, so on a constructed
        // object this check passes.
        if(aObjMensaje != null) {
            lBolRes = verify();
        }else {
            ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
            lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_INICIALIZADO);
            lObjExcepcion.setDescripcionError("El objeto no se encuentra inicializado.");
            throw lObjExcepcion;
        }
		return lBolRes;
	}

	/**
	 * Verifica la firma del mensaje cargado en el objeto.
	 *
	 * @return True si ha sido validado por la autoridad de validación.
	 * @throws ExcepcionTokenAutoridadValidacion
	 */
	private boolean verify() throws ExcepcionTokenAutoridadValidacion {

		boolean lBolRes = false;

		try {
			// Anything thrown while checking is reported as ERROR_CREAR_OBJETO_SMIME. That
			// includes unchecked exceptions, such as an empty certificate match in verify_smime.
			lBolRes = verifySignedMultipart((MimeMultipart) aObjMensaje.getContent());
		} catch (Exception e) {
			e.printStackTrace();
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_OBJETO_SMIME);
			lObjExcepcion.setDescripcionError("Ha fallado la creación del objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " verify(byte)");
			throw lObjExcepcion;
		}
		return lBolRes;
	}

	/**
	 * Comprueba la validez del objeto CMSSignedData, del mensaje que recibe.
     *
     * Obtiene el certificado del primer firmante
     * y comprueba con él la validez de su firma.
     * 
	 * @param cmsSignedData
	 *            Datos firmados.
	 * @return True si ha sido validado por la autoridad de validación.
	 * @throws CMSException
	 */
	private boolean verify_smime(CMSSignedData cmsSignedData)
	throws CMSException {
        boolean bRet = false;
        try {
            CertStore certs;
            try {
                // This lookup needs the "BC" provider to be registered. Without it,
                // NoSuchProviderException is caught below and the result is false.
                certs = cmsSignedData.getCertificatesAndCRLs("Collection", "BC");   
            } catch (CMSException e) {
                e.printStackTrace();
                return bRet;
            }

            SignerInformationStore signers = cmsSignedData.getSignerInfos();
            Collection c = signers.getSigners();
            Iterator it = c.iterator();

            // Only the first signer is checked. With no signers the result stays false.
            if (it.hasNext()) {

                SignerInformation signer = (SignerInformation) it.next();
                Collection certCollection = null; 
                try {
                    certCollection = certs.getCertificates(signer.getSID());
                } catch (CertStoreException e) {
                    e.printStackTrace();
                    return bRet;
                }
                // The public key comes from the certificate carried in the same message and
                // matched by signer ID. This method does not check that certificate's chain. An
                // empty match makes next() throw NoSuchElementException, which is not caught here
                // and reaches verify().
                Iterator certIt = certCollection.iterator();
                X509Certificate cert = (X509Certificate) certIt.next();

                if (signer.verify(cert.getPublicKey(), "BC")) {
                    bRet = true;
                } else bRet = false;
            }
        
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return bRet;
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            return bRet;
        }
		return bRet;
	}

	/**
	 * Verifica el mensaje firmado multipart, comprobando la autoridad de validación.
	 * 
	 * @param multipart
	 *            Parte multipart del mensaje.
	 * @return True si ha sido validado por la autoridad de validación.
	 * @throws CMSException 
	 * @throws MessagingException
	 */
	private boolean verifySignedMultipart(MimeMultipart multipart)
		throws CMSException, MessagingException {

		boolean isValidSignature = false;
        try {
            SMIMESigned smime = new SMIMESigned(multipart);
            // A CMSException thrown while building SMIMESigned, or by the signer check inside
            // verify_smime, sends control to the SMIMESignedOld retry. An exception from that
            // retry propagates to verify().
            isValidSignature = verify_smime(smime);
        } catch (CMSException e) {
            SMIMESignedOld smime = new SMIMESignedOld(multipart);
            isValidSignature = verify_smime(smime);
        }

        return isValidSignature;
	}

	/**
	 * Obtiene el certificado de la autoridad de validación, contenido en el SMIME.
	 * Devuelve el certificado en un objeto de clase Certificado.
	 * 
	 * @return Certificado de la autoridad de validación.
	 * @throws ExcepcionTokenAutoridadValidacion
	 */
	public Certificado getCertificadoAutoridadValidacion() throws ExcepcionTokenAutoridadValidacion {

		try {
			if (aObjMensaje != null) {
				// Unlike verifySignedMultipart, this parse has no SMIMESignedOld fallback. A
				// message that only the fallback accepts fails here with ERROR_CREAR_OBJETO_SMIME.
				SMIMESigned lObjSMIME = new SMIMESigned((MimeMultipart) aObjMensaje.getContent());
				SignerInformationStore lObjSigners = lObjSMIME.getSignerInfos();
				Collection lObjColSigners = lObjSigners.getSigners();

				Iterator it = lObjColSigners.iterator();
				CertStore lObjCerts = lObjSMIME.getCertificatesAndCRLs("Collection", "BC");

				// The first signer and its first certificate are taken without a hasNext() check.
				// An empty signer set or an empty certificate match throws NoSuchElementException,
				// which none of the catches below handle.
				SignerInformation lObjSigner = (SignerInformation) it.next();
				Collection lObjColCerts = lObjCerts.getCertificates(lObjSigner.getSID());

				Iterator certIt = lObjColCerts.iterator();
				X509Certificate lX509Cert = (X509Certificate) certIt.next();
				Certificado lObjCertificado = new Certificado(lX509Cert);
				return lObjCertificado;
			}
            ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
            lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_INICIALIZADO);
            lObjExcepcion.setDescripcionError("El objeto no se encuentra inicializado.");
            throw lObjExcepcion;
		} catch (MessagingException e) {
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_OBJETO_MIME);
			lObjExcepcion.setDescripcionError("Ha fallado la creación del objeto MIME.");			
			throw lObjExcepcion;
		} catch (IOException e) {
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_OBJETO_SMIME);
			lObjExcepcion.setDescripcionError("Ha fallado la creación del objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getCertificadoAutoridadValidacion()");
			throw lObjExcepcion;
		} catch (CMSException e) {
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_OBJETO_SMIME);
			lObjExcepcion.setDescripcionError("Ha fallado la creación del objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getCertificadoAutoridadValidacion()");
			throw lObjExcepcion;
		} catch (NoSuchProviderException e) {
            ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_OBTENER_CERTIFICADO);
            lObjExcepcion.setDescripcionError("Ha fallado la obtención del certificado.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getCertificadoAutoridadValidacion()");
            throw lObjExcepcion;
		} catch (NoSuchAlgorithmException e) {
            ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_OBTENER_CERTIFICADO);
            lObjExcepcion.setDescripcionError("Ha fallado la obtención del certificado.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getCertificadoAutoridadValidacion()");
            throw lObjExcepcion;
		} catch (CertStoreException e) {
            ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_OBTENER_CERTIFICADO);
            lObjExcepcion.setDescripcionError("Ha fallado la obtención del certificado.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getCertificadoAutoridadValidacion()");
            throw lObjExcepcion;
		}
	} 

	/**
	 * Lee los datos que tiene el InputStream que recibe.
	 * 
	 * @param pObjInputStream
	 *            Objeto InputStream.
	 * @return Datos leídos.
	 * @throws ExcepcionTokenAutoridadValidacion
	 */
	private byte[] leerInputStream(InputStream pObjInputStream) throws ExcepcionTokenAutoridadValidacion {

		try {
			byte abRet[] = new byte[pObjInputStream.available()];
			pObjInputStream.read(abRet);
			return abRet;
		} catch (Exception e) {
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_LEER_DATOS);
			lObjExcepcion.setDescripcionError("No se han podido leer los datos.");
			throw lObjExcepcion;
		}
	}

	/**
	 * Comprueba la integridad de la firma del usuario.
	 * 
	 * @param pBytesDatos
	 *            Datos a verificar.
	 * @return Resultado de la comprobación de validez.
	 * @throws ExcepcionTokenAutoridadValidacion
	 */
	public boolean comprobarIntegridadFirmaUsuario(byte[] pBytesDatos) throws ExcepcionTokenAutoridadValidacion {

		try {
			// The data is stored in the shared MensajeFirmado, so it stays set for later calls on
			// this object.
			aObjMensajeFirmado.setDatos(pBytesDatos);
			return aObjMensajeFirmado.comprobarIntegridadFirma();
		} catch (Exception e) {
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_COMPROBAR_FIRMA_USUARIO);
			lObjExcepcion.setDescripcionError("No se han podido comprobar la Firma Digital del Usuario.");
			throw lObjExcepcion;
		}
	}

	/**
	 * Obtiene el certificado del usuario, contenido en el P7 recibido.
	 * 
	 * @return Certificado del usuario.
	 * @throws ExcepcionTokenAutoridadValidacion
	 */
	public Certificado getCertificadoUsuario() throws ExcepcionTokenAutoridadValidacion {

		try {
			return aObjMensajeFirmado.getCertificado();
		} catch (Exception e) {
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_OBTENER_CERTIFICADO);
			lObjExcepcion.setDescripcionError("Ha fallado la obtención del certificado.");
			throw lObjExcepcion;
		}
	}

	/**
	 * Comprueba la respuesta OCSP contenida en el token, para verificar el estado del
	 * certificado del usuario.
     *
	 * @return Número de etiqueta del segundo elemento (el estado) de la respuesta OCSP del
	 *         certificado del usuario: 0 válido, 1 revocado, 2 desconocido, o 2 si no existe
	 *         o no es un objeto etiquetado.
	 * @throws ExcepcionTokenAutoridadValidacion
	 */
	public int comprobarTokenOCSP() throws ExcepcionTokenAutoridadValidacion {
		try {
			int lIntStatus;

			// Se toma la respuesta (SingleResponse) del certificado del usuario.
			BasicOCSPResp lObjBasica = (BasicOCSPResp) new OCSPResp(aBytesOCSP).getResponseObject();
			ASN1Sequence lObjRespuestas = ResponseData.getInstance(Utilidades.toDER(lObjBasica.getTBSResponseData())).getResponses();
			// The user certificate comes from the P7 part. If it cannot be read, the whole check
			// fails with ERROR_COMPROBAR_TOKEN_OCSP.
			BigInteger lObjSerieUsuario = getCertificadoUsuario().toX509().getSerialNumber();
			DERSequence lObjDERSequence = new DERSequence();
			// Matching uses the serial number alone, and the loop does not stop early, so if
			// several responses carry the user's serial the last one wins. With no match the
			// sequence stays empty and the size check below returns the unknown state.
			for (int i = 0; i < lObjRespuestas.size(); i++) {
				if (SingleResponse.getInstance(lObjRespuestas.getObjectAt(i)).getCertID().getSerialNumber().getValue()
						.equals(lObjSerieUsuario)) {
					// A response that is not a DERSequence throws ClassCastException, which the
					// catch below turns into ERROR_COMPROBAR_TOKEN_OCSP.
					lObjDERSequence = (DERSequence) lObjRespuestas.getObjectAt(i);
				}
			}
			
			// A SingleResponse starts with certID followed by certStatus, so fewer than two
			// elements means there is no status to read.
			if (lObjDERSequence.size() < 2) {
				return OCSP.ESTADO_DESCONOCIDO;
			} else {
				DERObject lObjDERObject = (DERObject) lObjDERSequence.getObjectAt(1);
				
				if (lObjDERObject instanceof DERTaggedObject) {
					DERTaggedObject lObjCertStatus = (DERTaggedObject) lObjDERObject;
					// The tag number of the certStatus choice is the result. A revoked entry
					// tagged [1] returns 1, and a good entry tagged [0] returns 0.
					lIntStatus = lObjCertStatus.getTagNo();
				}else {
					return OCSP.ESTADO_DESCONOCIDO;
				}
			}

			return lIntStatus;
		} catch (Exception e) {
			ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_COMPROBAR_TOKEN_OCSP);
			lObjExcepcion.setDescripcionError("No se han podido comprobar la respuesta OCSP del certificado del usuario.");
			throw lObjExcepcion;
		}
	}

	/**
	 * Obtiene la hora del sello de tiempo.
	 * 
	 * @return Devuelve la hora del sello de tiempo.
	 * @throws ExcepcionSelloTiempo
	 */
	public String getHoraSelloTiempo() throws ExcepcionSelloTiempo {

		// The timestamp bytes are passed as stored. An ExcepcionSelloTiempo from SelloTiempo
		// reaches the caller unwrapped.
		SelloTiempo lObjSelloTiempo = new SelloTiempo(aBytesTSS);
		return lObjSelloTiempo.getTiempo();
	}
    
    /**
     * Obtiene el certificado que ha firmado el sello de tiempo:
     *   @return Certificado
     */
    public Certificado getCertificadoTSA() throws ExcepcionTokenAutoridadValidacion {

        try {
            // The timestamp part is read as CMS signed data, and the certificate returned is the
            // one matching the first signer's ID. Any failure, including an empty signer set,
            // becomes ERROR_OBTENER_CERTIFICADO.
            CMSSignedData lObjCMS = new CMSSignedData(aBytesTSS);
            CertStore certs = lObjCMS.getCertificatesAndCRLs("Collection", "BC");
            SignerInformationStore signers = lObjCMS.getSignerInfos();
            Collection c = signers.getSigners();
            Iterator it = c.iterator();
    
            SignerInformation signer = (SignerInformation) it.next();
    
            Collection certCollection = null; 
            certCollection = certs.getCertificates(signer.getSID());
            Iterator certIt = certCollection.iterator();
            X509Certificate lObjTSACert = (X509Certificate) certIt.next();
            Certificado lObjCertificadoTSA = new Certificado(lObjTSACert);
            return lObjCertificadoTSA;
        }catch (Exception e) {
            ExcepcionTokenAutoridadValidacion lObjExcepcion = new ExcepcionTokenAutoridadValidacion();
            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_OBTENER_CERTIFICADO);
            lObjExcepcion.setDescripcionError("Ha fallado la obtención del certificado.");
            throw lObjExcepcion;
        }
    }
}

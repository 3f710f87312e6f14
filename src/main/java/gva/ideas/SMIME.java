package gva.ideas;

import gva.ideas.excepciones.ExcepcionCertificado;
import gva.ideas.excepciones.ExcepcionDispositivoPKI;
import gva.ideas.excepciones.ExcepcionPoliticaPKI;
import gva.ideas.excepciones.ExcepcionSMIME;
import gva.ideas.excepciones.ExcepcionUtilidades;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;

/**
 * Builds one MimeMessage: sender, subject, body, recipients and attachments are set first, then
 * the message is optionally signed and/or encrypted, then sent. Signing and encrypting replace the
 * message content in place.
 */
public class SMIME {

	private MimeMessage aObjMsgMIME;
	/**
	 * Always refers to the same MimeMessage as aObjMsgMIME, because every mutator reassigns it. So
	 * signing or encrypting through this field also replaces the content seen through aObjMsgMIME.
	 */
	private MimeMessage aObjMsgSMIME;

	/**
	 * Raw list of attachment file paths as Strings, in insertion order.
	 */
	private List aObjAnexos;

	/**
	 * True only for the duration of the cifrar call inside firmarCifrar.
	 */
	private boolean aBolFirmado= false;

	/**
	 * Content type of the text part, chosen by setMensaje and reused by crearMultipart and firmar.
	 * It is null until setMensaje has been called.
	 */
	private String aStrFormato;

	/**
	 * C&oacute;nstructor.
	 * 
	 * @param pStrSMTPHost Servidor SMTP a usar para el env&iacute;o del mensaje.
	 * @param pStrCuenta Cuenta de correo con la que se autentificará en el servidor SMTP.
	 * @param pStrPassword Contrase&ntilde;a de la cuenta de correo con la que se autentificar&aacute; en el servidor SMTP.
	 * @param pStrEmailOrigen Direcci&oacute;n de correo electr&oacute;nico del remitente del mensaje.
	 * @throws ExcepcionSMIME
	 */
	public SMIME(String pStrSMTPHost, String pStrCuenta, String pStrPassword, String pStrEmailOrigen) throws ExcepcionSMIME {
		try {
			aObjAnexos= new ArrayList();

			// Definimos las propiedades del objeto Session para indicar que
			// se debe autentificar y los datos del servidor SMTP
			Properties lObjProps= new Properties();
			lObjProps.put("mail.smtp.host", pStrSMTPHost);
			// With auth set to "true", JavaMail asks the authenticator for credentials when it
			// connects to send.
			lObjProps.put("mail.smtp.auth", "true");

			// Definimos el objeto que autentificará en el servidor al acceder al
			// servidor para enviar el mensaje
			IDEASAuthenticator lObjAutenticador= new IDEASAuthenticator();
			lObjAutenticador.setCuenta(pStrCuenta);
			lObjAutenticador.setPassword(pStrPassword);

			// getInstance builds a new Session for this object rather than the shared default one,
			// so each instance keeps its own host and credentials.
			Session lObjSesion= Session.getInstance(lObjProps, lObjAutenticador);
			lObjSesion.setDebug(false);

			// Creamos el objeto Message y registramos los datos del mensaje
			aObjMsgMIME= new MimeMessage(lObjSesion);

			// setAddress does not validate the text. A malformed sender address only surfaces
			// later, when the message is saved or sent.
			InternetAddress lObjAddressOrigen= new InternetAddress();	// Fijamos la cuenta de email del remitente
			lObjAddressOrigen.setAddress(pStrEmailOrigen);
			aObjMsgMIME.setFrom(lObjAddressOrigen);

			aObjMsgSMIME= aObjMsgMIME;
		} catch (MessagingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " SMIME(String,String,String,String)");

			throw lObjExcepcion;
		}
	}

	/**
	 * C&oacute;nstructor.
	 * 
	 * @param pStrSMTPHost Servidor SMTP a usar para el env&iacute;o del mensaje.
	 * @param pStrCuenta Cuenta de correo con la que se autentificará en el servidor SMTP.
	 * @param pStrPassword Contrase&ntilde;a de la cuenta de correo.
	 * @param pStrEmailOrigen Direcci&oacute;n de correo electr&oacute;nico del remitente del mensaje.
	 * @param pStrNomOrigen Nombre del remitente del mensaje.
	 * @throws ExcepcionSMIME
	 */
	public SMIME(String pStrSMTPHost, String pStrCuenta, String pStrPassword, String pStrEmailOrigen, String pStrNomOrigen) throws ExcepcionSMIME {
		try {
			aObjAnexos= new ArrayList();

			// Definimos las propiedades del objeto Session para indicar que
			// se debe autentificar y los datos del servidor SMTP
			Properties lObjProps= new Properties();
			lObjProps.put("mail.smtp.host", pStrSMTPHost);
			lObjProps.put("mail.smtp.auth", "true");

			// Definimos el objeto que autentificará en el servidor al acceder al
			// servidor para enviar el mensaje
			IDEASAuthenticator lObjAutenticador= new IDEASAuthenticator();
			lObjAutenticador.setCuenta(pStrCuenta);
			lObjAutenticador.setPassword(pStrPassword);

			Session lObjSesion= Session.getInstance(lObjProps, lObjAutenticador);
			lObjSesion.setDebug(false);

			// Creamos el objeto Message y registramos los datos del mensaje
			aObjMsgMIME= new MimeMessage(lObjSesion);

			InternetAddress lObjAddressOrigen= new InternetAddress();	// Fijamos la cuenta de email del remitente
			lObjAddressOrigen.setAddress(pStrEmailOrigen);
			// setPersonal encodes the display name, and that encoding is what can raise
			// UnsupportedEncodingException.
			lObjAddressOrigen.setPersonal(pStrNomOrigen);
			aObjMsgMIME.setFrom(lObjAddressOrigen);

			aObjMsgSMIME= aObjMsgMIME;
		} catch (MessagingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " SMIME(String,String,String,String,String,int)");

			throw lObjExcepcion;
		} catch (UnsupportedEncodingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " SMIME(String,String,String,String,String,int)");

			throw lObjExcepcion;
		}
	}

	/**
	 * Establece el asunto del mensaje a enviar.
	 * 
	 * @param pStrAsunto Cadena con el asunto del mensaje a enviar.
	 * @throws ExcepcionSMIME
	 */
	public void setAsunto(String pStrAsunto) throws ExcepcionSMIME {
		try {
			aObjMsgMIME.setSubject(pStrAsunto);

			aObjMsgSMIME= aObjMsgMIME;
		} catch (MessagingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_ESTABLECER_ASUNTO);
			lObjExcepcion.setDescripcionError("Se ha producido un error al establecer el asunto del mensaje.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " setAsunto(String)");

			throw lObjExcepcion;
		}
	}

	/**
	 * Establece el texto del cuerpo del mensaje en formato de texto plano.
	 * 
	 * @param pStrMensaje Cadena con el cuerpo del mensaje a enviar.
	 * @throws ExcepcionSMIME
	 */
	public void setMensaje(String pStrMensaje) throws ExcepcionSMIME {
		// The one-argument form always sends plain text.
		setMensaje(pStrMensaje, TIPO_TEXTO);

		aObjMsgSMIME= aObjMsgMIME;
	}

	/**
	 * The only values setMensaje accepts as a format.
	 */
	public static final int TIPO_TEXTO= 0;
	public static final int TIPO_HTML= 1;

	/**
	 * Establece el cuerpo y formato del texto del mensaje a enviar.
	 * 
	 * @param pStrMensaje Cadena con el cuerpo del mensaje a enviar.
	 * @param pIntFormato Formato en el que se mostrar&aacute; el mensaje: SMIME.TIPO_TEXTO ó SMIME.TIPO_HTML.
	 * @throws ExcepcionSMIME
	 */
	public void setMensaje(String pStrMensaje, int pIntFormato) throws ExcepcionSMIME {
		try {
			// Only TIPO_TEXTO and TIPO_HTML are accepted, and both are sent as UTF-8. Any other
			// value throws ERROR_FORMATO_MENSAJE before the message is touched.
			if (pIntFormato==TIPO_TEXTO)
				aStrFormato= "text/plain; charset=UTF-8";
			else if (pIntFormato==TIPO_HTML)
				aStrFormato= "text/html; charset=UTF-8";
			else {
				ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
				lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_FORMATO_MENSAJE);
				lObjExcepcion.setDescripcionError("El formato especificado para el mensaje no es válido.");

				throw lObjExcepcion;
			}

			// Si no hay anexos se asigna el texto directamente
			if (aObjAnexos.isEmpty())
				aObjMsgMIME.setContent(pStrMensaje, aStrFormato);
			// Si hay anexos se genera un objeto mime/multipart
			else {
				MimeMultipart lObjMultipart= crearMultipart(pStrMensaje);

				// The multipart supplies its own content type, including the boundary. aStrFormato
				// applies only to the text part inside it.
				aObjMsgMIME.setContent(lObjMultipart, lObjMultipart.getContentType());
			}

			aObjMsgSMIME= aObjMsgMIME;
		} catch (MessagingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_ESTABLECER_MENSAJE);
			lObjExcepcion.setDescripcionError("Se ha producido un error al establecer el cuerpo del mensaje.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " setMensaje(String)");

			throw lObjExcepcion;
		}
	}

	/**
	 * Devuelve un objeto MimeMultipart con todos los componentes del mensaje a
	 * enviar (texto mensaje mas archivos de la lista de anexos).
	 * 
	 * @param pStrMensaje Cadena con el cuerpo del mensaje a enviar.
	 * @return Objeto MimeMultipart con todos los componentes del mensaje a enviar.
	 * @throws MessagingException
	 */
	private MimeMultipart crearMultipart(String pStrMensaje) throws MessagingException {
		MimeMultipart lObjMultipart= new MimeMultipart();

		// Agrego la parte con el texto del mensaje
		MimeBodyPart lObjTexto= new MimeBodyPart();
		lObjTexto.setContent(pStrMensaje, aStrFormato);
		lObjMultipart.addBodyPart(lObjTexto);

		// Agrego la parte para cada uno de los anexos del mensaje
		MimeBodyPart lObjAttach;
		DataHandler lObjHandler;
		DataSource lObjSource;
		String lStrNombre;
		String lStrRuta;

		// Attachments follow the text part in the order they were added. A path added twice
		// produces two parts.
		Iterator i = aObjAnexos.iterator();
		while (i.hasNext()){
			lObjAttach = new MimeBodyPart();
			lStrRuta = (String) i.next();
			// FileDataSource reads the file when the part is written out, not here. The file must
			// therefore still exist when the message is signed, encrypted or sent.
			lObjSource = new FileDataSource(lStrRuta);
			lObjHandler = new DataHandler(lObjSource);
			lObjAttach.setDataHandler(lObjHandler);

			lStrRuta= lStrRuta.replace('\\', '/');
			// The file name is whatever follows the last slash once backslashes are turned into
			// slashes. For example, "C:\docs\a.pdf" becomes "C:/docs/a.pdf", which gives "a.pdf".
			// A path without any slash is used whole, since -1 + 1 = 0.
			lStrNombre = lStrRuta.substring(lStrRuta.lastIndexOf("/")+1,
											lStrRuta.length());

			lObjAttach.setFileName(lStrNombre);
			lObjMultipart.addBodyPart(lObjAttach);
		}

		return lObjMultipart;
	}

	/**
	 * A&ntilde;ade un destinatario de tipo 'PARA'.
	 * 
	 * @param pStrDestinatario_TO Direcci&oacute;n de correo electr&oacute;nico del destinatario de tipo 'PARA' del mensaje.
	 * @throws ExcepcionSMIME
	 */
	public void addTO(String pStrDestinatario_TO) throws ExcepcionSMIME {
		try {
			InternetAddress lObjAddressDestino= new InternetAddress();
			lObjAddressDestino.setAddress(pStrDestinatario_TO);

			aObjMsgMIME.addRecipient(Message.RecipientType.TO, lObjAddressDestino);

			aObjMsgSMIME= aObjMsgMIME;
		} catch (MessagingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_ANADIR_TO);
			lObjExcepcion.setDescripcionError("Se ha producido un error al añadir un destinatario de tipo 'PARA' (TO)");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " addTO(String)");

			throw lObjExcepcion;
		}
	}

	/**
	 * A&ntilde;ade un destinatario de tipo 'COPIA' (CC).
	 * 
	 * @param pStrDestinatario_CC Direcci&oacute;n de correo electr&oacute;nico del destinatario de tipo 'COPIA' del mensaje.
	 * @throws ExcepcionSMIME
	 */
	public void addCC(String pStrDestinatario_CC) throws ExcepcionSMIME {
		try {
			InternetAddress lObjAddressDestino= new InternetAddress();
			lObjAddressDestino.setAddress(pStrDestinatario_CC);

			aObjMsgSMIME.addRecipient(Message.RecipientType.CC, lObjAddressDestino);

			aObjMsgSMIME= aObjMsgMIME;
		} catch (MessagingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_ANADIR_CC);
			lObjExcepcion.setDescripcionError("Se ha producido un error al añadir un destinatario de tipo 'COPIA' (CC)");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " addCC(String)");

			throw lObjExcepcion;
		}
	}

	/**
	 * A&ntilde;ade un destinatario de tipo 'COPIA OCULTA' (BCC).
	 * 
	 * @param pStrDestinatario_BCC Direcci&oacute;n de correo electr&oacute;nico del destinatario de tipo 'COPIA OCULTA' del mensaje.
	 * @throws ExcepcionSMIME
	 */
	public void addBCC(String pStrDestinatario_BCC) throws ExcepcionSMIME {
		try {
			InternetAddress lObjAddressDestino= new InternetAddress();
			lObjAddressDestino.setAddress(pStrDestinatario_BCC);

			aObjMsgSMIME.addRecipient(Message.RecipientType.BCC, lObjAddressDestino);

			aObjMsgSMIME= aObjMsgMIME;
		} catch (MessagingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_ANADIR_BCC);
			lObjExcepcion.setDescripcionError("Se ha producido un error al añadir un destinatario de tipo 'COPIA OCULTA' (BCC)");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " addBCC(String)");

			throw lObjExcepcion;
		}
	}

	/**
	 * A&ntilde;ade un anexo al mensaje SMIME.
	 * 
	 * @param pStrRutaFichero Cadena con la ruta completa del fichero a incluir como anexo del mensaje.
	 * @throws ExcepcionSMIME
	 */
	public void addAnexo(String pStrRutaFichero) throws ExcepcionSMIME {
		try {
			// The path is stored only when Utilidades.ExisteFichero accepts it. Otherwise
			// ERROR_ANADIR_ANEXO is thrown and the list is unchanged.
			if (Utilidades.ExisteFichero(pStrRutaFichero)) {
				// Agrego la ruta del fichero a la lista de anexos del mensaje
				aObjAnexos.add(pStrRutaFichero);

				// Tras el primer anexo el contenido es un multipart cuya primera parte es el texto
				Object lObjTexto= aObjMsgMIME.getContent();
				// After the first attachment the content is already a multipart whose part 0 holds
				// the text. The multipart is rebuilt from that text plus the whole attachment
				// list.
				if (lObjTexto instanceof MimeMultipart)
					lObjTexto= ((MimeMultipart) lObjTexto).getBodyPart(0).getContent();
				MimeMultipart lObjMultipart= crearMultipart((String)lObjTexto);
				aObjMsgMIME.setContent(lObjMultipart, lObjMultipart.getContentType());

				aObjMsgSMIME= aObjMsgMIME;
			} else {
				ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
				lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_ANADIR_ANEXO);
				lObjExcepcion.setDescripcionError("La ruta del fichero seleccionado como anexo no es correcta.");

				throw lObjExcepcion;
			}
		} catch (MessagingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " addAnexo(String)");

			throw lObjExcepcion;
		} catch (IOException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " addAnexo(String)");

			throw lObjExcepcion;
		}
	}

	/**
	 * Firma el mensaje.
	 * 
	 * @param pObjDispositivoPKI Objeto DispositivoPKI para realizar la firma.
	 * @return True si el firmado del mensaje ha tenido &eacute;xito.
	 * @throws ExcepcionDispositivoPKI
	 * @throws ExcepcionSMIME
	 */
	public boolean firmar(DispositivoPKI pObjDispositivoPKI) throws ExcepcionDispositivoPKI, ExcepcionSMIME {
		try {
			SMIMESignedGeneratorIdeas lObjGenerador= new SMIMESignedGeneratorIdeas();

			// Agregamos el firmante según el tipo de dispositivo
			if (pObjDispositivoPKI.TIPO_DISPOSITIVO==1)
				lObjGenerador.addSigner(pObjDispositivoPKI, SMIMESignedGeneratorIdeas.ENCRYPTION_RSA, SMIMESignedGeneratorIdeas.DIGEST_SHA1);
			else {
				PrivateKey lObjKey= pObjDispositivoPKI.getClavePrivada();
				X509Certificate lObjCert= pObjDispositivoPKI.getCertFirmaToX509();
				lObjGenerador.addSigner(lObjKey, lObjCert, SMIMESignedGeneratorIdeas.DIGEST_SHA1);
			}

			// Creo la parte para guardar el mensaje original (sin firma)
			MimeBodyPart lObjBodyPart= new MimeBodyPart();

			// Insertamos el mensaje original
			Utilidades.insertarProveedorBouncy();
			lObjBodyPart.setContent(aObjMsgMIME.getContent(), aStrFormato);

			// The provider is looked up by the name "BC". If it is not registered, the call fails
			// with NoSuchProviderException, which is why insertarProveedorBouncy runs just before.
			MimeMultipart lObjMultipart= lObjGenerador.generate(lObjBodyPart, "BC");

			// Replaces the message body with the signed multipart, and its multipart/signed
			// content type goes with it. Because the two fields alias, the unsigned content is no
			// longer available afterwards.
			aObjMsgSMIME.setContent(lObjMultipart, lObjMultipart.getContentType());
		} catch (NoSuchProviderException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " firmar(DispositivoPKI)");

			throw lObjExcepcion;
		} catch (NoSuchAlgorithmException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " firmar(DispositivoPKI)");

			throw lObjExcepcion;
		} catch (SMIMEException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " firmar(DispositivoPKI)");

			throw lObjExcepcion;
		} catch (ExcepcionUtilidades e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.getDescripcionErrorNativo());

			throw lObjExcepcion;
		} catch (ExcepcionPoliticaPKI e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.getDescripcionErrorNativo());

			throw lObjExcepcion;
		} catch (MessagingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " firmar(DispositivoPKI)");

			throw lObjExcepcion;
		} catch (IOException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " firmar(DispositivoPKI)");

			throw lObjExcepcion;
		}

		// Always returns true; every failure is reported by throwing instead.
		return true;
	}

	/**
	 * Cifra el mensaje.
	 * 
	 * @param pVecCertificados Vector de objetos Certificado con los certificados de cifrado de los destinatarios del mensaje, para que sea verificada su validez.
	 * @return True si el cifrado del mensaje ha tenido &eacute;xito.
	 * @throws ExcepcionSMIME
	 */
	public boolean cifrar(Certificado[] pVecCertificados) throws ExcepcionSMIME {
		try {
			boolean lBolComprobarCertificados= comprobarCertificados(pVecCertificados);

			if (lBolComprobarCertificados) {
				// Creo el generador del mensaje cifrado
				SMIMEEnvelopedGenerator lObjGenerador= new SMIMEEnvelopedGenerator();

				X509Certificate lObjCert;
				Certificado lObjCertificado;

				// Every non-null certificate becomes a recipient of the envelope, including ones
				// whose email matches no address on the message. Null entries are skipped here and
				// in comprobarCertificados.
				for (int i=0;i<pVecCertificados.length;i++) {
					lObjCertificado = pVecCertificados[i];

					if (lObjCertificado!=null) {
						lObjCert= lObjCertificado.toX509();
						lObjGenerador.addKeyTransRecipient(lObjCert);
					}
				}

				MimeBodyPart lObjBodyPart = new MimeBodyPart();

				// Compruebo si el mensaje ha sido firmado previamente
				if (this.aBolFirmado) {
					// Insertamos el mensaje firmado
					lObjBodyPart.setContent(aObjMsgSMIME.getContent(), aObjMsgSMIME.getContentType());
				} else {
					// Insertamos el mensaje original
					Utilidades.insertarProveedorBouncy();
					lObjBodyPart.setContent(aObjMsgMIME.getContent(), aObjMsgMIME.getContentType());
				}

				// Encrypts the whole body part with triple DES in CBC mode, for every recipient
				// added above.
				MimeBodyPart lObjParteCifrada = lObjGenerador.generate(lObjBodyPart, SMIMEEnvelopedGenerator.DES_EDE3_CBC, "BC");

				// Asigno el contenido cifrado a aObjMsgSMIME
				aObjMsgSMIME.setContent(lObjParteCifrada.getContent(), lObjParteCifrada.getContentType());
			} else {
				ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
				lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CERTIFICADOS);
				lObjExcepcion.setDescripcionError("No se han encontrado certificados de cifrado para todos los destinatarios.");

				throw lObjExcepcion;
			}
		} catch (IOException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " cifrar(Certificado)");

			throw lObjExcepcion;
		} catch (NoSuchProviderException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " cifrar(Certificado)");

			throw lObjExcepcion;
		} catch (NoSuchAlgorithmException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " cifrar(Certificado)");

			throw lObjExcepcion;
		} catch (SMIMEException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " cifrar(Certificado)");

			throw lObjExcepcion;
		} catch (MessagingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " cifrar(Certificado)");

			throw lObjExcepcion;
		} catch (ExcepcionCertificado e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SMIME);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el objeto SMIME.");
			lObjExcepcion.setDescripcionErrorNativo(e.getDescripcionErrorNativo()+ " cifrar(Certificado)");

			throw lObjExcepcion;
		}

		return true;
	}

	/**
	 * Firma y cifra el mensaje.
	 * 
	 * @param pObjDispositivoPKI Objeto DispositivoPKI para realizar la firma.
	 * @param pObjCertificado Objeto Certificado para realizar el cifrado.
	 * @return True si el firmado y cifrado del mensaje ha tenido &eacute;xito.
	 * @throws ExcepcionDispositivoPKI
	 * @throws ExcepcionSMIME
	 */
	public boolean firmarCifrar(DispositivoPKI pObjDispositivoPKI, Certificado[] pObjCertificado) throws ExcepcionDispositivoPKI, ExcepcionSMIME {
		// Signs first and then encrypts, so the signature ends up inside the envelope. cifrar
		// reads the content that firmar just stored.
		this.firmar(pObjDispositivoPKI);

		this.aBolFirmado= true;
		this.cifrar(pObjCertificado);
		this.aBolFirmado= false;

		return true;
	}

	/**
	 * Env&iacute;a el mensaje.
	 * 
	 * @return True si el env&iacute;o del mensaje ha terminado correctamente.
	 * @throws ExcepcionSMIME
	 */
	public boolean enviar() throws ExcepcionSMIME {
		try {
			// Transport.send saves changes again itself, so the Date header set below is included
			// in what is sent.
			aObjMsgSMIME.saveChanges();

			Date lObjFechaEnvio= new Date();
			aObjMsgSMIME.setSentDate(lObjFechaEnvio);

			// Sends through the Session created in the constructor, which authenticates with
			// IDEASAuthenticator.
			Transport.send(aObjMsgSMIME);
		} catch (MessagingException e) {
			ExcepcionSMIME lObjExcepcion= new ExcepcionSMIME();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_ENVIAR);
			lObjExcepcion.setDescripcionError("Se ha producido un error al enviar el mensaje, compruebe que la configuración es correcta.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+ " enviar()");

			throw lObjExcepcion;
		}

		return true;
	}

	/**
	 * Comprueba que todos los destinatarios del mensaje tengan un certificado
	 * de cifrado asociado a su direcci&oacute;n de correo.
	 * 
	 * @param pObjCerts Vector de objetos Certificado a comprobar.
	 * @return True si todos los destinatarios tienen asociado un certificado
	 *         para su cifrado.
	 * @throws MessagingException
	 * @throws ExcepcionCertificado
	 */
	private boolean comprobarCertificados(Certificado[] pObjCerts) throws MessagingException, ExcepcionCertificado {
		// Verifico que todos los destinatarios posean un certificado
		// de cifrado asociado
		boolean lBolError= false;
		boolean lBolEncontrado= false;

		String lStrEmail;
		String lStrMail;

		int i= 0,j= 0;
		Certificado lObjCert;

		// getAllRecipients gathers TO, CC and BCC together, so every hidden copy recipient also
		// needs a matching certificate. With no recipients it returns null, so recipients must be
		// added before cifrar is called.
		Address[] lVecDirecciones= aObjMsgMIME.getAllRecipients();
		int lIntCerts= pObjCerts.length;
		int lIntDirecciones= lVecDirecciones.length;

		// Stops at the first recipient without a certificate and returns false. An empty
		// certificate array with at least one recipient therefore always fails.
		while (!lBolError && i<lIntDirecciones) {
			lStrEmail= (lVecDirecciones[i]).toString();
			lBolEncontrado= false;

			// Comprobamos si el mensaje a enviar tiene un certificado de cifrado
			// asociado al email de alguno de los destinatarios
			j= 0;
			while (!lBolEncontrado && j<lIntCerts) {
				lObjCert= pObjCerts[j];

				if (lObjCert!=null) {
					lStrMail= lObjCert.getEmail();

					// This is an exact, case-sensitive comparison between the address text and the
					// certificate email. A certificate whose email differs only in letter case
					// does not count as a match.
					if (lStrEmail.equals(lStrMail))
						lBolEncontrado= true;
				}

				++j;
			}

			lBolError= (lBolEncontrado==false);
			++i;
		}

		return !lBolError;
	}

	/**
	 * Hands JavaMail the stored account and password whenever the session needs to authenticate.
	 * The values stay in memory for the life of the object.
	 */
	private static class IDEASAuthenticator extends Authenticator {

			private String aStrCuenta;
			private String aStrPassword;


		public void setCuenta(String pStrCuenta) {
			aStrCuenta= pStrCuenta;
		}

		public void setPassword(String pStrPassword) {
			aStrPassword= pStrPassword;
		}

		/**
		 * Construye un objeto PasswordAuthentication con los datos de usuario y
		 * clave para autentificación en el servidor SMTP.
		 * 
		 * @return Objeto PasswordAuthentication con los datos de usuario y clave
		 *         para autentificación en el servidor SMTP.
		 */
		public PasswordAuthentication getPasswordAuthentication() {
			// A new PasswordAuthentication is built on every request from the current field
			// values.
			return(new PasswordAuthentication(aStrCuenta, aStrPassword));
		}

	}

}

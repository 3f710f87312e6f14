package gva.ideas;

import gva.ideas.excepciones.ExcepcionDatoPKI;
import gva.ideas.excepciones.ExcepcionSelloTiempo;
import gva.ideas.excepciones.ExcepcionUtilidades;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBoolean;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;

/**
* Esta clase representa un sello de tiempo.
* 
*/
public class SelloTiempo {

	/**
	 * Atributos de la clase.
	 */
	private SignedData aObjSelloTiempo = null;
	/**
	 * Set to true only at the end of a successful inicializarSelloTiempo, and never reset. Every
	 * accessor checks it and throws OBJETO_NO_CARGADO while it is false. A later failed sellar
	 * keeps the token already loaded.
	 */
	private boolean aBolInicializado = false;

	/**
	 * Crea un objeto sin cargar la informaci&oacute;n del sello.
	 */
	public SelloTiempo(){}

	/**
	 * Carga en el objeto la informaci&oacute;n del sello almacenada en el fichero que se indica.
	 * @param pStrRutaFichero ruta del fichero que almacena el sello de tiempo.
	 * @throws ExcepcionSelloTiempo si no es posible cargar el sello.
	 */
	public SelloTiempo (String pStrRutaFichero) throws ExcepcionSelloTiempo {
		try {
			// Only read errors map to CARGA_DE_FICHERO_NO_VALIDA. Parsing errors from
			// inicializarSelloTiempo propagate with their own code.
			byte [] lBytSelloTiempo = Utilidades.cargarInformacion (pStrRutaFichero);
			inicializarSelloTiempo (lBytSelloTiempo);
		} catch (ExcepcionUtilidades e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			lObjExcepcion.setDescripcionError("La carga del fichero no se ha podido realizar.");
			throw lObjExcepcion;
		}
	}

	/**
	 * Carga en el objeto la informaci&oacute;n del sello a partir de los datos proporcionados.
	 * @param pBytSelloTiempo datos del sello.
	 * @throws ExcepcionSelloTiempo si no es posible cargar el sello.
	 */
	public SelloTiempo (byte [] pBytSelloTiempo) throws ExcepcionSelloTiempo {
		inicializarSelloTiempo (pBytSelloTiempo);
	}

	/**
	 * Inicializar el objeto a partir de la informaci&oacute;n que se indica.
	 * @param pBytSelloTiempo datos del sello.
	 * @throws ExcepcionSelloTiempo si no es posible cargar el sello.
	 */
	private void inicializarSelloTiempo (byte [] pBytSelloTiempo) throws ExcepcionSelloTiempo {
		try {
			/**
			 * Convertimos el array de bytes a un objeto DERObject.
			 */
			DERObject lObjDER = Utilidades.toDER(pBytSelloTiempo);

			/**
			 * Partiendo de que el objeto resultante de la respuesta es un DERSequence, procedemos
			 * a obtener el segundo componente. La informaci&oacute;n nos indica que este es un 
			 * DERTaggedObject que almacena un SignedData codificado como secuencia.
			 */
			DERSequence lObjTimeStampToken = (DERSequence) lObjDER;
			// The input must be a ContentInfo sequence with the OID at index 0 and the tagged
			// SignedData at index 1. Any other shape raises ClassCastException, which is not
			// converted into ExcepcionSelloTiempo.
			DERTaggedObject lObjSignedData = (DERTaggedObject) lObjTimeStampToken.getObjectAt(1);

			/**
			 * Procedemos a cargar la informaci&oacute;n en un objeto SignedData a partir
			 * del objeto DERSecuence calculado.
			 */
			DERSequence lDERSignedData = (DERSequence) lObjSignedData.getObject();
			// Assigned before the flag is set, so a failure while parsing leaves the flag false,
			// or leaves the previous token in place.
			this.aObjSelloTiempo = new SignedData(lDERSignedData);
		} catch (ExcepcionUtilidades e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_TRATAR_OBJETO_DER);
			lObjExcepcion.setDescripcionError("Se ha producido un error en el tratamiento del objeto DER.");
			throw lObjExcepcion;
		}

		/**
		 * A&ntilde;adimos el cambio de estado de la variable de inicializaci&oacute;n
		 * para poder realizar opeaciones sobre el objeto.
		 * 
		 */
		this.aBolInicializado = true;
	}

	/**
	 * Crea un sello de tiempo para los datos que se proporcionan utilizando la URL
	 * que se establece por defecto.
	 * @param pBytDatos Datos sobre los que se sellar&aacute; el tiempo.
	 * @throws ExcepcionSelloTiempo si se produce un error en la creaci&oacute;n del sello.
	 */
	public void sellar (byte [] pBytDatos) throws ExcepcionSelloTiempo {
		try {
			String lStrUrl = "http://" + Utilidades.obtenerValorPropiedad ("URL_TSS");
			sellar (pBytDatos, lStrUrl);
		}catch (ExcepcionUtilidades e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_UTILIDADES_IDEAS);
			lObjExcepcion.setDescripcionError("Se ha producido un error al utilizar la clase utilidades.");
			// Keeps the Utilidades description, for example a missing property, as the native
			// detail.
			lObjExcepcion.setDescripcionErrorNativo(e.getDescripcionError());
			throw lObjExcepcion;
		}
	}

	/**
	 * Crea un sello de tiempo para los datos y la URL que se proporcionan.
	 * @param pBytDatos Datos sobre los que se sellar&aacute; el tiempo.
	 * @param pStrUrl TSS que se utilizar&aacute; para obtener el sello.
	 * @throws ExcepcionSelloTiempo si se produce un error en la creaci&oacute;n del sello.
	 */
	public void sellar (byte [] pBytDatos, String pStrUrl) throws ExcepcionSelloTiempo {
		try {
			/**
			 * En primer lugar, hay que calcular el SHA1 del objeto DatoPKI.
			 */
			DatoPKI lObjDato = new DatoPKI (pBytDatos);
			// A SHA-1 digest, 20 bytes. It must match the algorithm OID read from ALGORITMO_SHA1
			// below.
			byte [] lBytDatos = lObjDato.getSHA1Hash();
      
			/**
			 * Se construye el objeto AlgorithmIdentifier.
			 * Primero el oid del algoritmo, despu&eacute;s el DERSequence.
			 */
			DERObjectIdentifier lObjOID = new DERObjectIdentifier (Utilidades.obtenerValorPropiedad("ALGORITMO_SHA1"));
			// The AlgorithmIdentifier holds only the OID, with no parameters element.
			ASN1EncodableVector lObjVector = new ASN1EncodableVector();
			lObjVector.add(lObjOID);
			DERSequence lObjAlgs = new DERSequence (lObjVector);

			/**
			 * Se construye el objeto MessageImprint, que se componer&aacute; del algoritmo
			 * y del OctetString de los datos.
			 */
			DEROctetString lObjDatos = new DEROctetString (lBytDatos);
			lObjVector = new ASN1EncodableVector();
			lObjVector.add(lObjAlgs);
			lObjVector.add(lObjDatos);
			DERSequence lObjMessageImprint = new DERSequence (lObjVector);

			/**
			 * Se construye el objeto TimeStampReq
			 */
			DERInteger lObjVersion = new DERInteger (1);
			// certReq set to true asks the TSA to include its certificate in the token;
			// getCertificadoTSA and validar read that certificate from the token and have no other
			// source for it.
			DERBoolean lObjCertReq = new DERBoolean (true); 
			lObjVector = new ASN1EncodableVector();
			lObjVector.add(lObjVersion);
			lObjVector.add(lObjMessageImprint);
			// The fields go in the order version, messageImprint, certReq. No policy or nonce is
			// sent, so the response cannot be tied to this request by a nonce.
			lObjVector.add(lObjCertReq);
			DERSequence lObjRequest = new DERSequence (lObjVector);
			byte [] lBytRequest = Utilidades.fromDER(lObjRequest);

			/**
			 * Cargamos e indicamos la URL.
			 */
			if (pStrUrl.indexOf("://") == -1){
				pStrUrl = "http://" + pStrUrl;
			}
			URL lObjUrl = new URL (pStrUrl);
			// The cast succeeds for http and https URLs. Any other scheme raises
			// ClassCastException.
			HttpURLConnection lObjHttp = (HttpURLConnection) lObjUrl.openConnection();
			lObjHttp.setRequestMethod("POST");
			lObjHttp.setRequestProperty("Content-Type","application/timestamp-query");
			lObjHttp.setDoOutput(true);
			lObjHttp.setDoInput(true); 

			/**
			 * Enviamos la trama correspondiente al objeto que hemos construido anteriormente.
			 */
			DataOutputStream lObjOutput = new DataOutputStream (lObjHttp.getOutputStream());
			lObjOutput.write (lBytRequest, 0, lBytRequest.length);
			lObjOutput.flush();

			/**
			 * Procesemos la respuesta para obtener el DER correspondiente al TimeStampResp.
			 */
			int lIntResponseCode = lObjHttp.getResponseCode();
			String lStrContentType = lObjHttp.getContentType();
			// The content type must equal "application/timestamp-reply" exactly, ignoring case. A
			// value carrying parameters after a semicolon is rejected.
			if (lIntResponseCode != HttpURLConnection.HTTP_OK || !lStrContentType.equalsIgnoreCase("application/timestamp-reply")){
				ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
				lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SELLOTIEMPO);
				lObjExcepcion.setDescripcionError("Se ha producido un error al crear el sello de tiempo");
				lObjExcepcion.setDescripcionErrorNativo ("Respuesta no válida sellar(byte[])");
				throw lObjExcepcion;
			} else{
				DataInputStream lObjData = new DataInputStream(lObjHttp.getInputStream());
				// readAllBytes reads until the server closes the stream, and requires Java 9 or
				// later.
				byte [] lBytRespuesta = lObjData.readAllBytes();
	        
				/**
				 * El an&aacute;lisis y obtenci&oacute;n del TimeStampToken del TimestampResponse
				 * en formato DER se realiza de la misma forma que en la funci&oacute;n anterior
				 */
				DERObject lObjRespuesta = Utilidades.toDER(lBytRespuesta);

				// A TimeStampResp is a sequence holding PKIStatusInfo at index 0 and the optional
				// token at index 1.
				DERSequence lObjTimeStampResponse = (DERSequence) lObjRespuesta.getDERObject();

				/**
				 * Solo los estados 0 (granted) y 1 (grantedWithMods) del PKIStatusInfo traen el sello.
				 */
				DERInteger lObjEstado = (DERInteger) ((DERSequence) lObjTimeStampResponse.getObjectAt(0)).getObjectAt(0);
				// Status values above GRANTED_WITH_MODS reject the request. The response then has
				// no token at index 1, so this check must come before reading it.
				if (lObjEstado.getValue().intValue() > PKIStatus.GRANTED_WITH_MODS){
					ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
					lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SELLOTIEMPO);
					lObjExcepcion.setDescripcionError("Se ha producido un error al crear el sello de tiempo");
					lObjExcepcion.setDescripcionErrorNativo ("Sello rechazado por la TSA sellar(byte[])");
					throw lObjExcepcion;
				}
				// The token is re-encoded and passed through inicializarSelloTiempo, so stamps
				// from the network and from files go through one parser. On success it replaces
				// any token loaded before.
				DERSequence lObjTimeStampToken =(DERSequence) lObjTimeStampResponse.getObjectAt(1);
				inicializarSelloTiempo(Utilidades.fromDER(lObjTimeStampToken));
			}
		} catch (ExcepcionDatoPKI e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_HASH_DATOS);
			lObjExcepcion.setDescripcionError("Se ha producido un error en la creación del hash de los datos.");
			throw lObjExcepcion;
		} catch (ExcepcionUtilidades e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_UTILIDADES_IDEAS);
			lObjExcepcion.setDescripcionError("Se ha producido un error al utilizar la clase utilidades.");
			lObjExcepcion.setDescripcionErrorNativo(e.getDescripcionError());
			throw lObjExcepcion;
		} catch (MalformedURLException e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SELLOTIEMPO);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el sello de tiempo");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()
							+ " sellar(byte[])");
			throw lObjExcepcion;
		} catch (ProtocolException e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SELLOTIEMPO);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el sello de tiempo");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()
							+ " sellar(byte[])");
			throw lObjExcepcion;
		} catch (IOException e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_SELLOTIEMPO);
			lObjExcepcion.setDescripcionError("Se ha producido un error al crear el sello de tiempo");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()
							+ " sellar(byte[])");
			throw lObjExcepcion;
		}
	}

	/**
	 * Obtiene el momento del sellado.
	 * @return String representando la fecha y la hora del sellado.
	 * @throws ExcepcionSelloTiempo si se produce un error al obtener la fecha.
	 */
	public String getTiempo () throws ExcepcionSelloTiempo {
		// Throws OBJETO_NO_CARGADO when no stamp is loaded.
		DERSequence lObjTSTInfo_Sequence = obtenerTSTInfo();

		/**
		 * El quinto componente del TSTInfo contiene el tiempo del sello.
		 */
		DERGeneralizedTime lObjGeneralizedTime = (DERGeneralizedTime) lObjTSTInfo_Sequence.getObjectAt(4);
		// Index 4 is genTime. Version, policy, messageImprint and serialNumber come before it, and
		// all of them are mandatory, so the position is fixed.
		String lStrGeneralizedTime = lObjGeneralizedTime.getTime();
		return lStrGeneralizedTime;
	}

	/**
	 * Obtiene el objeto Certificado correspondiente al TSA del sello.
	 * 
	 * @return Certificado correspondiente al TSA del sello.
	 * @throws ExcepcionSelloTiempo si se produce un error.
	 */
	public Certificado getCertificadoTSA () throws ExcepcionSelloTiempo {
		if (this.aBolInicializado){
			try {

				// Only the first certificate in the SignedData certificates set is used as the TSA
				// certificate. An empty set makes nextElement throw NoSuchElementException.
				Enumeration lObjEnum = ASN1Set.getInstance(this.aObjSelloTiempo.getCertificates()).getObjects();
				X509Certificate lX509Cert = new X509CertificateObject( X509CertificateStructure.getInstance(lObjEnum.nextElement()));
				Certificado lObjCertTSA = new Certificado (lX509Cert);
				return lObjCertTSA;
			} catch (CertificateParsingException ceEx){
				ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
				lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_OBTENCION_TIME_STAMP_AUTHORITY);
				lObjExcepcion.setDescripcionError("Se ha producido un error al obtener la TSA.");
				lObjExcepcion.setDescripcionErrorNativo(ceEx.toString()
								+ " getCertificadoTSA()");
				throw lObjExcepcion;
			}
		}else{
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
			lObjExcepcion.setDescripcionError("No es posible realizar la operación ya que el objeto no se encuentra cargado");
			throw lObjExcepcion;
		}
	}

	/**
	 * Valida el sello de tiempo sobre los datos que se proporcionan.
	 * @param pBytDatos Datos a validar.
	 * @return boolean con el resultado de la validaci&oacute;n.
	 * @throws ExcepcionSelloTiempo si se produce un error en la validaci&oacute;n.
	 */
	public boolean validar (byte [] pBytDatos) throws ExcepcionSelloTiempo {
		DERSequence lObjTSTInfo_Sequence;
		try {
			lObjTSTInfo_Sequence = obtenerTSTInfo();

			/**
			 * Accedemos al objeto octet string y recuperamos esa informaci&oacute;n para 
			 * poder comprobarla despu&eacute;s con los datos que se proporcionan.
			 */
			DERSequence lObjMessageImprint = (DERSequence) lObjTSTInfo_Sequence.getObjectAt(2);
			// Index 1 of messageImprint is the hashed message. It is compared only with a SHA-1 of
			// the data, so a token made with another hash never matches.
			DEROctetString lObjDatos = (DEROctetString) lObjMessageImprint.getObjectAt(1);
			byte [] lBytDatosTSA = lObjDatos.getOctets();
 
			/**
			 * Construimos el hash de los datos que se proporcionan.
			 */
			DatoPKI lObjDato = new DatoPKI (pBytDatos); // sobre la que creamos el hash
			byte [] lBytDatosOriginales = lObjDato.getSHA1Hash();
	
			/**
			 * Comprobamos que coinciden y que firma el sello, vigente en su fecha y para sellar
			 * tiempo, el certificado de TSA que incluye.
			 */
			boolean lBolRes = MessageDigest.isEqual (lBytDatosTSA, lBytDatosOriginales);
			try {
				// validate checks the signature against the TSA certificate, that certificate's
				// validity at the stamp time and its time-stamping usage. It needs the "BC"
				// provider to be registered. Any failure sets the result to false instead of
				// throwing, and the result is true only if the hash also matched.
				new TimeStampToken(new CMSSignedData(toDER())).validate(getCertificadoTSA().toX509(), "BC");
			} catch (GeneralSecurityException | TSPException | CMSException | IOException e){
				lBolRes = false;
			}
			return lBolRes;
		} catch (ExcepcionDatoPKI e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_HASH_DATOS);
			lObjExcepcion.setDescripcionError("Se ha producido un error en la creación del hash de los datos.");
			throw lObjExcepcion;
		}
	}

	/**
	 * Obtiene un objeto DERSequence correspondiente a la informaci&oacute;n del sello de tiempo.
	 * @return DERSequence correspondiente con el TSTInfo del sello.
	 * @throws ExcepcionSelloTiempo si no es posible cargar el sello.
	 */
	private DERSequence obtenerTSTInfo () throws ExcepcionSelloTiempo {
		try {
			if (this.aBolInicializado){
				/**
				 * Accedemos al objeto ContentInfo para posteriormente obtener el objeto
				 * DEROctetString que almacena el objeto DER con el TSTInfo.
				 */
				ContentInfo lObjTSTInfo = aObjSelloTiempo.getContentInfo ();
				// The TSTInfo travels DER-encoded inside an OCTET STRING in the ContentInfo, so it
				// needs a second decode.
				DEROctetString lObjContent = (DEROctetString) lObjTSTInfo.getContent();
	
				/**
				 * Procedemos a cargar la informaci&oacute;n en un objeto DERSequence a partir del 
				 * DEROctetString obtenido anteriormente.
				 */
				DERSequence lObjTSTInfo_Sequence = (DERSequence) Utilidades.toDER(lObjContent.getOctets());
				return lObjTSTInfo_Sequence;
			}else{
				ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
				lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
				lObjExcepcion.setDescripcionError("No es posible realizar la operación ya que el objeto no se encuentra cargado");
				throw lObjExcepcion;
			}
		} catch (ExcepcionUtilidades e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_TRATAR_OBJETO_DER);
			lObjExcepcion.setDescripcionError("Se ha producido un error en el tratamiento del objeto DER.");
			throw lObjExcepcion;
		}
	}

	/**
	 * Retorna el token de sello de tiempo codificado en formato DER.
	 * @return Informaci&oacute;n codificada en el sello de tiempo.
	 * @throws ExcepcionSelloTiempo si no es posible recuperar la información.
	 */
	public byte[] toDER () throws ExcepcionSelloTiempo {
		try {
			if (this.aBolInicializado){

				/**
				 * Cargamos el TimeStampToken en un DERTaggedObject.
				 */			
				DERSequence lObjTSTInfo = (DERSequence) this.aObjSelloTiempo.getDERObject();
				// Rebuilds the same shape inicializarSelloTiempo parses: a sequence whose index 0
				// is the signedData OID and index 1 an explicit [0] tag around the SignedData. The
				// output of toDER can therefore be reloaded by the byte[] or file constructor.
				DERTaggedObject lObjTimeStampToken = new DERTaggedObject (true, 0, lObjTSTInfo);
		
				/**
				 * Preparamos el OID correspondiente al TimeStampToken (signedData).
				 */
				DERObjectIdentifier lObjOID = PKCSObjectIdentifiers.signedData;
				
				/**
				 * Preparamos el objeto TimeStampResponse junto con el OID.
				 */
				ASN1EncodableVector lObjVector = new ASN1EncodableVector();
				lObjVector.add(lObjOID);
				lObjVector.add(lObjTimeStampToken);
				DERSequence lObjTimeStampResponse = new DERSequence (lObjVector);
				byte [] lBytTSA = Utilidades.fromDER(lObjTimeStampResponse);
				return lBytTSA;
			}else{
				ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
				lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
				lObjExcepcion.setDescripcionError("No es posible realizar la operación ya que el objeto no se encuentra cargado");
				throw lObjExcepcion;
			}
		}catch (ExcepcionUtilidades e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_TRATAR_OBJETO_DER);
			lObjExcepcion.setDescripcionError("Se ha producido un error en el tratamiento del objeto DER.");
			throw lObjExcepcion;
		}
	}

	/**
	 * M&eacute;todo que almacenar&aacute; la informaci&oacute;n del sello de tiempo en la ruta que se proporciona.
	 * @param pStrRuta ruta donde almacenar&aacute; la informaci&oacute;n.
	 * @throws ExcepcionSelloTiempo si los datos no se pueden guardar a disco.
	 */
	public void guardar (String pStrRuta) throws ExcepcionSelloTiempo {
		try {
			// When nothing is loaded, the OBJETO_NO_CARGADO exception from toDER propagates
			// unchanged, and no file is written.
			byte [] lBytTSA = toDER();
			Utilidades.guardarInformacion(pStrRuta, lBytTSA);
		} catch (ExcepcionUtilidades e){
			ExcepcionSelloTiempo lObjExcepcion = new ExcepcionSelloTiempo();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_GUARDAR_SELLOTIEMPO);
			lObjExcepcion.setDescripcionError("Se ha producido un error al guardar el sello de tiempo a disco.");
			throw lObjExcepcion;	      
		}
	}
}

package gva.ideas;

import gva.ideas.excepciones.ExcepcionCertificado;
import gva.ideas.excepciones.ExcepcionMensaje;
import gva.ideas.excepciones.ExcepcionUtilidades;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Proporciona acceso al PKCS#7 firma de un objeto XML especialmente definido.
 * 
 * El objeto se compone de los siguientes elementos:
 * 
 * <MENSAJE_FIRMADO> <DATOS CUERPO="" /> <CERTIFICADO CUERPO="" /> <FIRMA
 * CUERPO="" /> </MENSAJE_FIRMADO>
 * 
 * Hay dos maneras diferentes de construir un objeto de instancia de la clase
 * MensajeFirmado: o dándole los datos, la firma, y el certificado, o uno
 * ya existente en formato XML o PKCS#7.
 */
public class MensajeFirmado {

	/**
	 * Identificador del origen PKCS7
	 */
	public final int PKCS7 = 1;

	/**
	 * Identificador del origen XML
	 */
	public final int XML = 2;

	/**
	 * El certificado asociado a la firma.
	 */
	private Certificado aObjCertificado;

	/**
	 * Los datos firmados.
	 */
	private byte[] aBytDatos;

	/**
	 * La firma digital de los datos contenidos.
	 */
	private byte[] aBytFirma;

	/**
	 * El tipo de origen a partir del cual se ha creado el objeto
	 */
	private int aIntOrigen;

	/**
	 * Atributo que indica si el objeto se encuentra cargado o no.
	 * 
	 * True: Objeto listo para usar False: Objeto no inicializado correctamente
	 */
	private boolean aBolInicializado = false;
	
	/** Byte formato PKCS7 si existe */
	private byte[] aBytPKCS7;

	/**
	 * Documento DOM para el mensaje firmado.
	 */
	private Document aObjDoc;
	
	/** Número de firmas del objeto */
	private int aIntNumFirmas = 1;
	
	/** Atributos para trabajar con CMS */
	private CMSProcessableByteArray aCMSBytDatos;
	private CMSSignedData aCMSDatosFirmados;

	/**
	 * Permite asociar los datos, el certificado y su firma para formar un nuevo
	 * objeto MensajeFirmado.
	 * 
	 * @pre byte[] pBytDatos != NULL,byte[] pBytFirma != NULL
	 * @post Inicializa la clase con los datos del mensaje y crea el objeto.
	 * 
	 * @param pBytDatos
	 *            Los datos firmados.
	 * @param pBytFirma
	 *            La firma digital de los datos.
	 * @param pObjCertificado
	 *            Certificado usado para firmar el mensaje.
	 * @exception ExcepcionMensaje
	 *                En caso de problemas en la carga de datos, o
	 *                comunicaciones de datos.
	 */
	public void cargarDeElementos(byte[] pBytDatos, byte[] pBytFirma,
			Certificado pObjCertificado) throws ExcepcionMensaje {
		DocumentBuilderFactory lObjDBF;
		DocumentBuilder lObjDB;

		ExcepcionMensaje lObjExcepcion;

		Element lObjNodoDatos;
		Element lObjNodoFirma;
		Element lObjNodoCertificado;
		Element lObjRaiz;

		String lStrDatos;
		String lStrFirma;
		String lStrCertificado;

		try {
			// Inicializar DOM
			lObjDBF = DocumentBuilderFactory.newInstance();

			// Unlike cargarDeXML, this factory is not hardened against external entities; here it
			// only builds a new document and never parses input.
			try {
				lObjDB = lObjDBF.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion.setCodigoError(lObjExcepcion.INI_OBJETOS);
				lObjExcepcion
						.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
				lObjExcepcion.setDescripcionErrorNativo(e.toString()
						+ " cargarDeElementos(byte[] ,byte[] ,Certificado)");
				throw lObjExcepcion;
			}

			aObjDoc = lObjDB.newDocument();

			// Construyo el árbol a partir de los parámetros recibidos.

			// Nodo raíz
			lObjRaiz = aObjDoc.createElement("MENSAJE_FIRMADO");
			aObjDoc.appendChild(lObjRaiz);

			// Añado el nodo de datos firmados
			lObjNodoDatos = aObjDoc.createElement("DATOS");
			lObjRaiz.appendChild(lObjNodoDatos);
			lStrDatos = Utilidades.BytestoBase64(pBytDatos);
			lObjNodoDatos.setAttribute("CUERPO", lStrDatos);

			// Añado la información de certificación.
			lObjNodoCertificado = aObjDoc.createElement("CERTIFICADO");
			lObjRaiz.appendChild(lObjNodoCertificado);
			// toDER can throw ExcepcionCertificado, which is mapped to error 11 below; nothing is
			// assigned to the fields until every node has been built, so a failure leaves the
			// previous state intact.
			lStrCertificado = Utilidades.BytestoBase64(pObjCertificado.toDER());
			lObjNodoCertificado.setAttribute("CUERPO", lStrCertificado);

			// Añado el nodo con la firma digital de los datos
			lObjNodoFirma = aObjDoc.createElement("FIRMA");
			lObjRaiz.appendChild(lObjNodoFirma);
			lStrFirma = Utilidades.BytestoBase64(pBytFirma);
			lObjNodoFirma.setAttribute("CUERPO", lStrFirma);

			// Asigno los datos a los atributos del objeto.
			aBytDatos = pBytDatos;
			aBytFirma = pBytFirma;
			// The certificate is copied through the Certificado constructor rather than the
			// caller's reference being stored.
			aObjCertificado = new Certificado(pObjCertificado);
			aIntOrigen = XML;
			aBolInicializado = true;

		} catch (ExcepcionCertificado e) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.REC_CER);
			lObjExcepcion.setDescripcionError("No se pudo recuperar la información del CERTIFICADO.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getCertificado()");
			throw lObjExcepcion;
		}
	}

	/**
	 * Permite inicializar el objeto desde una cadena con formato XML. El
	 * documento ya ha de tener el formato correcto.
	 * 
	 * @pre String pStrRutaXML != NULL. La ruta al fichero ha de ser correcta y
	 *      estar completa.
	 * @post Carga la información en el objeto, se configura para su uso.
	 * 
	 * @param pStrRutaXML
	 *            La ruta completa para encontrar el fichero XML.
	 * @exception ExcepcionMensaje
	 *                En caso de que no se haya podido realizar la operación.
	 */
	public void cargarDeXML(String pStrRutaXML) throws ExcepcionMensaje {
		DocumentBuilderFactory lObjDBF;
		DocumentBuilder lObjDB;
		File lObjXML;
		NodeList lColNodos;

		ExcepcionMensaje lObjExcepcion;

		Element lObjElemento;
		String lStrDatos;
		String lStrFirma;
		String lStrCertificado;
		byte[] lBytCertificado;

		try {
			// Inicializar DOM
			lObjDBF = DocumentBuilderFactory.newInstance();
			// Se evita la resolución de entidades externas del fichero.
			lObjDBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
			lObjDBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			lObjDBF.setExpandEntityReferences(false);
			lObjDB = lObjDBF.newDocumentBuilder();
			// This empty document is replaced right away by the parsed one; only the parsed
			// document is kept.
			aObjDoc = lObjDB.newDocument();

			// Cargo el fichero.
			lObjXML = new File(pStrRutaXML);
			aObjDoc = lObjDB.parse(lObjXML);

			// Nodo datos.
			lColNodos = aObjDoc.getElementsByTagName("DATOS");
			// Only the first element of each name is read; a missing DATOS, FIRMA or CERTIFICADO
			// element gives a NullPointerException rather than an ExcepcionMensaje.
			lObjElemento = (Element) lColNodos.item(0);
			// A missing CUERPO attribute yields an empty string, which is then decoded as empty
			// data rather than rejected.
			lStrDatos = lObjElemento.getAttribute("CUERPO");
			aBytDatos = Utilidades.Base64toBytes(lStrDatos);

			// Nodo firma.
			lColNodos = aObjDoc.getElementsByTagName("FIRMA");
			lObjElemento = (Element) lColNodos.item(0);
			lStrFirma = lObjElemento.getAttribute("CUERPO");
			aBytFirma = Utilidades.Base64toBytes(lStrFirma);

			// Nodo certificado.
			lColNodos = aObjDoc.getElementsByTagName("CERTIFICADO");
			lObjElemento = (Element) lColNodos.item(0);
			lStrCertificado = lObjElemento.getAttribute("CUERPO");
			lBytCertificado = Utilidades.Base64toBytes(lStrCertificado);
			aObjCertificado = new Certificado(lBytCertificado);

			aIntOrigen = XML;
			aBolInicializado = true;

		} catch (ParserConfigurationException e) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.INI_OBJETOS);
			lObjExcepcion.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()
					+ " cargarDeXML(String)");
			throw lObjExcepcion;
		} catch (SAXException e) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			lObjExcepcion
					.setDescripcionError("La carga del fichero no se ha podido realizar.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()
					+ " cargarDeXML(String)");
			throw lObjExcepcion;
		} catch (IOException e) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			lObjExcepcion
					.setDescripcionError("La carga del fichero no se ha podido realizar.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()
					+ " cargarDeXML(String)");
			throw lObjExcepcion;

		} catch (ExcepcionCertificado e) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.REC_CER);
			lObjExcepcion.setDescripcionError("No se pudo recuperar la información del CERTIFICADO.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()
					+ " cargarDeXML(String)");
			throw lObjExcepcion;
		} catch (ExcepcionUtilidades e) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.CONVERSION_NO_VALIDA);
			lObjExcepcion.setDescripcionError("La conversión a/desde formato DER no se ha podido realizar.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()
					+ " cargarDeXML(String)");
			throw lObjExcepcion;
		}

	}
	
	/**
	 * Permite inicializar el objeto desde un string con formato PKCS7 Base 64.
	 * 
	 * @pre String pStrBase64 != NULL. La cadena ha de tener un formato correcto
	 *      y acorde con la especificación PKCS7, además ha de estar codificado
	 *      en Base 64.
	 * @post Se carga la información del PKCS7 en el objeto y éste es inicializado
	 *       para ser usado.
	 * 
	 * @param pStrBase64
	 *            - Datos con formato PKCS7/Base64.
	 * @exception ExcepcionMensaje
	 *                En caso de que no se haya podido realizar la operación.
	 */
	public void cargarDeString(String pStrBase64) throws ExcepcionMensaje {

		DERObject lObjDER;
		ContentInfo lObjPKCS7;
		SignedData lObjSignedData;
		ContentInfo lObjContent;
		byte[] lBytDatosUnicode;
		ASN1Set lObjSet;

		ExcepcionMensaje lObjExcepcion;

		try {
			// Decodifico de Base64.
			aBytPKCS7 = Utilidades.Base64toBytes(pStrBase64);

			lObjDER = Utilidades.toDER(aBytPKCS7);
			lObjPKCS7 = ContentInfo.getInstance(lObjDER);

			// Built from the raw package alone; cargaCMS later replaces it with one bound to the
			// encapsulated content when there is content.
			aCMSDatosFirmados = new CMSSignedData(aBytPKCS7);

			// Continúo procesando para obtener los datos.
			lObjSignedData = SignedData.getInstance(lObjPKCS7.getContent());

			lObjContent = lObjSignedData.getContentInfo();
			// A detached package has no encapsulated content; aBytDatos is then left as it was,
			// which may be null or data set earlier through setDatos, and getDatos and the
			// integrity checks depend on that.
			if (lObjContent.getContent() != null) {
				lBytDatosUnicode = ((ASN1OctetString) lObjContent.getContent())
						.getOctets();
				aBytDatos = lBytDatosUnicode;
			}
			
			lObjSet = lObjSignedData.getSignerInfos();
			// The signer count decides which accessors are allowed: with more than one signer,
			// getFirma, getCertificado and comprobarIntegridadFirma refuse and only the plural
			// methods work.
			aIntNumFirmas = lObjSet.size();
			
			// The BC provider has to be registered for every signer count: obtenerCertificadoPKCS7
			// and the CMS checks ask the CMS library for a "BC" certificate store.
			Utilidades.insertarProveedorBouncy();

			// Si sólo es un firmante, puedo recuperar el certificado del
			// lado de la firma.
			if (aIntNumFirmas == 1) {
				aObjCertificado = obtenerCertificadoPKCS7(aBytPKCS7);
			}

			// The object is marked loaded in PKCS7 mode before cargaCMS runs, so if cargaCMS throws,
			// the object stays marked loaded with aCMSDatosFirmados possibly left from the earlier parse.
			// Input that fails to parse earlier leaves the mode and the loaded state as they were.
			aIntOrigen = PKCS7;
			aBolInicializado = true;
			
			// Creo el paquete para gestionar la firma desde CMS.
			cargaCMS(aBytPKCS7);
			
		} catch (ExcepcionUtilidades eE) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.CONVERSION_NO_VALIDA);
			lObjExcepcion
					.setDescripcionError("La conversión a/desde formato DER no se ha podido realizar.");
			lObjExcepcion.setDescripcionErrorNativo(eE.toString()
					+ " cargarDeString(String)");
			throw lObjExcepcion;
		} catch (NoSuchAlgorithmException eE) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CONVERSION_PKCS7);
			lObjExcepcion
					.setDescripcionError("No se ha podido realizar la conversión al tipo PKCS7.");
			lObjExcepcion.setDescripcionErrorNativo(eE.toString()
					+ " cargarDeString(String)");
			throw lObjExcepcion;
		} catch (NoSuchProviderException eE) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CONVERSION_PKCS7);
			lObjExcepcion
					.setDescripcionError("No se ha podido realizar la conversión al tipo PKCS7.");
			lObjExcepcion.setDescripcionErrorNativo(eE.toString()
					+ " cargarDeString(String)");
			throw lObjExcepcion;
		} catch (CertStoreException eE) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CONVERSION_PKCS7);
			lObjExcepcion
					.setDescripcionError("No se ha podido realizar la conversión al tipo PKCS7.");
			lObjExcepcion.setDescripcionErrorNativo(eE.toString()
					+ " cargarDeString(String)");
			throw lObjExcepcion;
		} catch (CMSException eE) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CONVERSION_PKCS7);
			lObjExcepcion
					.setDescripcionError("No se ha podido realizar la conversión al tipo PKCS7.");
			lObjExcepcion.setDescripcionErrorNativo(eE.toString()
					+ " cargarDeString(String)");
			throw lObjExcepcion;
		}

	}

	/**
	 * Carga la información del objeto desde un PKCS7 que se encuentra disponible
	 * en un fichero. Comprueba la información del mismo si es posible.
	 * 
	 * @pre String pStrRutaPKCS7 != NULL. La ruta al fichero con el
	 *      PKCS7 codificado en Base 64 ha de ser correcta.
	 * @post Se carga la información en el objeto y se configura para su uso.
	 * 
	 * @param pStrRutaPKCS7
	 *            RUta completa al fichero con el paquete PKCS7/Base64.
	 * @exception ExcepcionMensaje
	 *                Fallo en la carga del mensaje y en las algunas de las
	 *                comprobaciones básicas de seguridad.
	 */
	public void cargarDePKCS7(String pStrRutaPKCS7) throws ExcepcionMensaje {

		ExcepcionMensaje lObjExcepcion;
		byte lBytDatos[];
		String lStrDatos64;

		try {
			// Cargo el fichero en memoria.
			lBytDatos = Utilidades.cargarInformacion(pStrRutaPKCS7);

			// Convierto en cadena.
			lStrDatos64 = new String(lBytDatos);

			// Cargo la información.
			cargarDeString(lStrDatos64);

		} catch (ExcepcionUtilidades eE) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			lObjExcepcion
					.setDescripcionError("La carga del fichero no se ha podido realizar.");
			lObjExcepcion.setDescripcionErrorNativo(eE.toString()
					+ " cargarDePKCS7(String)");
			throw lObjExcepcion;
		}

	}

	/**
	 * Otorga la firma en formato byte[] asignada a los datos almacenados.
	 * 
	 * @pre El objeto ha de haber sido cargado con datos que incluyan una firma
	 *      digital.
	 * @post Devuelve la firma digital almacenada.
	 * 
	 * @return La firma digital cargada en formato byte[].
	 * @exception ExcepcionMensaje
	 *                Problemas en el proceso de obtención de la firma.
	 */
	public byte[] getFirma() throws ExcepcionMensaje {

		ExcepcionMensaje lObjExcepcion;

		if (aBolInicializado) {
			// With XML origin the stored signature is returned whatever the signer count, since
			// aIntNumFirmas stays at its default of 1.
			if (aIntOrigen == XML)
				return aBytFirma;
			else if (aIntNumFirmas == 1)
				return obtenerFirmaPKCS7();
			else {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OBJETO_VARIAS_FIRMAS);
				lObjExcepcion.setDescripcionError("El objeto tiene varias firmas, debe usar el método plural para realizar la operación.");
				lObjExcepcion
						.setDescripcionErrorNativo("Objeto con varias firmas getFirma()");
				throw lObjExcepcion;
			}
		} else {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
			lObjExcepcion
					.setDescripcionError("El objeto no se encuentra cargado. ");
			lObjExcepcion
					.setDescripcionErrorNativo("Objeto no cargado getFirma()");
			throw lObjExcepcion;
		}
	}

	/**
	 * Proporciona la información de certificación usada para realizar la firma.
	 * 
	 * @pre El objeto ha de estar cargado con datos, los cuales incluyen un
	 *      certificado digital.
	 * @post El objeto Certificado ha sido obtenido y se encuentra disponible.
	 * 
	 * @return El certificado usado para realizar la firma de los datos.
	 */
	public Certificado getCertificado() throws ExcepcionMensaje {

		ExcepcionMensaje lObjExcepcion;

		if (aBolInicializado) {
			if (aIntNumFirmas == 1)
				return aObjCertificado;
			else {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OBJETO_VARIAS_FIRMAS);
				lObjExcepcion
						.setDescripcionError("El objeto tiene varias firmas, debe usar el método plural para realizar la operación.");
				lObjExcepcion
						.setDescripcionErrorNativo("Objeto con varias firmas getCertificado()");
				throw lObjExcepcion;
			}
		} else {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
			lObjExcepcion
					.setDescripcionError("El objeto no se encuentra cargado. ");
			lObjExcepcion
					.setDescripcionErrorNativo("Objeto no cargado getCertificado()");
			throw lObjExcepcion;
		}
	}

	/**
	 * Obtiene los certificados del mensaje. Puede existir más de un certificado
	 * si procede de un mensaje en formato pkcs#7 y varios se corresponden a los
	 * distintos firmantes
	 * 
	 * @return Vector con los certificados de los firmantes
	 * @throws ExcepcionMensaje
	 */
	public Vector getCertificados() throws ExcepcionMensaje {
		DERObject lObjDER;
		ContentInfo lObjPKCS7;
		SignedData lObjSignedData;
		ASN1Set lObjInfos;
		SignerInfo lObjSigner;
		IssuerAndSerialNumber lObjIssuer;
		BigInteger lObjSN;
		Vector lObjCerts = new Vector();

		ExcepcionMensaje lObjExcepcion;
		
		try {
		
			if (aBolInicializado) {
				if (aIntNumFirmas == 1) {
					// In the single signer case the vector holds aObjCertificado, which is null
					// when a PKCS7 package had no signer certificate.
					lObjCerts.addElement(aObjCertificado);
				} else {
					lObjDER = Utilidades.toDER(aBytPKCS7);

					lObjPKCS7 = ContentInfo.getInstance(lObjDER);
	
					lObjSignedData = SignedData.getInstance(lObjPKCS7.getContent());
					lObjInfos = lObjSignedData.getSignerInfos();
					ArrayList certList = new ArrayList();
	
					// getCertificates() is the optional [0] field; a package with several signers
					// but no embedded certificates will fail here.
					Enumeration e = ASN1Set.getInstance(lObjSignedData.getCertificates()).getObjects();
					while (e.hasMoreElements()) {
						certList.add(new X509CertificateObject(X509CertificateStructure.getInstance(e.nextElement())));
					}
	
					// Para cada firmante se busca el certificado con su número de serie.
					for (int i = 0; i < aIntNumFirmas; i++) {			
						lObjSigner = SignerInfo.getInstance(lObjInfos.getObjectAt(i));
						lObjIssuer = lObjSigner.getIssuerAndSerialNumber();
						lObjSN = lObjIssuer.getCertificateSerialNumber().getValue();
						Iterator it = certList.iterator();
						while(it.hasNext()) {
							X509Certificate lObjX509 = (X509Certificate) it.next();
							// Certificates are matched to signers by serial number only, not
							// issuer, and a signer without a matching certificate is skipped, so
							// the returned vector can be shorter than the signer count and is not
							// aligned with comprobarIntegridadFirmas by index.
							if (lObjSN.equals(lObjX509.getSerialNumber())) {
								lObjCerts.addElement(new Certificado(lObjX509));
								break;
							}
						}
					}
				}

			} else {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
				lObjExcepcion.setDescripcionError("El objeto no se encuentra cargado. ");
				lObjExcepcion.setDescripcionErrorNativo("Objeto no cargado getCertificados()");
				throw lObjExcepcion;
			}
		
		} catch (ExcepcionUtilidades eE) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CONVERSION_PKCS7);
			lObjExcepcion.setDescripcionError("No se ha podido realizar la conversión al tipo PKCS7.");
			lObjExcepcion.setDescripcionErrorNativo(eE.toString() + " getCertificados()");
			throw lObjExcepcion;
			
		} catch (CertificateParsingException cpEx) {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CONVERSION_PKCS7);
			lObjExcepcion.setDescripcionError("No se ha podido realizar la conversión al tipo PKCS7.");
			lObjExcepcion.setDescripcionErrorNativo(cpEx.toString() + " getCertificados()");
			throw lObjExcepcion;
		}

		
		return lObjCerts;
	}
	
	/**
	 * Proporciona los datos firmados contenidos en el mensaje.
	 * 
	 * @pre El objeto debe haber sido cargado con datos firmados, y por tanto
	 *      contiene una firma digital y un certificado para realizar la
	 *      validación.
	 * @post Otorga los datos firmados.
	 * 
	 * @return Los datos firmados.
	 */
	public byte[] getDatos() throws ExcepcionMensaje {

		ExcepcionMensaje lObjExcepcion;

		if (aBolInicializado) {
			// With XML origin aBytDatos is always set by the loaders, so null is only reported for
			// PKCS7 packages without encapsulated content and not set through setDatos.
			if (aIntOrigen == PKCS7 && aBytDatos == null) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion.setCodigoError(lObjExcepcion.DATOS_NO_PRESENTES);
				lObjExcepcion.setDescripcionError("No se ha podido realizar la operación ya que los datos no se encuentran presentes.");
				lObjExcepcion
						.setDescripcionErrorNativo("Los datos no están presentes getDatos()");
				throw lObjExcepcion;
			} else
				return aBytDatos;
		} else {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
			lObjExcepcion
					.setDescripcionError("El objeto no se encuentra cargado. ");
			lObjExcepcion
					.setDescripcionErrorNativo("Objeto no cargado getDatos()");
			throw lObjExcepcion;
		}
	}
	
	/**
	 * Asigna los datos contenidos en el mensaje.
	 * 
	 * @post Inicializa el valor del contenido
	 * 
	 * @param pBytDatos Array con los datos a incluir en el mensaje
	 */
	public void setDatos(byte[] pBytDatos) {
		// The stored array is referenced, not copied, and neither the XML document nor the CMS
		// structures are updated, so toXML and guardarXML keep writing the data that was loaded.
		aBytDatos = pBytDatos;
	}

	/**
	 * Permite comprobar la integridad de la firma digital contra los datos
	 * contenidos en el mensaje. Comprueba, pues, que la firma ha sido
	 * generada para ser válida con los datos contenidos y que tras realizar
	 * dicha operación el resultado es positivo, es decir, dicha firma digital
	 * es válida para los datos y el certificado indicados.
	 * 
	 * @pre El objeto debe haber sido cargado con datos firmados, y por tanto
	 *      contiene una firma digital y un certificado para realizar la
	 *      validación.
	 * @post Devuelve el resultado de la comprobación respecto a los datos,
	 *       firma, y certificado.
	 * 
	 * @return True: La firma ha sido generada con los datos y el certificado
	 *         indicados. False: La firma no ha sido obtenida con los datos y el
	 *         certificado indicados.
	 * @exception ExcepcionMensaje
	 *                En caso de que no se haya podido realizar la operación.
	 *                Tipo de excepción en la validación la clave pública y el
	 *                certificado. Fallos en la validación de la firma.
	 */
	public boolean comprobarIntegridadFirma() throws ExcepcionMensaje {

		Signature lObjFirma;
		PublicKey lObjPubKey;

		ExcepcionMensaje lObjExcepcion;
		
		String lStrAlg;

		boolean lBolRes = false;
		byte[] lBytDatos;


		if (aBolInicializado) {
			try {
				if (aIntOrigen == PKCS7) {
					if (aBytDatos == null) {
						lObjExcepcion = new ExcepcionMensaje();
						lObjExcepcion.setCodigoError(lObjExcepcion.DATOS_NO_PRESENTES);
						lObjExcepcion.setDescripcionError("No se ha podido realizar la operación ya que los datos no se encuentran presentes.");
						lObjExcepcion
								.setDescripcionErrorNativo("Los datos no están presentes comprobarIntegridadFirma()");
						throw lObjExcepcion;
					}
					
					// Para comprobar la integridad no existen diferencias
					// siempre que estemos trabajando con unicode.
					// En el caso de que no se comprueba contra unicode
					// se comprueba contra los datos contenidos en el mensaje.
					
					lBytDatos = Utilidades.toUnicode(aBytDatos);
					
					if (aIntNumFirmas != 1) {
						lObjExcepcion = new ExcepcionMensaje();
						lObjExcepcion
								.setCodigoError(lObjExcepcion.OBJETO_VARIAS_FIRMAS);
						lObjExcepcion
								.setDescripcionError("El objeto tiene varias firmas, debe usar el método plural para realizar la operación.");
						lObjExcepcion
								.setDescripcionErrorNativo("Objeto con varias firmas comprobarIntegridadFirma()");
						throw lObjExcepcion;
					}
					
					// Validation is first tried against the data after toUnicode and, only if that
					// fails, against the raw bytes, so a package signed over either representation
					// is accepted. Only the first signer's result is read, which the single signer
					// check above guarantees is the only one.
					lBolRes = (Boolean) validarFirmaCMS(aBytPKCS7, lBytDatos).get(0);
					if (!lBolRes) lBolRes = (Boolean) validarFirmaCMS(aBytPKCS7, aBytDatos).get(0);
				
				} else {
					// Compruebo la clave pública.
					lObjPubKey = aObjCertificado.getClavePublica();
					
					// Compruebo la firma contra los datos usando el certificado.
					lStrAlg = Utilidades.obtenerValorPropiedad("ALGORITMO_FIRMA");
					lObjFirma = java.security.Signature.getInstance(lStrAlg);
					lObjFirma.initVerify(lObjPubKey);
					// Verification is over the raw stored bytes, with no Unicode conversion,
					// unlike the PKCS7 path.
					lObjFirma.update(aBytDatos, 0, aBytDatos.length);
	
					lBolRes = lObjFirma.verify(aBytFirma);
				}

			} catch (CertStoreException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirma()");
				throw lObjExcepcion;
			} catch (CMSException e) {
				e.printStackTrace();
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirma()");
				throw lObjExcepcion;
			} catch (NoSuchProviderException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirma()");
				throw lObjExcepcion;
			} catch (NoSuchAlgorithmException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirma()");
				throw lObjExcepcion;
			} catch (InvalidKeyException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirma()");
				throw lObjExcepcion;
			} catch (SignatureException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirma()");
				throw lObjExcepcion;
			} catch (ExcepcionUtilidades e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirma()");
				throw lObjExcepcion;
			} 

		} else {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
			lObjExcepcion
					.setDescripcionError("El objeto no se encuentra cargado. ");
			lObjExcepcion
					.setDescripcionErrorNativo("Objeto no cargado comprobarIntegridadFirma()");
			throw lObjExcepcion;
		}

		return lBolRes;
	}

	/**
	 * Devuelve un vector con el resultado verificar cada una de las firmas
	 * generadas por los distintos signatarios del mensaje.
	 * 
	 * @return devuelve un vector con el resultado en tipos boolean
	 */
	public Vector comprobarIntegridadFirmas() throws ExcepcionMensaje {
		Signature lObjFirma;
		PublicKey lObjPubKey;
		
		String lStrAlg;
		
		ExcepcionMensaje lObjExcepcion;

		boolean lBolRes = false;
		Vector lObjRes = new Vector();
		byte[] lBytDatos;

		if (aBolInicializado) {
			try {
				if (aIntOrigen == PKCS7) {
					if (aBytDatos == null) {
						lObjExcepcion = new ExcepcionMensaje();
						lObjExcepcion.setCodigoError(lObjExcepcion.DATOS_NO_PRESENTES);
						lObjExcepcion.setDescripcionError("No se ha podido realizar la operación ya que los datos no se encuentran presentes.");
						lObjExcepcion
								.setDescripcionErrorNativo("Los datos no están presentes comprobarIntegridadFirma()");
						throw lObjExcepcion;
					}
					
					// Para comprobar la integridad no existen diferencias
					// siempre que estemos trabajando con unicode.
					// En el caso de que no se comprueba contra unicode
					// se comprueba contra los datos contenidos en el mensaje.
					
					lBytDatos = Utilidades.toUnicode(aBytDatos);
					
					// Each entry in the returned vector is the result for one signer, in the order
					// the CMS signer store yields them.
					lObjRes = validarFirmaCMS(aBytPKCS7, lBytDatos);
					
					// Se comprueba si hay alguna correcta.
					for (int i = 0; i < lObjRes.size(); i++)
						if (((Boolean)lObjRes.get(i))) lBolRes = true;
					
					// Si no hay ninguna correcta se comprueba contra los datos del mensaje.
					if (!lBolRes) {
						// On this path no entry was true, so the loop below cannot change lBolRes
						// and the raw byte check always runs; when it does, its results replace
						// the first vector entirely rather than being merged with it.
						lBolRes = false;
						
						for (int i = 0; i < lObjRes.size(); i++)
							if (((Boolean)lObjRes.get(i))) lBolRes = true;
						
						if (!lBolRes)
							lObjRes = validarFirmaCMS(aBytPKCS7, aBytDatos);
					}						
	
				} else {
					// Compruebo la clave pública.
					lObjPubKey = aObjCertificado.getClavePublica();
					
					// Compruebo la firma contra los datos usando el certificado.
					lStrAlg = Utilidades.obtenerValorPropiedad("ALGORITMO_FIRMA");
					lObjFirma = java.security.Signature.getInstance(lStrAlg);
					lObjFirma.initVerify(lObjPubKey);
					lObjFirma.update(aBytDatos, 0, aBytDatos.length);
	
					lBolRes = lObjFirma.verify(aBytFirma);
					lObjRes.addElement(new Boolean(lBolRes));	
				}

			} catch (CertStoreException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirmas()");
				throw lObjExcepcion;
			} catch (CMSException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirmas()");
				throw lObjExcepcion;
			} catch (NoSuchProviderException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirmas()");
				throw lObjExcepcion;
			} catch (NoSuchAlgorithmException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirmas()");
				throw lObjExcepcion;
			} catch (InvalidKeyException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirmas()");
				throw lObjExcepcion;
			} catch (SignatureException e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirmas()");
				throw lObjExcepcion;
			} catch (ExcepcionUtilidades e) {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion
						.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
				lObjExcepcion
						.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
				lObjExcepcion
						.setDescripcionErrorNativo(e.toString()
								+ " comprobarIntegridadFirmas()");
				throw lObjExcepcion;
			} 

		} else {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
			lObjExcepcion
					.setDescripcionError("El objeto no se encuentra cargado. ");
			lObjExcepcion
					.setDescripcionErrorNativo("Objeto no cargado comprobarIntegridadFirmas()");
			throw lObjExcepcion;
		}

		return lObjRes;
	}

	/**
	 * Guarda la información contenida en el mensaje en formato XML en el
	 * fichero indicado.
	 * 
	 * @pre String pStrRutaFichero != NULL. La ruta al fichero ha de ser
	 *      correcta y completa.
	 * @post Se guarda el mensaje en formato XML en la ruta indicada.
	 * 
	 * @param pStrRutaFichero
	 *            Fichero en el que guardar la información
	 * @exception ExcepcionMensaje
	 *                No se ha podido realizar la tarea de guardar.
	 */
	public void guardarXML(String pStrRutaFichero) throws ExcepcionMensaje {

		File lObjFichero;
		TransformerFactory lObjTFactory;
		Transformer lObjTransformer;
		DOMSource lObjOrigen;
		StreamResult lObjDestino;

		ExcepcionMensaje lObjExcepcion;

		if (aBolInicializado) {
			// Only XML-origin objects keep a DOM document; a PKCS7-origin object has nothing to
			// write, hence error 20.
			if (aIntOrigen == XML) {
				lObjFichero = new File(pStrRutaFichero);

				lObjTFactory = TransformerFactory.newInstance();
				try {
					lObjTransformer = lObjTFactory.newTransformer();

					lObjOrigen = new DOMSource(aObjDoc);
					lObjDestino = new StreamResult(lObjFichero);

					// Finalmente escribo al fichero.
					lObjTransformer.transform(lObjOrigen, lObjDestino);

				} catch (TransformerConfigurationException e) {
					lObjExcepcion = new ExcepcionMensaje();
					lObjExcepcion
							.setCodigoError(lObjExcepcion.INI_OBJETOS);
					lObjExcepcion
							.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
					lObjExcepcion
							.setDescripcionErrorNativo(e.toString()
									+ " guardarXML(String)");
					throw lObjExcepcion;
				} catch (TransformerException e) {
					lObjExcepcion = new ExcepcionMensaje();
					lObjExcepcion
							.setCodigoError(lObjExcepcion.CREAR_XML);
					lObjExcepcion
							.setDescripcionError("No se pudo crear el fichero XML.");
					lObjExcepcion
							.setDescripcionErrorNativo(e.toString()
									+ " guardarXML(String)");
					throw lObjExcepcion;
				}
			} else {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_NO_PERMITIDA);
				lObjExcepcion
						.setDescripcionError("Esta operación no está permitida debido al modo de creación del Mensaje (creando el objeto a partir del origen especificado no se puede utilizar este método).");
				lObjExcepcion
						.setDescripcionErrorNativo("Operación no permitida guardarXML(String)");
				throw lObjExcepcion;
			}
		} else {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
			lObjExcepcion
					.setDescripcionError("El objeto no se encuentra cargado. ");
			lObjExcepcion
					.setDescripcionErrorNativo("Objeto no cargado guardarXML(String)");
			throw lObjExcepcion;
		}

	}

	/**
	 * Transforma el mensaje firmado a un texto del objeto el formato XML.
	 * 
	 * @pre El objeto debe estar previamente cargado y el origen debe haber sido
	 *      XML.
	 * @post Genera un string con el XML correspondiente al objeto.
	 * 
	 * @return Un String con el formato XML correspondiente.
	 * @exception ExcepcionMensaje
	 *                No se ha podido realizar la tarea de guardar.
	 */
	public String toXML() throws ExcepcionMensaje {
		TransformerFactory lObjTFactory;
		Transformer lObjTransformer;
		DOMSource lObjOrigen;
		StreamResult lObjDestino;

		ExcepcionMensaje lObjExcepcion;

		if (aBolInicializado) {
			if (aIntOrigen == XML) {
				lObjTFactory = TransformerFactory.newInstance();
				try {
					lObjTransformer = lObjTFactory.newTransformer();

					lObjOrigen = new DOMSource(aObjDoc);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					lObjDestino = new StreamResult(out);

					lObjTransformer.transform(lObjOrigen, lObjDestino);
					// toString() uses the platform's default charset, which can differ from the
					// encoding declared by the transformer's output.
					return out.toString();

				} catch (TransformerConfigurationException e) {
					lObjExcepcion = new ExcepcionMensaje();
					lObjExcepcion
							.setCodigoError(lObjExcepcion.INI_OBJETOS);
					lObjExcepcion
							.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
					lObjExcepcion
							.setDescripcionErrorNativo(e.toString()
									+ " guardarXML(String)");
					throw lObjExcepcion;
				} catch (TransformerException e) {
					lObjExcepcion = new ExcepcionMensaje();
					lObjExcepcion
							.setCodigoError(lObjExcepcion.CREAR_XML);
					lObjExcepcion
							.setDescripcionError("No se pudo crear el fichero XML.");
					lObjExcepcion
							.setDescripcionErrorNativo(e.toString()
									+ " guardarXML(String)");
					throw lObjExcepcion;
				}
			} else {
				lObjExcepcion = new ExcepcionMensaje();
				lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_NO_PERMITIDA);
				lObjExcepcion
						.setDescripcionError("Esta operación no está permitida debido al modo de creación del Mensaje (creando el objeto a partir del origen especificado no se puede utilizar este método).");
				lObjExcepcion
						.setDescripcionErrorNativo("Operación no permitida guardarXML(String)");
				throw lObjExcepcion;
			}
		} else {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
			lObjExcepcion
					.setDescripcionError("El objeto no se encuentra cargado. ");
			lObjExcepcion
					.setDescripcionErrorNativo("Objeto no cargado guardarXML(String)");
			throw lObjExcepcion;
		}

	}

	/**
	 * Devuelve un string con el contenido del objeto en PKCS7.
	 * 
	 * @pre El objeto debe estar previamente cargado.
	 * @post Genera un string con el PKCS7 correspondiente al objeto.
	 * 
	 * @return Un String con el formato PKCS7 correspondiente.
	 * @exception ExcepcionMensaje
	 *                No se ha podido realizar la tarea de obtener el PKCS7.
	 */
	public String toPKCS7() throws ExcepcionMensaje {
		ExcepcionMensaje lObjExcepcion;

		byte[] lBytP7;
		String lStrBase64;

		if (aBolInicializado) {
			if (aIntOrigen == PKCS7) {
				// A PKCS7-origin object returns the package exactly as loaded, so every signer and
				// any encapsulated content are kept.
				lStrBase64 = Utilidades.BytestoBase64(aBytPKCS7);
			} else {
				// Creo el p7 para formato PKCS7
				lBytP7 = crearPKCS7();
				lStrBase64 = Utilidades.BytestoBase64(lBytP7);
			}

			return lStrBase64;
		} else {
			lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.OBJETO_NO_CARGADO);
			lObjExcepcion
					.setDescripcionError("El objeto no se encuentra cargado. ");
			lObjExcepcion
					.setDescripcionErrorNativo("Objeto no cargado toPKCS7()");
			throw lObjExcepcion;
		}
	}
	
	/**
	 * Crea un paquete PKCS#7 con la firma y el certificado. 
	 * @param firma Es byte [] con los datos de la firma
	 * @param pObjCertificado Certificado con el que se ha firmado
	 * @return El paquete PKCS#7 codificado en DER
	 * @throws ExcepcionMensaje
	 */
	static public byte[] crearPKCS7(byte[] firma, Certificado pObjCertificado) throws ExcepcionMensaje {		
		
		try {
		X509Certificate lObjX509 = pObjCertificado.toX509();
		
		ASN1EncodableVector lObjVector = new ASN1EncodableVector();
		AlgorithmIdentifier lObjAlgID = new AlgorithmIdentifier(new DERObjectIdentifier(
				Utilidades.obtenerValorPropiedad("ALGORITMO_SHA1")), null);
		lObjVector.add(lObjAlgID);
		DERSet lObjSetAlg = new DERSet(lObjVector);
		
		// The content info carries only the data content type identifier and no content, so the
		// package produced here is detached: a verifier must be given the signed data separately.
		DERSequence lObjSeq = new DERSequence(PKCSObjectIdentifiers.data);
	
		lObjVector = new ASN1EncodableVector();
		ASN1InputStream lObjStream = new ASN1InputStream(
				new ByteArrayInputStream(lObjX509.getEncoded()));
		lObjVector.add(lObjStream.readObject());
		DERSet lObjSetCert = new DERSet(lObjVector);
	
		ASN1EncodableVector lObjInfo = new ASN1EncodableVector();
		// SignerInfo version 1, which matches identifying the signer by issuer and serial number
		// rather than by subject key identifier.
		lObjInfo.add(new DERInteger(1));
		
		ASN1InputStream lObjDerIN = new ASN1InputStream(
				new ByteArrayInputStream(lObjX509.getTBSCertificate()));
		
		ASN1Sequence lObjSeqAux = (ASN1Sequence) lObjDerIN.readObject();
		
		// El emisor ocupa la posición 3 si el TBS lleva la versión etiquetada,
		// y la 2 en caso contrario.
		DERObject lObjDER = null;
		// In the DER TBSCertificate, a leading context tag [0] is the explicit version field; when
		// present the sequence is version, serial, signature algorithm, issuer, so the issuer sits
		// at index 3; without it the version is omitted and the issuer moves to index 2. Picking
		// the wrong index would build an IssuerAndSerialNumber from the signature algorithm
		// instead of the issuer name.
		if (lObjSeqAux.getObjectAt(0) instanceof DERTaggedObject)
			lObjDER = (DERObject) lObjSeqAux.getObjectAt(3);
		else
			lObjDER = (DERObject) lObjSeqAux.getObjectAt(2);
	
		IssuerAndSerialNumber lObjIssuer = 
			new IssuerAndSerialNumber(new X509Name((ASN1Sequence) lObjDER), 
										  new DERInteger(lObjX509.getSerialNumber()));
		
		lObjInfo.add(lObjIssuer);
		lObjInfo.add(new AlgorithmIdentifier(new DERObjectIdentifier(
				Utilidades.obtenerValorPropiedad("ALGORITMO_SHA1")), new DERNull()));
		
		lObjInfo.add(new AlgorithmIdentifier(new DERObjectIdentifier(
				Utilidades.obtenerValorPropiedad("ALGORITMO_RSA")), new DERNull()));
		
		// The signature bytes are stored as given; no signed attributes are added, so they must be
		// a signature computed directly over the data with the algorithms named above.
		lObjInfo.add(new DEROctetString(firma));
		
		ASN1EncodableVector lObjFinal = new ASN1EncodableVector();
		// The SignedData fields must stay in this order: version, digest algorithms, content info,
		// certificates, signer infos.
		lObjFinal.add(new DERInteger(1));
		lObjFinal.add(lObjSetAlg);
		lObjFinal.add(lObjSeq);
		// The certificates field of SignedData is an implicit [0] tag, hence the false flag; an
		// explicit tag would wrap the set in an extra layer that parsers reading the certificates
		// would not expect.
		lObjFinal.add(new DERTaggedObject(false, 0, lObjSetCert));
		lObjFinal.add(new DERSet(new DERSequence(lObjInfo)));
		
		lObjVector = new ASN1EncodableVector();
		lObjVector.add(PKCSObjectIdentifiers.signedData);
		// Unlike the certificates field, the content of the outer ContentInfo is an explicit [0]
		// tag, so the default constructor is used here.
		lObjVector.add(new DERTaggedObject(0, new DERSequence(lObjFinal)));
		
		ByteArrayOutputStream lObjOut = new ByteArrayOutputStream();
		DEROutputStream lDerOut = new DEROutputStream(lObjOut);
		lDerOut.writeObject(new DERSequence(lObjVector));
		lDerOut.close();
		
		return lObjOut.toByteArray();
		
		} catch (ExcepcionUtilidades e) {
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_PKCS7);
			lObjExcepcion.setDescripcionError("No se ha podido contruir el objeto a partir de la infomación del mensaje firmado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " crearPKCS7()");
			throw lObjExcepcion;
		} catch (IOException e) {
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_PKCS7);
			lObjExcepcion.setDescripcionError("No se ha podido contruir el objeto a partir de la infomación del mensaje firmado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " crearPKCS7()");
			throw lObjExcepcion;
		} catch (CertificateEncodingException e) {
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_PKCS7);
			lObjExcepcion.setDescripcionError("No se ha podido contruir el objeto a partir de la infomación del mensaje firmado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " crearPKCS7()");
			throw lObjExcepcion;
		}
	}
	
	/**
	 * Devuelve un array con el contenido del objeto en formato PKCS7.
	 * @return Array con la información del mensaje en PKCS7
	 * @throws ExcepcionMensaje
	 */
	private byte[] crearPKCS7() throws ExcepcionMensaje {		
		// getFirma enforces the loaded and single signer rules before the package is built.
		return crearPKCS7(getFirma(), aObjCertificado);
	}
	
	/**
	 * Obtiene el certificado a partir del firmante del paquete pkcs#7 cuando exista
	 * un único firmante
	 * 
	 * @param pBytPKCS7 Paquete PKCS#7
	 * @return El certificado del primer firmante, o null si no hay firmantes
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws CMSException
	 * @throws CertStoreException
	 */
	private Certificado obtenerCertificadoPKCS7(byte[] pBytPKCS7) throws NoSuchProviderException, NoSuchAlgorithmException, CMSException, CertStoreException {
		Certificado lObjCertificado = null;
		
		// Para el caso de que sólo haya una firma.
		CMSSignedData s = new CMSSignedData(pBytPKCS7);
		// "Collection" is the in-memory CertStore type and "BC" the provider name; both must be
		// available or the call throws.
		CertStore certs = s.getCertificatesAndCRLs("Collection", "BC");
		SignerInformationStore signers = s.getSignerInfos();
		
		Collection c = signers.getSigners();
		Iterator it = c.iterator();
		SignerInformation signer = null;

		if (it.hasNext()){
			signer = (SignerInformation)it.next();
			Collection certCollection = certs.getCertificates(signer.getSID());
			Iterator certIt = certCollection.iterator();
			// With no certificate matching the signer the result stays null. Only the first
			// signer is looked at.
			if (certIt.hasNext())
				lObjCertificado = new Certificado((X509Certificate)certIt.next());
		}
		
		return lObjCertificado;
	}
	
	/**
	 * Obtiene la firma del mensaje cuando sólo hay una firma.
	 * @return La firma del primer firmante, o null si no hay firmantes.
	 */
	private byte[] obtenerFirmaPKCS7() {
		byte[] lBytFirma = null;
		
		SignerInformationStore signers = aCMSDatosFirmados.getSignerInfos();
		
		Collection c = signers.getSigners();
		Iterator it = c.iterator();
		SignerInformation signer = null;

		if (it.hasNext()){
			signer = (SignerInformation)it.next();
			lBytFirma = signer.getSignature();					
		}
		
		return lBytFirma;
	}
	
	/**
	 * Crea la estructura de CMS a partir del paquete PKCS#7.
	 * @param pObjCad Paquete PKCS#7
	 * @throws ExcepcionUtilidades
	 * @throws CMSException 
	 */
	private void cargaCMS(byte[] pObjCad) throws ExcepcionUtilidades, CMSException {
		
		DERObject lObjDER;
		ContentInfo lObjPKCS7;
		SignedData lObjSignedData;
		ContentInfo lObjContent;
		byte[] lBytDatosUnicode;
		
		lObjDER = Utilidades.toDER(pObjCad);
		lObjPKCS7 = ContentInfo.getInstance(lObjDER);

		/* Continuo procesando para obtener los datos. */
		lObjSignedData = SignedData.getInstance(lObjPKCS7.getContent());

		lObjContent = lObjSignedData.getContentInfo();
		if (lObjContent.getContent() != null) {
			lBytDatosUnicode = ((ASN1OctetString) lObjContent.getContent())
					.getOctets();			
		
			// The encapsulated bytes are converted with fromUnicode before being wrapped, while
			// aBytDatos keeps the unconverted octets; the two can therefore differ.
			aCMSBytDatos = new CMSProcessableByteArray(
					Utilidades.fromUnicode(lBytDatosUnicode));			
			aCMSDatosFirmados = new CMSSignedData(aCMSBytDatos, pObjCad);
		} else {
			aCMSBytDatos = null;
			aCMSDatosFirmados = new CMSSignedData(pObjCad);
		}

	}
	
	/**
	 * Comprueba las firmas que contiene el paquete PKCS#7.
	 * @param pObjPKCS7
	 * @param pObjDatos Datos contra los que se comprueban las firmas
	 * @return Vector con boolean con el resultado de la validación de cada uno de los firmantes.
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws CMSException
	 * @throws CertStoreException
	 */
	private Vector validarFirmaCMS(byte[] pObjPKCS7, byte[] pObjDatos) throws NoSuchAlgorithmException, NoSuchProviderException, CMSException, CertStoreException {		
		
		boolean lBolValido = true;	
		boolean res = true;
		Vector valido = new Vector();
		
		CMSProcessableByteArray lObjCMSBytDatos = new CMSProcessableByteArray(pObjDatos);
		// The data is supplied from outside rather than taken from the package, so the same
		// package can be checked against either the stored bytes or their converted form.
		CMSSignedData lObjCMSTmp = new CMSSignedData(lObjCMSBytDatos, pObjPKCS7);	
		
		CertStore certs = lObjCMSTmp.getCertificatesAndCRLs("Collection", "BC");
		SignerInformationStore  signers = lObjCMSTmp.getSignerInfos();
		
		Collection c = signers.getSigners();
		Iterator it = c.iterator();
		SignerInformation signer;
		
		while (it.hasNext()){
			signer = (SignerInformation)it.next();
			Collection certCollection = certs.getCertificates(signer.getSID());
			Iterator certIt = certCollection.iterator();
			// Takes the first certificate matching the signer identifier; a signer whose
			// certificate the package does not hold is not valid.
			if (!certIt.hasNext()) {
				lBolValido = false;
				valido.add(new Boolean(false));
				continue;
			}
			X509Certificate cert = (X509Certificate)certIt.next();
			try {
				res = signer.verify(cert.getPublicKey(), "BC");
				lBolValido = lBolValido && res;
				valido.add(new Boolean(res));
			} catch (CMSException e) {
				// Si el hash del contenido no coincide con el de los atributos
				// firmados, la firma se da por no válida; cualquier otro fallo
				// se propaga.
				if(e.getCause() != null && e.getCause().getClass().getName().equalsIgnoreCase("java.security.SignatureException") &&
						e.getMessage().indexOf("content hash found in signed attributes different") > -1)
					lBolValido = false;
				else
					throw e;
			
				// Reached only on the digest mismatch path, because the else branch above
				// rethrows.
				valido.add(new Boolean(false));
			}
		}
			
		return valido;
	}
	
	/**
	 * Obtiene la firma del paquete PKCS#7 aún cuando exista más de un firmante
	 * @param pBytPKCS7
	 * @return La firma del primer firmante, o null si no hay firmantes
	 * @throws CMSException
	 */
	private byte[] obtenerFirmaPKCS7(byte[] pBytPKCS7) throws CMSException {
		byte[] lBytFirma = null;
		
		CMSSignedData s = new CMSSignedData(pBytPKCS7);
		SignerInformationStore signers = s.getSignerInfos();
		
		Collection c = signers.getSigners();
		Iterator it = c.iterator();
		SignerInformation signer = null;

		if (it.hasNext()){
			signer = (SignerInformation)it.next();
			lBytFirma = signer.getSignature();					
		}
		
		return lBytFirma;
	}
		
	/**
	 * Valida las firmas que contiene el paquete PKCS#7.
	 * 
	 * @param pObjPKCS7
	 * @return true o false con el resultado de la validación.
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws CMSException
	 * @throws CertStoreException
	 * @throws ExcepcionUtilidades 
	 * @throws ExcepcionMensaje 
	 */
	private boolean validarFirmaCMS(byte[] pObjPKCS7) throws NoSuchAlgorithmException, NoSuchProviderException, CMSException, CertStoreException, ExcepcionUtilidades, ExcepcionMensaje {		
		
		boolean lBolValido = true;		
		
		DERObject lObjDER;
		ContentInfo lObjPKCS7;
		SignedData lObjSignedData;
		ContentInfo lObjContent;
		byte[] lBytDatosUnicode;
		
		lObjDER = Utilidades.toDER(pObjPKCS7);
		lObjPKCS7 = ContentInfo.getInstance(lObjDER);

		/* Continúo procesando para obtener los datos. */
		lObjSignedData = SignedData.getInstance(lObjPKCS7.getContent());

		lObjContent = lObjSignedData.getContentInfo();
		// Only packages with encapsulated content can be validated this way; a detached package
		// raises error 22.
		if (lObjContent.getContent() != null) {
			lBytDatosUnicode = ((ASN1OctetString) lObjContent.getContent())
					.getOctets();			
		
			CMSProcessableByteArray lObjCMSBytDatos = new CMSProcessableByteArray(
					Utilidades.fromUnicode(lBytDatosUnicode));
			
			CMSSignedData lObjCMSTmp = new CMSSignedData(lObjCMSBytDatos, pObjPKCS7);
			
			CertStore certs = lObjCMSTmp.getCertificatesAndCRLs("Collection", "BC");
			SignerInformationStore  signers = lObjCMSTmp.getSignerInfos();
			
			Collection c = signers.getSigners();
			Iterator it = c.iterator();
			SignerInformation signer;
			
			while (it.hasNext()){
				signer = (SignerInformation)it.next();
				Collection certCollection = certs.getCertificates(signer.getSID());
				Iterator certIt = certCollection.iterator();
				X509Certificate cert = (X509Certificate)certIt.next();
				
				// Short-circuit evaluation means once a signer fails, later signers are not
				// verified at all, although their certificates are still looked up.
				lBolValido =  lBolValido && 
				signer.verify(cert.getPublicKey(), "BC");
			}
			
			return lBolValido;
			
		} else {
			
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.DATOS_NO_PRESENTES);
			lObjExcepcion.setDescripcionError("No se ha podido realizar la operación ya que los datos no se encuentran presentes.");
			lObjExcepcion
					.setDescripcionErrorNativo("Los datos no están presentes getDatos()");
			throw lObjExcepcion;
			
		}

	}

}

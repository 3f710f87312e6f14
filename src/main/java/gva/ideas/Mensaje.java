package gva.ideas;

import gva.ideas.excepciones.ExcepcionMensaje;
import gva.ideas.excepciones.ExcepcionPKI;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Clase que implementa la representación en XML de un mensaje firmado.
 */
public class Mensaje
{
	//Carga interna del mensaje como documento XML.
	private Document aObjDoc;
	/**
	 * Only the byte-array constructor sets this field. A message loaded from a file leaves it
	 * null, and the getters do not use it.
	 */
	private Element aObjRaiz;
	
	/**
	 * Constructor. 
	 * Construye un mensaje por defecto a partir de la información sobre los datos del mensaje, 
	 * la firma digital de la información y el certificado del firmante en formato XML.
	 * 
	 * @param pBytesDatos Arreglo de caracteres de la información a firmar en el mensaje.
	 * @param pBytesFirma Arreglo de caracteres como resultado de la firma de la información.
	 * @param pBytesCertificado Arreglo de caracteres como representación binaria del certificado digital.
	 * @throws ExcepcionMensaje En caso de que exista algún problema en la creación del mensaje como documento XML.
	 */
	public Mensaje(byte[] pBytesDatos, byte[] pBytesFirma, byte[] pBytesCertificado)
		throws ExcepcionMensaje
	{

		//Inicializaciones.
		DocumentBuilderFactory lObjDBF = DocumentBuilderFactory.newInstance();
		DocumentBuilder lObjDB;
		try {
			// A parser configuration failure is mapped to INI_OBJETOS, the same code used when
			// building the transformer.
			lObjDB = lObjDBF.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.INI_OBJETOS);
			lObjExcepcion.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
			throw lObjExcepcion;
		}
		aObjDoc = lObjDB.newDocument();
		aObjRaiz = aObjDoc.createElement("MENSAJE_FIRMADO");
		aObjDoc.appendChild(aObjRaiz);
		//Nodo de datos.
		Element lObjNodoDatos = aObjDoc.createElement("DATOS");
		aObjRaiz.appendChild(lObjNodoDatos);
		//El cuerpo de los datos está codificado con el método Base64.
		String lStrDatos = Utilidades.BytestoBase64(pBytesDatos);
		// Base64 uses only letters, digits, '+', '/' and '=', so binary content can sit in an
		// attribute without XML escaping. For example, 3 bytes become 4 characters.
		lObjNodoDatos.setAttribute("CUERPO", lStrDatos);
			
		//Nodo CERTIFICADO.
		Element lObjNodoCertificado = aObjDoc.createElement("CERTIFICADO");
		aObjRaiz.appendChild(lObjNodoCertificado);
		//El cuerpo del certificado está codificado con el método Base64.
		String lStrCertificado = Utilidades.BytestoBase64(pBytesCertificado);
		lObjNodoCertificado.setAttribute("CUERPO", lStrCertificado);
		
		//Nodo FIRMA.
		Element lObjNodoFirma = aObjDoc.createElement("FIRMA");
		// The children are written in the order DATOS, CERTIFICADO, FIRMA, which differs from the
		// parameter order. Readers look elements up by name, so the order does not matter to them.
		aObjRaiz.appendChild(lObjNodoFirma);
		//El cuerpo de la firma está codificado con el método Base64.
		String lStrFirma = Utilidades.BytestoBase64(pBytesFirma);
		lObjNodoFirma.setAttribute("CUERPO", lStrFirma);
	}

	/**
	 * Constructor. 
	 * Construye un mensaje a partir de un fichero XML con formato de mensaje firmado.
	 * 
	 * @param pStrRutaXML Nombre del fichero XML a cargar como documento XML.
	 * @throws ExcepcionMensaje En caso de que exista algún problema en la creación del mensaje como documento XML.
	 */
	public Mensaje(String pStrRutaXML) 
		throws ExcepcionMensaje
	{

		try
		{
			//Inicializaciones.
			DocumentBuilderFactory lObjDBF = DocumentBuilderFactory.newInstance();
			//No se resuelven entidades externas del fichero cargado.
			lObjDBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// External general and parameter entities are switched off so that parsing a message
			// file never pulls in other files or URLs named in a DTD. XInclude is disabled for the
			// same reason.
			lObjDBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			lObjDBF.setXIncludeAware(false);
			DocumentBuilder lObjDB = lObjDBF.newDocumentBuilder();
			aObjDoc = lObjDB.newDocument();
			
			//Carga de un nuevo fichero XML.
			File lObjXML = new File(pStrRutaXML);
			// The parsed document replaces the empty one created just above. Malformed XML
			// (SAXException) and an unreadable or missing file (IOException) are both reported as
			// CARGA_DE_FICHERO_NO_VALIDA.
			aObjDoc = lObjDB.parse(lObjXML);
		}
		catch (ParserConfigurationException e)
		{
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.INI_OBJETOS);
			lObjExcepcion.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " Mensaje(String)");
			throw lObjExcepcion;
		}
		catch (SAXException e)
		{
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			lObjExcepcion.setDescripcionError("La carga del fichero no se ha podido realizar.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " Mensaje(String)");
			throw lObjExcepcion;
		}
		catch (IOException e)
		{
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			lObjExcepcion.setDescripcionError("La carga del fichero no se ha podido realizar.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " Mensaje(String)");
			throw lObjExcepcion;
		}
	}
	
	/**
	 * Método que guarda un mensaje cargado en la clase como un documento XML.
	 * 
	 * @param pStrRutaFichero Nombre del fichero en que se guardará el documento XML representando el mensaje.
	 * @throws ExcepcionMensaje En caso de que exista algún error en el momento de registrar la información de la 
	 *clase en un fichero XML.
	 */
	
   public void guardarXML(String pStrRutaFichero)
   	throws ExcepcionMensaje 
   {
   	//Inicializaciones.
   	File lObjFichero = new File(pStrRutaFichero);
   	TransformerFactory lObjTFactory = TransformerFactory.newInstance();
      try
   	{
      	// With no stylesheet this is an identity transform: the DOM is serialized as it is, and
      	// any existing file at the path is overwritten.
      	Transformer lObjTransformer = lObjTFactory.newTransformer();
      	
      	DOMSource lObjOrigen = new DOMSource(aObjDoc);
      	StreamResult lObjDestino = new StreamResult(lObjFichero);
      	lObjTransformer.transform(lObjOrigen, lObjDestino);
      	
   	}
      catch (TransformerConfigurationException e)
   	{
      	ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.INI_OBJETOS);
			lObjExcepcion.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " GuardarXML(String)");
			throw lObjExcepcion;   		
   	}
      catch (TransformerException e)
   	{
      	ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.CREAR_XML);
			lObjExcepcion.setDescripcionError("No se pudo crear el fichero XML.");
			throw lObjExcepcion;   		
   	}
   }

	
	/**
	 * Método que extrae la información relativa a la firma digital del mensaje en formato binario.
	 * 
	 * @return Arreglo de caracteres correspondiente a la firma digital del mensaje.
	 * @throws ExcepcionMensaje Si no se pudo recuperar correctamente la información sobre la firma digital 
	 *del mensaje.
	 */
	
	public byte [] getFirma()
		throws  ExcepcionMensaje 
	{
		try
		{
			// The tag is searched anywhere in the document and only the first match is read, so
			// duplicates are ignored and the root name is never checked. If the tag is missing,
			// item(0) is null and the resulting exception is reported as REC_FIRMA.
			NodeList lColNodos = aObjDoc.getElementsByTagName("FIRMA");
			Element lObjElemento = (Element)lColNodos.item(0);
			String lStrFirma  = lObjElemento.getAttribute("CUERPO");
			byte lByteFirma[] = Utilidades.Base64toBytes(lStrFirma);
			return lByteFirma;
		}
		catch(Exception e)
		{
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.REC_FIRMA);
			lObjExcepcion.setDescripcionError("No se pudo recuperar la información de la FIRMA.");
			throw lObjExcepcion;
		}
		
	}
	
	/**
	 * Método que extrae la información relativa al certificado digital del mensaje.
	 * 
	 * @return Certificado cargado en el mensaje a partir de su representación en formato binario.
	 * @throws ExcepcionMensaje Si no se pudo recuperar correctamente la información sobre el certificado digital 
	 *utilizado para la creación del mensaje.
	 */
	
	public Certificado getCertificado()
		throws  ExcepcionMensaje 
	{
		try
		{
			NodeList lColNodos = aObjDoc.getElementsByTagName("CERTIFICADO");
			Element lObjElemento = (Element)lColNodos.item(0);
			String lStrCertificado  = lObjElemento.getAttribute("CUERPO");
			byte lBytCertificado[] = Utilidades.Base64toBytes(lStrCertificado);
			// A certificate that cannot be built from the decoded bytes is caught by the catch-all
			// and reported as REC_CER, with the cause attached.
			Certificado lObjCertificado = new Certificado(lBytCertificado);
			return lObjCertificado;
		}
		catch(Exception e)
		{
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.REC_CER);
			lObjExcepcion.setDescripcionError("No se pudo recuperar la información del CERTIFICADO.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getCertificado()");	
			throw lObjExcepcion;
		}
	}
	
	/**
	 * Método que extrae la información del mensaje firmado en representación binaria.
	 * 
	 * @return Arreglo de bytes con la información representando la información del mensaje firmado.
	 * @throws ExcepcionMensaje Si no se pudo recuperar correctamente la información del mensaje.
	 */
	
	public byte [] getDatos()
		throws  ExcepcionMensaje 
	{
		try
		{
			NodeList lColNodos = aObjDoc.getElementsByTagName("DATOS");
			// Missing DATOS is handled like missing FIRMA: the null element fails, and the failure
			// is reported as REC_DATOS.
			Element lObjElemento = (Element)lColNodos.item(0);
			String lStrDatos  = lObjElemento.getAttribute("CUERPO");
			byte lByteDatos[] = Utilidades.Base64toBytes(lStrDatos);
			return lByteDatos;
		}
		catch(Exception e)
		{
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.REC_DATOS);
			lObjExcepcion.setDescripcionError("No se pudo recuperar la información de DATOS.");
			throw lObjExcepcion;
		}
		
	}

	
	/**
	 * Método para verificar si la firma digital del mensaje firmado es correcta.
	 * 
	 * @return TRUE si la firma digital del mensaje es correcta y FALSE en otro caso.
	 * @throws ExcepcionPKI Si se produjo algún error relacionado con la llave pública empleada en la validación 
	 *de la firma del certificado.
	 * @throws ExcepcionMensaje Si no se pudo recuperar alguna información del mensaje necesaria para la
	 *operación.
	 */
	
	public boolean comprobarIntegridadFirma()
		throws ExcepcionPKI
	{
		
		try
		{
			//Recuperar la información del mensaje.
			byte[] lBytFirma = getFirma();
			Certificado lObjCertificado = getCertificado();
			byte[] lBytDatos = getDatos();
										
			//Obtener la clave pública del certificado.
			PublicKey lObjPubKey = lObjCertificado.getClavePublica();
			
			//Utilizar el algoritmo de validación de la firma especificado.
			String lStrAlg = Utilidades.obtenerValorPropiedad("ALGORITMO_FIRMA");
			// The algorithm comes from the ALGORITHM_FIRMA property and must match the one used to
			// produce the signature. A name the installed providers do not know raises
			// NoSuchAlgorithmException.
			Signature lObjFirma = Signature.getInstance(lStrAlg);
			lObjFirma.initVerify(lObjPubKey);
			
			//Se añaden los datos firmados a la verificación.
			lObjFirma.update(lBytDatos ,0  ,lBytDatos.length);
			
			//Verificación de la firma.
			boolean lBolRes = lObjFirma.verify(lBytFirma);
			// A signature that simply does not match returns false. A malformed signature raises
			// SignatureException instead.
			return lBolRes;
			
		}
		catch(NoSuchAlgorithmException e)
		{
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
			lObjExcepcion.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " comprobarIntegridadFirma()");
			throw lObjExcepcion;
		}
		catch(InvalidKeyException e)
		{
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
			lObjExcepcion.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " comprobarIntegridadFirma()");
			throw lObjExcepcion;
		}
		catch(SignatureException e)
		{
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
			lObjExcepcion.setDescripcionError("Ha fallado la operación criptográfica de validar la firma digital.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " comprobarIntegridadFirma()");
			throw lObjExcepcion;
		}
		
	}

}

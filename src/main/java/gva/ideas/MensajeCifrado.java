package gva.ideas;

import gva.ideas.excepciones.ExcepcionDispositivoPKI;
import gva.ideas.excepciones.ExcepcionMensaje;
import gva.ideas.excepciones.ExcepcionPoliticaPKI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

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
 * Mensaje cifrado.<br>
 * Estructura del mensaje cifrado:<br>
 * <code><br>
 * <b>&lt;MENSAJE_CIFRADO&gt;</b><br>
 * &nbsp;&nbsp;&nbsp;<b>&lt;DATOS_CIFRADOS CUERPO="datos en B64"/&gt;<br>
 * &nbsp;&nbsp;&nbsp;&lt;LLAVE_SESION CUERPO="llave sesion en B64"/&gt;<br>
 * &nbsp;&nbsp;&nbsp;&lt;RANDOM_DATA CUERPO="informacion aleatoria en B64"/&gt;<br>
 * &lt;/MENSAJE_CIFRADO&gt;<br>
 * </code>
 */
public class MensajeCifrado {

	// Documento y raiz DOM del mensaje cifrado
	private Document aObjDoc;
	/**
	 * This holds the root element only for instances built from raw parts. The two parsing
	 * constructors leave it null and fill only aObjDoc, so the methods that read the message rely
	 * on aObjDoc alone.
	 */
	private Element aObjRaiz;

	/**
	 * Constructor para una nueva instancia de mensaje cifrado.<br>
	 * El mensaje cifrado crea un documento XML DOM con los siguientes
	 * nodos/estructura:<br>
	 * &lt;MENSAJE_CIFRADO&gt;<br>
	 * &lt;DATOS_CIFRADOS CUERPO="datos en B64"/&gt;<br>
	 * &lt;LLAVE_SESION CUERPO="llave sesion en B64"/&gt;<br>
	 * &lt;RANDOM_DATA CUERPO="informacion aleatoria en B64"/&gt;<br>
	 * &lt;/MENSAJE_CIFRADO&gt;<br>
	 * <p>
	 * Los datos cifrados, la llave de sesion y la ristra de bytes aleatoria
	 * se reciben en formato binario y se convierten a Base64.
	 *
	 * @param pBytDatosCifrados Buffer de bytes que contienen los datos cifrados.
	 * @param pBytLlaveSesion   Buffer de bytes que contienen la llave de la sesion.
	 * @param pBytRandomData    Buffer de bytes que contienen informacion aleatoria necesaria
	 * @throws ExcepcionMensaje Error de inicialización de XML
	 */
	public MensajeCifrado(byte[] pBytDatosCifrados, byte[] pBytLlaveSesion, byte[] pBytRandomData) throws ExcepcionMensaje {

		// Creación de objetos DOM
		DocumentBuilderFactory lObjDBF = DocumentBuilderFactory.newInstance();
		DocumentBuilder lObjDB;
		// When the builder cannot be created, error code 3 is raised. Unlike the other
		// constructors, no native description is attached here.
		try {// Error general.
			lObjDB = lObjDBF.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.INI_OBJETOS);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
			// lanza la excepcion
			throw (lObjExcepcion);
		}
		// construye el documento a partir de una instancia del parser
		aObjDoc = lObjDB.newDocument();

		// Crea el elemento &lt;MENSAJE_CIFRADO&gt; e indica que
		// sera el nodo raiz
		aObjRaiz = aObjDoc.createElement("MENSAJE_CIFRADO");
		// MENSAJE_CIFRADO must be the single document element. The getters search by tag name
		// anywhere in the tree, so the children below only need to sit under the document.
		aObjDoc.appendChild(aObjRaiz);

		// Crea el elemento DATOS_CIFRADOS
		Element lObjNodoDatosEncriptados = aObjDoc.createElement("DATOS_CIFRADOS");
		// Each child is appended before its CUERPO attribute is set. The order of the three
		// appends fixes the order of the elements in the serialised XML: DATOS_CIFRADOS,
		// LLAVE_SESION, RANDOM_DATA.
		aObjRaiz.appendChild(lObjNodoDatosEncriptados);
		// Pasa los datos (los encriptados ya!) a la codificación
		String lStrDatosEncriptados = Utilidades.BytestoBase64(pBytDatosCifrados);
		// The ciphertext is stored only as Base64 text in an attribute. getDatosCifrados reverses
		// this with Base64toBytes, so both sides must use the same encoding.
		lObjNodoDatosEncriptados.setAttribute("CUERPO", lStrDatosEncriptados);

		// Crea el elemento LLAVE_SESION
		Element lObjNodoLlaveSesion = aObjDoc.createElement("LLAVE_SESION");
		aObjRaiz.appendChild(lObjNodoLlaveSesion);
		// The session key is stored exactly as received. Any wrapping of the key is done by
		// whoever builds the message, not here.
		String lStrLlaveSesion = Utilidades.BytestoBase64(pBytLlaveSesion);
		lObjNodoLlaveSesion.setAttribute("CUERPO", lStrLlaveSesion);

		// Crea el elemento RANDOM_DATA
		Element lObjNodoRandomData = aObjDoc.createElement("RANDOM_DATA");
		aObjRaiz.appendChild(lObjNodoRandomData);
		// The random data is carried so that descifrar can hand it to the device together with the
		// key and the ciphertext.
		String lStrRandomData = Utilidades.BytestoBase64(pBytRandomData);
		lObjNodoRandomData.setAttribute("CUERPO", lStrRandomData);
	}

	/**
	 * Construye una instancia del mensaje a partir de una ristra de bytes
	 * con los datos xml.
	 *
	 * @param pBytDatos Ristra de bytes contenido de mensaje XML
	 * @throws ExcepcionMensaje Error en la carga del documento al XML
	 */
	public MensajeCifrado(byte[] pBytDatos) throws ExcepcionMensaje {
		// The same three catch branches appear in the file constructor. Only the
		// native-description suffix differs, which identifies the constructor that failed.
		try {
			DocumentBuilderFactory lObjDBF = DocumentBuilderFactory.newInstance();
			// Rechaza DOCTYPE para evitar entidades externas
			lObjDBF.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder lObjDB = lObjDBF.newDocumentBuilder();
			// construye el documento a partir de una instancia del parser
			aObjDoc = lObjDB.newDocument();
			// Only the result of parse is kept, so the empty document created just above is
			// discarded. Bytes that are not well-formed XML, or that carry a DOCTYPE, fail here as
			// a SAXException and surface as error code 5.
			aObjDoc = lObjDB.parse(new ByteArrayInputStream(pBytDatos));

		} catch (ParserConfigurationException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.INI_OBJETOS);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
			// asigna descripcion par el error nativo
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " MensajeCifrado(byte[])");
			// lanza la excepcion
			throw (lObjExcepcion);

		} catch (SAXException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("La carga del fichero no se ha podido realizar.");
			// asigna descripcion par el error nativo
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " MensajeCifrado(byte[])");
			// lanza la excepcion
			throw (lObjExcepcion);

		} catch (IOException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("La carga del fichero no se ha podido realizar.");
			// asigna descripcion par el error nativo
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " MensajeCifrado(byte[])");
			// lanza la excepcion
			throw (lObjExcepcion);
		}
	}

	/**
	 * Construye una instancia del mensaje a partir de una ruta.
	 *
	 * @param pStrRutaXML Ruta del documento a cargar
	 * @throws ExcepcionMensaje Error en la carga del documento al XML
	 */
	public MensajeCifrado(String pStrRutaXML) throws ExcepcionMensaje {
		// This is a file-path counterpart of the byte-array constructor. Codes 3 and 5 have the
		// same meaning in both.
		try {
			DocumentBuilderFactory lObjDBF = DocumentBuilderFactory.newInstance();
			// Rechaza DOCTYPE para evitar entidades externas
			lObjDBF.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder lObjDB = lObjDBF.newDocumentBuilder();
			// construye el documento a partir de una instancia del parser
			aObjDoc = lObjDB.newDocument();
			File lObjXML = new File(pStrRutaXML);
			// A missing or unreadable file ends in IOException and malformed content ends in
			// SAXException. Both are reported with the same code 5, so the caller cannot tell them
			// apart from the code alone.
			aObjDoc = lObjDB.parse(lObjXML);

		} catch (ParserConfigurationException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.INI_OBJETOS);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
			// asigna descripcion par el error nativo
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " MensajeCifrado(String)");
			// lanza la excepcion
			throw (lObjExcepcion);

		} catch (SAXException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("La carga del fichero no se ha podido realizar.");
			// asigna descripcion par el error nativo
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " MensajeCifrado(String)");
			// lanza la excepcion
			throw (lObjExcepcion);

		} catch (IOException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.CARGA_DE_FICHERO_NO_VALIDA);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("La carga del fichero no se ha podido realizar.");
			// asigna descripcion par el error nativo
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " MensajeCifrado(String)");
			// lanza la excepcion
			throw (lObjExcepcion);
		}
	}

	/**
	 * <p>Escribe el documento cargado a un fichero, lo crea si no existe o lo
	 * sobreescribe si ya existe.</p>
	 *
	 * @param pStrRutaFichero String con la ruta del fichero a crear o sobreescribir.
	 * @throws ExcepcionMensaje Error en la creacion del XML
	 */
	public void guardarXML(String pStrRutaFichero) throws ExcepcionMensaje {
		// A relative path is resolved against the process working directory.
		File lObjFichero = new File(pStrRutaFichero);
		TransformerFactory lObjTFactory = TransformerFactory.newInstance();

		// TransformerConfigurationException is a subclass of TransformerException, so it must be
		// caught first to keep code 3 separate from code 8.
		try { // excepciones de la creacion o escritura del xml
			Transformer lObjTransformer = lObjTFactory.newTransformer();
			DOMSource lObjOrigen = new DOMSource(aObjDoc);
			// Passing a File to StreamResult lets the transformer open and close the output stream
			// itself.
			StreamResult lObjDestino = new StreamResult(lObjFichero);
			// An existing file at the path is overwritten. A missing parent directory or a write
			// error surfaces as a TransformerException and is reported as code 8.
			lObjTransformer.transform(lObjOrigen, lObjDestino);

		} catch (TransformerConfigurationException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.INI_OBJETOS);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
			// asigna descripcion par el error nativo
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " guardarXML(String)");
			// lanza la excepcion
			throw (lObjExcepcion);

		} catch (TransformerException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.CREAR_XML);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("No se pudo crear el fichero XML.");
			// asigna descripcion par el error nativo
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " guardarXML(String)");
			// lanza la excepcion
			throw (lObjExcepcion);
		}
	}

	/**
	 * Devuelve el XML codificado en una ristra de bytes.
	 *
	 * @return Ristra de bytes con el mensaje.
	 * @throws ExcepcionMensaje Error en la codificacion del mensaje
	 */
	public byte[] getBytes() throws ExcepcionMensaje {
		// The initial value is returned only if the transform completes without setting the
		// result. Every failure path throws, so in practice the caller receives the serialised
		// bytes or an exception.
		byte[] lBytRes = "".getBytes();
		// Flujo de bytes de salida
		ByteArrayOutputStream lObjSalida = new ByteArrayOutputStream();
		// A new TransformerFactory is created on every call, so nothing is shared between calls or
		// threads.
		TransformerFactory lObjTFactory = TransformerFactory.newInstance();
		try {
			Transformer lObjTransformer = lObjTFactory.newTransformer();
			DOMSource lObjOrigen = new DOMSource(aObjDoc);
			StreamResult lObjDestino = new StreamResult(lObjSalida);
			// The Transformer is created with no output properties set, so the XML declaration and
			// encoding are left to the platform's default transformer.
			lObjTransformer.transform(lObjOrigen, lObjDestino);
			lBytRes = lObjSalida.toByteArray();
			// Closing a ByteArrayOutputStream has no effect. The IOException branch exists only
			// because close declares that exception.
			lObjSalida.close();

		} catch (TransformerConfigurationException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.INI_OBJETOS);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("Se produjo un error en la inicialización de los objetos.");
			// asigna descripcion par el error nativo
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getBytes()");
			// lanza la excepcion
			throw (lObjExcepcion);

		} catch (TransformerException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.CREAR_XML);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("No se pudo crear el fichero XML.");
			// asigna descripcion par el error nativo
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getBytes()");
			// lanza la excepcion
			throw (lObjExcepcion);

		} catch (IOException e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.CREAR_XML);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("No se pudo crear el fichero XML.");
			// asigna descripcion par el error nativo
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " getBytes()");
			// lanza la excepcion
			throw (lObjExcepcion);
		}
		// resultado
		return lBytRes;
	}

	/**
	 * Recupera del XML la llave de sesion para el cifrado de datos.
	 *
	 * @return Ristra de bytes de la llave de sesion
	 * @throws ExcepcionMensaje Error de recuperacion
	 */
	public byte[] getLlaveSesion() throws ExcepcionMensaje {
		// resultado
		byte[] lByteLlaveSesion;
		// The catch of Exception below discards the original cause, so no native description
		// reaches the caller.
		try {
			// Recuperamos el nodo
			NodeList lColNodos = aObjDoc.getElementsByTagName("LLAVE_SESION");
			Element lObjElemento;
			// item(0) returns null when the document has no LLAVE_SESION element. The getAttribute
			// call below then throws, and the generic catch turns that into code 13. When there
			// are duplicates, only the first element in document order is used.
			lObjElemento = (Element) lColNodos.item(0);
			// recuperamos el atributo
			String lStrLlaveSesion = lObjElemento.getAttribute("CUERPO");
			// lo pasamos a bytes
			lByteLlaveSesion = Utilidades.Base64toBytes(lStrLlaveSesion);
		} catch (Exception e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.REC_LLAVE_SESION);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("No se pudo recuperar la información de la LLAVE DE SESION.");
			// lanza la excepcion
			throw (lObjExcepcion);
		}
		// Resultado
		return lByteLlaveSesion;
	}

	/**
	 * Alias para getDatosCifrados.
	 *
	 * @return Bytes del msg en bruto cifrado
	 * @throws ExcepcionMensaje Error de recuperacion
	 */
	public byte[] getDatosEncriptados() throws ExcepcionMensaje {
		// This simply delegates to getDatosCifrados, so both methods fail with the same code 10.
		return getDatosCifrados();
	}

	/**
	 * Recupera los datos en bruto cifrados; para desencriptarlos habrá de
	 * hacerse una operacion de desencapsulado y de cifrado en simetrico.
	 * @return Buffer de bytes con los datos ENCRIPTADOS(code)
	 * @throws ExcepcionMensaje Error de recuperacion
	 */
	public byte[] getDatosCifrados() throws ExcepcionMensaje {
		// resultado
		byte[] lByteDatosEncriptados;
		// Any runtime failure inside this block, including a null element or bad Base64, is caught
		// by the catch of Exception.
		try {
			// Recuperamos el nodo
			NodeList lColNodos = aObjDoc.getElementsByTagName("DATOS_CIFRADOS");
			Element lObjElemento;
			// When DATOS_CIFRADOS is absent, item(0) is null and the failure that follows is
			// reported as code 10. Only the first element is read, so any repeated elements are
			// ignored.
			lObjElemento = (Element) lColNodos.item(0);
			// recuperamos el atributo
			String lStrDatosEncriptados = lObjElemento.getAttribute("CUERPO");

			lByteDatosEncriptados = Utilidades.Base64toBytes(lStrDatosEncriptados);

		} catch (Exception e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.REC_DATOS_CIFRADOS);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("No se pudo recuperar la información de DATOS ENCRIPTADOS.");
			// lanza la excepcion
			throw (lObjExcepcion);
		}
		// A fresh array is decoded from the document on every call, so repeated calls do not share
		// a buffer.
		return lByteDatosEncriptados;
	}

	/**
	 * Recupera el random data del mensaje.
	 * @return Buffer de bytes con RANDOM DATA
	 * @throws ExcepcionMensaje Error de recuperacion
	 */
	public byte[] getRandomData() throws ExcepcionMensaje {
		byte[] lByteRandomData;
		try {
			// Recuperamos el nodo
			NodeList lColNodos = aObjDoc.getElementsByTagName("RANDOM_DATA");
			Element lObjElemento;
			// When RANDOM_DATA is absent, the null element leads to code 11. An element that is
			// present but has no CUERPO attribute gives an empty string to Base64toBytes instead
			// of failing here.
			lObjElemento = (Element) lColNodos.item(0);
			// recuperamos el atributo
			String lStrRandomData = lObjElemento.getAttribute("CUERPO");
			// lo pasamos a bytes
			lByteRandomData = Utilidades.Base64toBytes(lStrRandomData);
		} catch (Exception e) {
			// declara excepcion
			ExcepcionMensaje lObjExcepcion = new ExcepcionMensaje();
			// Asigna el atributo especifico de la excepcion
			lObjExcepcion.setCodigoError(lObjExcepcion.REC_CER);
			// Asigna informacion textual sobre el error de la excepcion
			lObjExcepcion.setDescripcionError("No se pudo recuperar la información del CERTIFICADO.");
			// lanza la excepcion
			throw (lObjExcepcion);
		}
		// This returns the decoded RANDOM_DATA attribute. A failure is reported as code 11.
		return lByteRandomData;
	}

	/**
	 * Proceso de desencriptado y extraccion de los datos del mensaje.<br>
	 * Recupera del XML la llave de sesion, los datos cifrados y la
	 * informacion aleatoria, y delega el descifrado en el dispositivo PKI.
	 *
	 * @param pObjDispositivoPKI Dispositvo PKI-CERT que contiene el sistema de
	 *                           claves asimetricas para realizar esta operacion. Pin de acceso
	 *                           al dispositivo cargado.
	 * @return Bytes con los datos en bruto desencriptados.
	 * @throws ExcepcionMensaje Error de recuperacion de los datos del mensaje.
	 * @throws ExcepcionDispositivoPKI Error en los procesos criptograficos.
	 * @throws ExcepcionPoliticaPKI Error de la politica PKI.
	 */
	public byte[] descifrar(DispositivoPKI pObjDispositivoPKI) throws ExcepcionMensaje, ExcepcionDispositivoPKI, ExcepcionPoliticaPKI {

		// Recupera la llave de sesion
		byte[] lBytLlaveSesion = getLlaveSesion();

		// recupera los datos cifrados y la informacion aleatoria
		byte[] lBytDatosCifrados = getDatosCifrados();
		// All three parts are read before the device is called. A message missing any node
		// therefore fails with an ExcepcionMensaje and never reaches the PKI device.
		byte[] lBytRandomData = getRandomData();

		// desencripta(conrandomdata) y devuelve
		byte[] lBytDatosDescifrados;
		// The three values are passed in the order data, session key, random data. This is not the
		// order they were read in, so keep this argument order if the calls above are rearranged.
		lBytDatosDescifrados = pObjDispositivoPKI.descifrar(lBytDatosCifrados, lBytLlaveSesion, lBytRandomData);

		// Resultado
		return lBytDatosDescifrados;
	}
}

package gva.ideas;

import gva.ideas.excepciones.ExcepcionUtilidades;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.security.Provider;
import java.security.Security;
import java.util.Base64;
import java.util.Properties;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Utilidades {
	
	public static void generarLog(String pStrRuta, String pStrTexto) throws ExcepcionUtilidades {
		
		try {

			File lFichSalida = new File(pStrRuta);						
			// Bytes use the platform default charset.
			byte[] lBytesTexto = pStrTexto.getBytes();				
			
			// FileOutputStream replaces any existing content at the path.
			FileOutputStream lObjCanalSalida = new FileOutputStream(lFichSalida); 
			lObjCanalSalida.write(lBytesTexto);
			lObjCanalSalida.close();
									
		} catch (IOException e) {										
			
			ExcepcionUtilidades lObjExcepcion = new ExcepcionUtilidades();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_ESCRIBIR_DISCO);
			lObjExcepcion.setDescripcionError("No se ha podido escribir la información a disco.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " generarLog(String, String)");
			throw lObjExcepcion;
						
		}

	}

	public static boolean esDLL(String pStrRuta){
		
    	boolean lBolRes = false;
    
    	// The extension is compared ignoring case, so ".DLL" is accepted too.
    	lBolRes = pStrRuta.toLowerCase().endsWith(".dll");
    	return lBolRes;
    }

	
	public static boolean ExisteFichero(String pStrFichero){
		File lObjFichero;
		lObjFichero = new File(pStrFichero);
		if(!lObjFichero.exists())
			return false;
		else
			return true;
	}
	

	public static byte[] cargarInformacion(String pStrRuta) throws ExcepcionUtilidades {
		
		try {

			RandomAccessFile lObjFile;			
			lObjFile = new RandomAccessFile(pStrRuta, "r");			
			// The file length is cast to int and filled by a single read call.
			byte[] lBytDatos = new byte[(int)lObjFile.length()];			
			lObjFile.read(lBytDatos);
			lObjFile.close();
						
			return lBytDatos;
						
		} catch (IOException e) {
			
			ExcepcionUtilidades lObjExcepcion = new ExcepcionUtilidades();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_LEER_DISCO);
			lObjExcepcion.setDescripcionError("No se ha podido leer la información de disco.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " cargarInformacion(String)");
			throw lObjExcepcion;
			
		}

	}

	
	public static void guardarInformacion(String pStrRuta, byte[] pBytes) throws ExcepcionUtilidades {
		
		try {

			RandomAccessFile lObjSalida;			
			// Mode "rw" does not truncate, so the file is cut to pBytes.length after writing.
			lObjSalida = new RandomAccessFile(pStrRuta, "rw");
			lObjSalida.write(pBytes, 0, pBytes.length);
			lObjSalida.setLength(pBytes.length);
			lObjSalida.close();							

		} catch (IOException e) {
			
			ExcepcionUtilidades lObjExcepcion = new ExcepcionUtilidades();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_ESCRIBIR_DISCO);
			lObjExcepcion.setDescripcionError("No se ha podido escribir la información a disco.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " guardarInformacion(String, byte[])");
			throw lObjExcepcion;
			
		}

	}
	
	
	/**
	 * Obtiene el valor de una variable de entorno ejecutando el comando del sistema
	 * que lista las variables. Si no se encuentra, devuelve el nombre del sistema operativo.
	 */
	public static String obtenerValorVariableEntorno(String pStrVariable) throws ExcepcionUtilidades {
	
		try{
		String lStrValor = "";
		
		Process p = null;
		Runtime r = Runtime.getRuntime();
		String OS = System.getProperty("os.name").toLowerCase();
		// os.name is lowercased and matched by substring, tested top to bottom, so "windows 9" is
		// tried before the broader "nt" and "2000" checks and the first match picks the command.
		if (OS.indexOf("windows 9") > -1) {
			p = r.exec("command.com /c set");
		}
		else if ( (OS.indexOf("nt") > -1) || (OS.indexOf("2000") > -1) ) {
			p = r.exec("cmd.exe /c set");
        }
        else if ((OS.indexOf("unix") > -1) || (OS.indexOf("linux") > -1)) {
			p = r.exec("/bin/env");
        }
		else if (OS.indexOf("xp") > -1) {
			p = r.exec("cmd.exe /c set");
        }
		else if (OS.indexOf("vista") > -1) {
        	p = r.exec("cmd.exe /c set");
        }
		// Any other Windows (7, 10...) lists them with set; any other system (macOS...) with env.
		else {
			p = r.exec(OS.indexOf("windows") > -1 ? "cmd.exe /c set" : "env");
		}
		// The OS name is the starting result, so when the variable is not listed the caller gets
		// the OS name rather than an error.
		lStrValor = OS;
		BufferedReader br = new BufferedReader
		     (new InputStreamReader(p.getInputStream()));
		String line;
		// Each output line is split at its first '=', so a value may itself contain '='. The first
		// key that matches, ignoring case, ends the search.
		while( (line = br.readLine()) != null ) {
			int idx = line.indexOf('=');
			String key = line.substring(0, idx);
			String value = line.substring(idx + 1);
			if( key.equalsIgnoreCase(pStrVariable) ) {
				lStrValor = value;
				break;
			}
		}	
		br.close();
		
		// The empty-result error is raised only when the starting OS name was empty and no
		// variable matched.
		if( lStrValor.equalsIgnoreCase("")){
			ExcepcionUtilidades lObjExcepcion = new ExcepcionUtilidades();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_LEER_VARIABLE_ENTORNO);
			lObjExcepcion.setDescripcionError("No se ha podido leer la variable de entorno donde reside la política XML.");
			lObjExcepcion.setDescripcionErrorNativo("Resultado obtenido vacío" + "obtenerValorVariableEntorno(String)");
			throw lObjExcepcion;
			
		}
		else
			return lStrValor;
	} catch (IOException e) {
		ExcepcionUtilidades lObjExcepcion = new ExcepcionUtilidades();
		lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_LEER_VARIABLE_ENTORNO);
		lObjExcepcion.setDescripcionError("No se ha podido leer la variable de entorno donde reside la política XML.");
		lObjExcepcion.setDescripcionErrorNativo(e.toString() + "obtenerValorVariableEntorno(String)");
		throw lObjExcepcion;
		
	}
		
	}
	
	
	public static String BytestoBase64(byte[] pBytesOrigen){

		// The MIME encoder breaks the output into lines, so the result contains line separators.
		String lStrBase64 = Base64.getMimeEncoder().encodeToString(pBytesOrigen);
	   	
		return (lStrBase64);
		
	}


	    
	public static byte[] Base64toBytes(String pStrBase64) throws ExcepcionUtilidades{
		
		try{
		byte[] lBytDestino;
				
		lBytDestino = Base64.getMimeDecoder().decode(pStrBase64);

		return lBytDestino;
		
	} catch (IllegalArgumentException e) {
		ExcepcionUtilidades lObjExcepcion = new ExcepcionUtilidades();
		lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_DECODIFICAR_BASE64);
		lObjExcepcion.setDescripcionError("No se ha podido convertir a bytes el string indicado.");
		
		// This error carries no native description, unlike the file errors.
		throw lObjExcepcion;
		
	}
	}

	

	
	public static Vector Split(String pStrToSplit, String pStrSeparador) {

	      Vector lVectorSplited = new Vector();
	      
	      String lStrToSplit = pStrToSplit;
	      
	      int lIntInicio = 0;
	      // The remainder is cut after every separator, so each piece always starts at index 0 and
	      // lIntInicio stays 0. Example: "a,,b," with "," gives ["a", "", "b"], so inner empty
	      // pieces are kept and a trailing empty piece is dropped.
	      int lIntSeparador = lStrToSplit.indexOf(pStrSeparador);
	                
          while (lIntSeparador > -1) {
                
        	lVectorSplited.addElement(lStrToSplit.substring(lIntInicio, lIntSeparador)); 
            lStrToSplit = lStrToSplit.substring(lIntSeparador + pStrSeparador.length());
            lIntSeparador = lStrToSplit.indexOf(pStrSeparador);
            
          }

          if (lStrToSplit.length() > 0){
            lVectorSplited.addElement(lStrToSplit);
          }

          return(lVectorSplited);

    }

    public static String[] SplitToArray(String pStrToSplit, String pStrSeparador) {

          Vector lVectorSplited = new Vector();

          String lStrToSplit = pStrToSplit;

          int lIntInicio = 0;
          // Same cutting rule as Split. Example: "x=1" with "=" gives ["x", "1"], and "" gives an
          // empty array.
          int lIntSeparador = lStrToSplit.indexOf(pStrSeparador);

          while (lIntSeparador > -1) {

            lVectorSplited.addElement(lStrToSplit.substring(lIntInicio, lIntSeparador)); 
            lStrToSplit = lStrToSplit.substring(lIntSeparador + pStrSeparador.length());
            lIntSeparador = lStrToSplit.indexOf(pStrSeparador);

          }

          if (lStrToSplit.length() > 0){
            lVectorSplited.addElement(lStrToSplit);
          }
          
          String[] miArray = new String[lVectorSplited.size()];

          for(int i=0; lVectorSplited.size()>i; i++){
            miArray[i] = (new String((String)lVectorSplited.elementAt(i)));
          }

          return(miArray);
          

    }


	public static String obtenerValorPropiedad(String pStrPropiedad) throws ExcepcionUtilidades {
		
		try{	
		
			// The resource name is relative, so it is resolved next to this class in package
			// gva.ideas.
			InputStream lObjInput = Utilidades.class.getResourceAsStream("Ideas.properties");
			Properties lObjPropiedades = new Properties();

			lObjPropiedades.load(lObjInput);
			lObjInput.close();
			
			// A key that is absent returns null, not an exception.
			return lObjPropiedades.getProperty(pStrPropiedad);
		
		}	catch (Exception e) {
				
				ExcepcionUtilidades lObjExcepcion = new ExcepcionUtilidades();
				lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CARGA_PROPIEDADES);
				lObjExcepcion.setDescripcionError("No se ha podido leer la información del fichero de propiedades.");
							
				throw lObjExcepcion;
				
		}
			

	}



    public static String invertirDN(String pStrDN) {
		
		String lStrDN = "";
		
		String[] lStrSplit = SplitToArray(pStrDN, ",");
		
		// Pieces are joined last to first with ", " and are not trimmed. Example: "CN=a,O=b"
		// becomes "O=b, CN=a", and "CN=a, O=b" becomes " O=b, CN=a".
		for (int i=lStrSplit.length; i>0; i--){

			lStrDN += lStrSplit[i-1];
			if (i!=1)
				lStrDN += ", ";
			
		}
		
		return lStrDN;			
		
	}
    
    
    // Toma solo el byte bajo de cada par (UTF-16LE a un byte por caracter).
    public static byte[] fromUnicode(byte[] pBytUnicode) {
		// Only even-indexed bytes are kept and an odd final byte is dropped. Example:
		// {0x41,0x00,0x42,0x00} becomes {0x41,0x42}.
		byte[] lBytNormal = new byte[pBytUnicode.length/2];
		for (int i=0; i < lBytNormal.length; i++) 
			lBytNormal[i] = pBytUnicode[2*i];
		
		return lBytNormal;
	}	
    
    
    // Intercala un byte 0 tras cada byte (un byte por caracter a UTF-16LE).
    public static byte[] toUnicode(byte[] pBytNormal) {
		// Output is twice the input length. Example: {0x41} becomes {0x41,0x00}.
		byte[] lBytUnicode = new byte[2*pBytNormal.length];
		for (int j=0; j < pBytNormal.length; j++) {
			lBytUnicode[2*j] = pBytNormal[j];
			lBytUnicode[2*j + 1] = 0;
		}
		
		return lBytUnicode;
	
	}
    
    /**
	 * Guarda informacion (pasada en Base 64) a una ruta de disco.
	 * 
	 * @param pStrRuta Ruta donde se quiere guardar la informacion.
	 * @param pStrDatosBase64 Cadena en Base64 con informacion que se quiere guardar a disco.
	 * @throws ExcepcionUtilidades Excepcion con alguna incidencia.
	 */  
    
    public static void guardarInformacionBase64(String pStrRuta, String pStrDatosBase64) throws ExcepcionUtilidades{

    	// Decoding happens before the file is opened, so bad Base64 leaves the disk untouched.
    	byte[] lBytRes = Utilidades.Base64toBytes(pStrDatosBase64);
    	Utilidades.guardarInformacion(pStrRuta, lBytRes);
    	
   	}
    
    /**
	 * Lee de una ruta el contenido y lo devuelve en Base64.
	 * 
	 * @param pStrRuta Ruta donde se encuentra la informacion solicitada.
	 * @return Cadena en Base64 con la informacion solicitada.
	 * @throws ExcepcionUtilidades Excepcion con alguna incidencia.
	 */  
    
    public static String cargarInformacionBase64(String pStrRuta) throws ExcepcionUtilidades{


    	try {
			byte[] lBytB64 = Utilidades.cargarInformacion(pStrRuta);
			String lStrDatosB64 = Utilidades.BytestoBase64(lBytB64);
			return lStrDatosB64;
		} catch (Exception e) {
			ExcepcionUtilidades lObjExcepcion = new ExcepcionUtilidades();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_LEER_DISCO);
			lObjExcepcion.setDescripcionError("No se ha podido leer la información de disco.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " cargarInformacionBase64(String)");
			throw lObjExcepcion;		
		}
	}
    
    
    public static String BytestoString(byte[] pBytesOrigen){
    
    // Bytes are decoded with the platform default charset.
    String lStrResultado = new String(pBytesOrigen);
	
    return lStrResultado;
	
	}
    
    
    public static boolean existeProveedorCriptografico(String pStrIdentificadorProveedor){

    	boolean lBolExiste = false;
    	
    	Provider[] lObjProveedores = Security.getProviders();
    	
    	for (int i=0; i < lObjProveedores.length; i++){
    		
    		// Names are compared ignoring case, and the whole list is scanned even after a match.
    		if (lObjProveedores[i].getName().equalsIgnoreCase(pStrIdentificadorProveedor)) 
    			lBolExiste = true;
    	}
    	
    	return lBolExiste;
    }
    
    public static void insertarProveedorBouncy(){
    	
    	// The check ensures the provider is registered only once. addProvider places it at the
    	// lowest priority.
    	if (!existeProveedorCriptografico("BC")){
    		Security.addProvider(new BouncyCastleProvider());
    	}
    		
    }
    
    
    /**
	 * Transforma un objeto en formato DER a un objeto interno.
	 * 
	 * @param pBytDER Objeto en formato binario DER.
	 * @return Objeto interno.
	 * @throws ExcepcionUtilidades Excepcion con alguna incidencia.
	 */
	  
	protected static DERObject toDER(byte[] pBytDER) throws ExcepcionUtilidades{

		try {
			
			ByteArrayInputStream lObjIn = new ByteArrayInputStream(pBytDER);
			DERObject lObjRes=null;
			
			ASN1InputStream lObjDerOut = new ASN1InputStream(lObjIn);
			
			// Only the first ASN.1 object in the buffer is read, and any trailing bytes are
			// ignored.
			lObjRes = lObjDerOut.readObject();
			
			return lObjRes;
			
		} catch (IOException e) {
			e.printStackTrace();
			ExcepcionUtilidades lObjExcepcion = new ExcepcionUtilidades();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_TRATAR_OBJETO_DER);
			lObjExcepcion.setDescripcionError("Se ha producido un error en el tratamiento del objeto DER.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " fromDER(Object)");			
			throw lObjExcepcion;
			}
	   	}
	
	
	/**
	 * Convierte objeto interno en objeto en formato DER.
	 * 
	 * @param pObjObjeto Objeto interno.
	 * @return Objeto en formato binario DER.
	 * @throws ExcepcionUtilidades Excepcion con alguna incidencia.
	 */
	
	protected static byte[] fromDER(Object pObjObjeto) throws ExcepcionUtilidades{

		try {
			
			ByteArrayOutputStream lObjOut = new ByteArrayOutputStream();
			DEROutputStream lObjDerOut = new DEROutputStream(lObjOut);
			
			lObjDerOut.writeObject(pObjObjeto);
			// Closing flushes the DER stream before the buffered bytes are taken.
			lObjDerOut.close();

			return lObjOut.toByteArray();
			
		} catch (IOException e) {
			ExcepcionUtilidades lObjExcepcion = new ExcepcionUtilidades();
			lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_TRATAR_OBJETO_DER);
			lObjExcepcion.setDescripcionError("Se ha producido un error en el tratamiento del objeto DER.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString() + " toDER(Object)");
			throw lObjExcepcion;
			}
	   	}   

	
	/**
	 * Devuelve un elemento del DN del certificado X509.
	 * 
	 * @param pStrClave Elemento del que se desea obtener el valor (por ejemplo OU, CN, O, ...)
	 * @param pStrDN Nombre distinguido (DN)
	 * @return Valor del elemento deseado.
	 */
	
	public static String ExtraerItemDN(String pStrClave, String pStrDN){
		
		String lStrResult = "";
		String[] lArrayDN = Utilidades.SplitToArray(pStrDN, ",");
		
		for(int i=0; i<=lArrayDN.length-1; i++){
			
			String[] lArrayItem = Utilidades.SplitToArray(lArrayDN[i], "=");

			// The value is only the text between the first and second '=' of the item. When the
			// key repeats, the last match wins. A missing key returns "".
			if (lArrayItem[0].trim().equalsIgnoreCase(pStrClave)){
				lStrResult = lArrayItem[1].trim();
			}
		}
		
		return lStrResult;
		
	}

	
	/**
	 * Devuelve los múltiples valores de un elemento del DN del certificado X509.
	 * 
	 * @param pStrClave Elemento del que se desea obtener el valor (por ejemplo OU, CN, O, ...)
	 * @param pStrDN Nombre distinguido (DN)
	 * @return Valores del elemento deseado.
	 */
		
	public static String[] ExtraerItemsDN(String pStrClave, String pStrDN){
			
			Vector lVecResult = new Vector();
			String[] lArrayDN = Utilidades.SplitToArray(pStrDN, ",");
			
			for(int i=0; i<=lArrayDN.length-1; i++){				
				String[] lArrayItem = Utilidades.SplitToArray(lArrayDN[i], "=");
	
				// Every match is kept, in the order it appears in the DN.
				if (lArrayItem[0].trim().equalsIgnoreCase(pStrClave)){
					lVecResult.add(lArrayItem[1].trim());
				}
			}
			
			String[] result =new String[lVecResult.size()];
			lVecResult.toArray(result);
			
			return result;
			
		}    
	
}

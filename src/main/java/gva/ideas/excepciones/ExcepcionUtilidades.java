package gva.ideas.excepciones;

/**
 * Ser&aacute; lanzada por la clase de utilidades si se produce alguna
 * incidencia al acceder a disco o a las variables del sistema.<br>
 * &Eacute;sta es una clase derivada de ExcepcionPKI.
 * 
 * @see ExcepcionPKI
 */
public class ExcepcionUtilidades
	extends ExcepcionPKI {
	/**
	 * @uml.property  name="eRROR_ESCRIBIR_DISCO"
	 */
	public final int ERROR_ESCRIBIR_DISCO = 1;
	
	/**
	 * @uml.property  name="dES_ERROR_ESCRIBIR_DISCO"
	 */
	public final String DES_ERROR_ESCRIBIR_DISCO =
		"No se ha podido escribir la información a disco.";
		
	/**
	 * @uml.property  name="eRROR_LEER_DISCO"
	 */
	public final int ERROR_LEER_DISCO = 2;
	
	/**
	 * @uml.property  name="dES_ERROR_LEER_DISCO"
	 */
	public final String DES_ERROR_LEER_DISCO =
		"No se ha podido leer la información de disco.";
		
	/**
	 * @uml.property  name="eRROR_LEER_VARIABLE_ENTORNO"
	 */
	public final int ERROR_LEER_VARIABLE_ENTORNO = 3;
	
	/**
	 * @uml.property  name="dES_ERROR_LEER_VARIABLE_ENTORNO"
	 */
	public final String DES_ERROR_LEER_VARIABLE_ENTORNO =
		"No se ha podido leer la variable de entorno donde reside la " +
		"política XML.";
		
	/**
	 * @uml.property  name="eRROR_DECODIFICAR_BASE64"
	 */
	public final int ERROR_DECODIFICAR_BASE64 = 4;
	
	/**
	 * @uml.property  name="dES_ERROR_DECODIFICAR_BASE64"
	 */
	public final String DES_ERROR_DECODIFICAR_BASE64 =
		"No se ha podido convertir a bytes el string indicado.";
		
	/**
	 * @uml.property  name="eRROR_CARGA_PROPIEDADES"
	 */
	public final int ERROR_CARGA_PROPIEDADES = 5;
	
	/**
	 * @uml.property  name="dES_ERROR_CARGA_PROPIEDADES"
	 */
	public final String DES_ERROR_CARGA_PROPIEDADES =
		"No se ha podido leer la información del fichero de propiedades.";
		
	/**
	 * @uml.property  name="eRROR_TRATAR_OBJETO_DER"
	 */
	public final int ERROR_TRATAR_OBJETO_DER = 6;
	
	/**
	 * @uml.property  name="dES_ERROR_TRATAR_OBJETO_DER"
	 */
	public final String DES_ERROR_TRATAR_OBJETO_DER =
		"Se ha producido un error en el tratamiento del objeto DER.";
}

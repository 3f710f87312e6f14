package gva.ideas.excepciones;

/**
 * Esta excepci&oacute;n ser&aacute; lanzada al producirse errores en las
 * operaciones relacionadas con el manejo de TokenAutoridadValidacion.
 */
public class ExcepcionTokenAutoridadValidacion extends ExcepcionPKI {
	/**
	 * Error al intentar cargar el objeto.
	 */
	public final int CARGA_DE_FICHERO_NO_VALIDA = 1;
	
	/**
	 * Descripci&oacute;n del error al intentar cargar el objeto.
	 */
	public final String DES_CARGA_DE_FICHERO_NO_VALIDA =
		"La carga del fichero no se ha podido realizar.";
	
	/**
	 * Error al crear el objeto MIME.
	 */
	public final int ERROR_CREAR_OBJETO_MIME = 2;
	
	/**
	 * Descripci&oacute;n del error relacionado con la creaci&oacute;n del
	 * objeto MIME.
	 */
	public final String DES_ERROR_CREAR_OBJETO_MIME =
		"Ha fallado la creación del objeto MIME.";
	
	/**
	 * Error al crear el objeto SMIME.
	 */
	public final int ERROR_CREAR_OBJETO_SMIME = 3;
	
	/**
	 * Descripci&oacute;n amigable del error relacionado con la creaci&oacute;n
	 * del objeto SMIME.
	 */
	public final String DES_ERROR_CREAR_OBJETO_SMIME =
		"Ha fallado la creación del objeto SMIME.";
	
	/**
	 * Error al intentar obtener el certificado del firmante.
	 */
	public final int ERROR_OBTENER_CERTIFICADO = 4;
	
	/**
	 * Descripci&oacute;n del error al intentar obtener el certificado del
	 * firmante.
	 */
	public final String DES_ERROR_OBTENER_CERTIFICADO =
		"Ha fallado la obtención del certificado.";
	
	/**
	 * Error al validar el certificado del firmante.
	 */
	public final int CERTIFICADO_NO_VALIDO = 5;
	
	/**
	 * Descripci&oacute;n del error al validar el certificado del firmante.
	 */
	public final String DES_CERTIFICADO_NO_VALIDO =
		"El certificado del firmante no ha sido validado.";
	
	/**
	 * Error al utilizar una instancia de un objeto no inicializado
	 * correctamente.
	 */
	public final int OBJETO_NO_INICIALIZADO = 6;
	
	/**
	 * Descripci&oacute;n del error al utilizar una instancia de un objeto no
	 * inicializado correctamente.
	 */
	public final String DES_OBJETO_NO_INICIALIZADO =
		"El objeto no se encuentra inicializado.";
	
	/**
	 * Error al leer los datos firmados.
	 */
	public final int ERROR_LEER_DATOS = 7;
	
	/**
	 * Descripci&oacute;n del error al leer los datos firmados.
	 */
	public final String DES_ERROR_LEER_DATOS =
		"No se han podido leer los datos.";
	
	/**
	 * Indica que ha habido un error al comprobar la firma de datos.
	 */
	public final int ERROR_COMPROBAR_FIRMA_USUARIO = 8;
	
	/**
	 * Descripci&oacute;n del error relacionado con la comprobación de la firma
	 * de datos.
	 */
	public final String DES_ERROR_COMPROBAR_FIRMA_USUARIO =
		"No se han podido comprobar la Firma Digital del Usuario.";
	
	/**
	 * Indica que ha habido un error al comprobar el token OCSP.
	 */
	public final int ERROR_COMPROBAR_TOKEN_OCSP = 9;
	
	/**
	 * Descrici&oacute;n del error relacionado con la comprobaci&oacute;n del
	 * token OCSP.
	 */
	public final String DES_ERROR_COMPROBAR_TOKEN_OCSP =
		"No se han podido comprobar la respuesta OCSP del certificado del usuario.";
	
	/**
	 * Indica que ha habido un error al obtener la hora de sellado.
	 */
	public final int ERROR_OBTENER_HORA_SELLADO = 10;
	
	/**
	 * Descrici&oacute;n del error relacionado con la obtenci&oacute;n de la
	 * hora de sellado.
	 */
	public final String DES_ERROR_OBTENER_HORA_SELLADO =
		"No se han podido leer el Sello de Tiempo.";
}

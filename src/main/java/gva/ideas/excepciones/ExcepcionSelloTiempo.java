package gva.ideas.excepciones;

/**
 * Ser&aacute; lanzada si se producen errores al crear el Sello de Tiempo.
 * 
 * @see ExcepcionPKI
 */
public class ExcepcionSelloTiempo
	extends ExcepcionPKI{
	
	/**
	 * @uml.property  name="eRROR_TRATAR_OBJETO_DER"
	 */
	public final int ERROR_TRATAR_OBJETO_DER = 1;
	
	/**
	 * @uml.property  name="dES_ERROR_TRATAR_OBJETO_DER"
	 */
	public final String DES_ERROR_TRATAR_OBJETO_DER =
		"Se ha producido un error en el tratamiento del objeto DER.";
		
	/**
	 * @uml.property  name="cARGA_DE_FICHERO_NO_VALIDA"
	 */
	public final int CARGA_DE_FICHERO_NO_VALIDA = 2;
	
	/**
	 * @uml.property  name="dES_CARGA_DE_FICHERO_NO_VALIDA"
	 */
	public final String DES_CARGA_DE_FICHERO_NO_VALIDA =
		"La carga del fichero no se ha podido realizar.";
		
	/**
	 * @uml.property  name="eRROR_CREAR_HASH_DATOS"
	 */
	public final int ERROR_CREAR_HASH_DATOS = 3;
	
	/**
	 * @uml.property  name="dES_ERROR_CREAR_HASH_DATOS"
	 */
	public final String DES_ERROR_CREAR_HASH_DATOS =
		"Se ha producido un error en la creación del hash de los datos.";
		
	/**
	 * @uml.property  name="eRROR_GUARDAR_SELLOTIEMPO"
	 */
	public final int ERROR_GUARDAR_SELLOTIEMPO = 4;
	
	/**
	 * @uml.property  name="dES_ERROR_GUARDAR_SELLOTIEMPO"
	 */
	public final String DES_ERROR_GUARDAR_SELLOTIEMPO =
		"Se ha producido un error al guardar el sello de tiempo a disco.";
		
	/**
	 * @uml.property  name="oBJETO_NO_CARGADO"
	 */
	public final int OBJETO_NO_CARGADO = 5;
	
	/**
	 * @uml.property  name="dES_OBJETO_NO_CARGADO"
	 */
	public final String DES_OBJETO_NO_CARGADO =
		"No es posible realizar la operación ya que el objeto no se encuentra cargado";
		
	/**
	 * @uml.property  name="eRROR_CREAR_SELLOTIEMPO"
	 */
	public final int ERROR_CREAR_SELLOTIEMPO = 6;
	
	/**
	 * @uml.property  name="dES_ERROR_CREAR_SELLOTIEMPO"
	 */
	public final String DES_ERROR_CREAR_SELLOTIEMPO = 
		"Se ha producido un error al crear el sello de tiempo";
	
	/**
	 * @uml.property  name="eRROR_UTILIDADES_IDEAS"
	 */
	public final int ERROR_UTILIDADES_IDEAS = 7;
	
	/**
	 * @uml.property  name="dES_ERROR_UTILIDADES_IDEAS"
	 */
	public final String DES_ERROR_UTILIDADES_IDEAS = 
		"Se ha producido un error al utilizar la clase utilidades.";
		
	/**
	 * @uml.property  name="eRROR_CREACION_CERTIFICADO"
	 */
	public final int ERROR_CREACION_CERTIFICADO = 8;
	
	/**
	 * @uml.property  name="dES_CREACION_CERTIFICADO"
	 */
	public final String DES_CREACION_CERTIFICADO = 
		"Se ha producido un error al crear el certificado.";
	
	/**
	 * @uml.property  name="eRROR_OBTENCION_TIME_STAMP_AUTHORITY"
	 */
	public final int ERROR_OBTENCION_TIME_STAMP_AUTHORITY = 9;
	
	/**
	 * @uml.property  name="dES_OBTENCION_TIME_STAMP_AUTHORITY"
	 */
	public final String DES_OBTENCION_TIME_STAMP_AUTHORITY = 
		"Se ha producido un error al obtener la TSA.";
}

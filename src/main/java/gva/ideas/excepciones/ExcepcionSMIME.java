package gva.ideas.excepciones;

/**
 * Ser&aacute; lanzada si se producen errores al crear, firmar y/o enviar el
 * correo electr&oacute;nico.<br>
 * &Eacute;sta es una clase derivada de ExcepcionPKI.
 */
public class ExcepcionSMIME extends ExcepcionPKI {
	/**
	 * Error al a&ntilde;adir un destinatario de tipo para (TO).
	 */
	public final int ERROR_ANADIR_TO = 1;
	
	/**
	 * Descripci&oacute;n del error al a&ntilde;adir un destinatario de tipo
	 * para (TO).
	 */
	public final String DES_ERROR_ANADIR_TO =
		"Se ha producido un error al añadir un destinatario de tipo 'PARA' (TO)";
	
	/**
	 * Error al a&ntilde;adir un destinatario de tipo copia (CC).
	 */
	public final int ERROR_ANADIR_CC = 2;
	
	/**
	 * Descripci&oacute;n del error al a&ntilde;adir un destinatario de tipo
	 * copia (CC).
	 */
	public final String DES_ERROR_ANADIR_CC =
		"Se ha producido un error al añadir un destinatario de tipo 'COPIA' (CC)";
	
	/**
	 * Error al a&ntilde;adir un destinatario de tipo copia oculta(BCC).
	 */
	public final int ERROR_ANADIR_BCC = 3;
	
	/**
	 * Descripci&oacute;n del error al a&ntilde;adir un destinatario de tipo
	 * copia oculta (BCC).
	 */
	public final String DES_ERROR_ANADIR_BCC =
		"Se ha producido un error al añadir un destinatario de tipo " +
		"'COPIA OCULTA' (BCC)";
	
	/**
	 * Error al cargar el <code>asunto</code> del mensaje.
	 */
	public final int ERROR_ESTABLECER_ASUNTO = 4;
	
	/**
	 * Descripci&oacute;n del error al cargar el <code>asunto</code> del
	 * mensaje.
	 */
	public final String DES_ERROR_ESTABLECER_ASUNTO =
		"Se ha producido un error al establecer el asunto del mensaje.";
	
	/**
	 * Error al a&ntilde;adir el texto del mensaje.
	 */
	public final int ERROR_ESTABLECER_MENSAJE = 5;
	
	/**
	 * Descripci&oacute;n del error al a&ntilde;adir el texto del mensaje.
	 */
	public final String DES_ERROR_ESTABLECER_MENSAJE =
		"Se ha producido un error al establecer el cuerpo del mensaje.";
	
	/**
	 * Error al generar la firma del mensaje.
	 */
	public final int ERROR_FIRMAR = 6;
	
	/**
	 * Descripci&oacute;n del error al generar la firma del mensaje.
	 */
	public final String DES_ERROR_FIRMAR =
		"Se ha producido un error al firmar.";
	
	/**
	 * Error al enviar el mensaje.
	 */
	public final int ERROR_ENVIAR = 7;
	
	/**
	 * Descripci&oacute;n amigable del error relacionado con el env&iacute;o
	 * del mensaje.
	 */
	public final String DES_ERROR_ENVIAR =
		"Se ha producido un error al enviar el mensaje, compruebe que la " +
		"configuración es correcta.";
		
	/**
	 * Error al crear el objeto SMIME.
	 */
	public final int ERROR_CREAR_SMIME = 8;
	
	/**
	 * Descripci&oacute;n del error al crear el objeto SMIME.
	 */
	public final String DES_ERROR_CREAR_SMIME =
		"Se ha producido un error al crear el objeto SMIME.";
		
	/**
	 * Error al intentar a&ntilde;adir un anexo.
	 */
	public final int ERROR_ANADIR_ANEXO = 9;
	
	/**
	 * Descripci&oacute;n del error al intentar a&ntilde;adir un anexo.
	 */
	public final String DES_ERROR_ANADIR_ANEXO =
		"La ruta del fichero seleccionado como anexo no es correcta.";
		
	/**
	 * Error al establecer el formato del mensaje.
	 */
	public final int ERROR_FORMATO_MENSAJE = 10;
	
	/**
	 * Descripci&oacute;n del error al establecer el formato del mensaje.
	 */
	public final String DES_ERROR_FORMATO_MENSAJE =
		"El formato especificado para el mensaje no es válido.";
		
	/**
	 * Error al cifrar el mensaje debido a un problema con los certificados.
	 */
	public final int ERROR_CERTIFICADOS = 11;
	
	/**
	 * Descripci&oacute;n del error al cifrar el mensaje debido a un problema
	 * con los certificados.
	 */
	public final String DES_ERROR_CERTIFICADOS =
		"No se han encontrado certificados de cifrado para todos los destinatarios.";
}

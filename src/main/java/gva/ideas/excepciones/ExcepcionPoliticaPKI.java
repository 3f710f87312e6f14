package gva.ideas.excepciones;

/**
 * Clase para el conjunto de excepciones que pueden producirse al crear, leer y
 * comprobar un objeto PoliticaPKI.
 */
public class ExcepcionPoliticaPKI extends ExcepcionPKI {
	/**
	 * Constante que identifica el error al crear un objeto del tipo
	 * PoliticaPKI.
	 */
	public final int ERROR_INSTANCIAR_POLITICA = 1;
	
	/**
	 * Constante con una descripci&oacute;n amigable del error al instanciar un
	 * objeto del tipo PoliticaPKI.
	 */
	public final String DES_ERROR_INSTANCIAR_POLITICA =
		"No se ha podido crear una instancia de la política.";
	
	/**
	 * Constante que identifica el error al leer la pol&iacute;tica de disco.
	 */
	public final int ERROR_LEER_DISCO = 2;
	
	/**
	 * Constante que contiene una descripci&oacute;n amigable del error al
	 * leer los datos de disco.
	 */
	public final String DES_ERROR_LEER_DISCO =
		"No se ha podido leer la política.";
	
	/**
	 * Constante que identifica el error al obtener el algoritmo de firma
	 * digital de una PoliticaPKI.
	 */
	public final int ERROR_LEER_ALGORITMO_FIRMA = 3;
	
	/**
	 * Constante con una descripci&oacute;n amigable del error al leer el
	 * algoritmo de firma digital de una PoliticaPKI.
	 */
	public final String DES_ERROR_LEER_ALGORITMO_FIRMA =
		"No se ha podido leer de la política el Algoritmo de Firma Digital.";
		
	/**
	 * Constante que identifica el error al obtener el algoritmo de
	 * encriptaci&oacute;n de una Pol&iacute;tica.
	 */
	public final int ERROR_LEER_ALGORITMO_ENCRIPTACION = 4;
	
	/**
	 * Constante con una descripci&oacute;n del error al leer el algoritmo
	 * de encriptaci&oacute;n de una PoliticaPKI.
	 */
	public final String DES_ERROR_LEER_ALGORITMO_ENCRIPTACION =
		"No se ha podido leer de la política el Algoritmo de Encriptación.";
		
	/**
	 * Codes 5 to 7 cover the three remote service addresses read from the policy. They are
	 * instance fields, not static, so callers need an exception object to read them. Numbers
	 * repeat across the other exception classes, so a code only identifies an error together with
	 * this class.
	 */
	public final int ERROR_LEER_DIRECCION_DIRECTORIO = 5;
	public final String DES_ERROR_LEER_DIRECCION_DIRECTORIO =
		"No se ha podido leer de la política la dirección del LDAP.";
		
	/**
	 * Pairs with DES_ERROR_LEER_DIRECCION_OCSP. Each code has one DES_ string, and the two must be
	 * added or removed together.
	 */
	public final int ERROR_LEER_DIRECCION_OCSP = 6;
	public final String DES_ERROR_LEER_DIRECCION_OCSP =
		"No se ha podido leer de la política la dirección del OCSP.";
		
	public final int ERROR_LEER_DIRECCION_TSS = 7;
	public final String DES_ERROR_LEER_DIRECCION_TSS =
		"No se ha podido leer de la política la dirección del TimeStamp Server.";
		
	/**
	 * Key encapsulation algorithm read failure. ERROR_ANADIR_ALGS_KEYWRAPPING (18) is the matching
	 * error when adding these algorithms.
	 */
	public final int ERROR_LEER_ALGORITMO_ENCAPSULACION = 8;
	public final String DES_ERROR_LEER_ALGORITMO_ENCAPSULACION =
		"No se ha podido leer de la política el Algoritmo de Encapsulacion.";
	
	/**
	 * Checks of a certificate issuer or of the policy file signature. These differ from the read
	 * errors above.
	 */
	public final int ERROR_COMPROBAR_VALIDEZ_EMISOR = 9;
	public final String DES_ERROR_COMPROBAR_VALIDEZ_EMISOR =
		"No se ha podido comprobar la validez del emisor del certificado contra la política.";
	
	public final int ERROR_COMPROBAR_FIRMA_POLITICA = 10;
	public final String DES_ERROR_COMPROBAR_FIRMA_POLITICA =
		"No se ha validado la firma del fichero de Política.";
		
	/**
	 * Codes 11 to 14 cover building the parts of a new policy, not reading one from disk.
	 */
	public final int ERROR_CREAR_INFO_ADMINISTRATIVA = 11;
	public final String DES_ERROR_CREAR_INFO_ADMINISTRATIVA =
		"Se ha producido un error al crear la información administrativa de la política.";
	
	public final int ERROR_CREAR_DESCRIPCION_POLITICA = 12;
	public final String DES_ERROR_CREAR_DESCRIPCION_POLITICA =
		"Se ha producido un error al crear la descripción de la política.";
		
	public final int ERROR_CREAR_REGLAS_ADMINISTRACION = 13;
	public final String DES_ERROR_CREAR_REGLAS_ADMINISTRACION =
		"Se ha producido un error al crear las reglas administrativas de la política.";
		
		
	public final int ERROR_CREAR_PERFILES_CLAVE = 14;
	public final String DES_ERROR_CREAR_PERFILES_CLAVE =
		"Se ha producido un error al crear los perfiles de clave.";
	
	/**
	 * Codes 15 to 20 cover adding rules, default algorithms and service addresses to a policy. New
	 * codes continue from 21 so that each number in this class stays unique.
	 */
	public final int ERROR_ANADIR_REGLA_USO_SERVICIO_SEGURIDAD = 15;
	public final String DES_ERROR_ANADIR_REGLA_USO_SERVICIO_SEGURIDAD =
		"Se ha producido un error al añadir una regla genérica de uso de servicio de seguridad.";
	
	public final int ERROR_ANADIR_REGLA_AUDITORIA = 16;
	public final String DES_ERROR_ANADIR_REGLA_AUDITORIA =
		"Se ha producido un error al añadir una regla de Auditoría.";
	
	public final int ERROR_ANADIR_ALGS_FIRMA = 17;
	public final String DES_ERROR_ANADIR_ALGS_FIRMA =
		"Se ha producido un error al añadir los algoritmos de firma digital por defecto.";
	
	public final int ERROR_ANADIR_ALGS_KEYWRAPPING = 18;
	public final String DES_ERROR_ANADIR_ALGS_KEYWRAPPING =
		"Se ha producido un error al añadir los algoritmos espefificos de encapsulación de llave.";
	
	public final int ERROR_ANADIR_ALGS_ENCRIPTACION = 19;
	public final String DES_ERROR_ANADIR_ALGS_ENCRIPTACION =
		"Se ha producido un error al añadir los algoritmos de encriptación por defecto.";
	
	/**
	 * Covers adding the LDAP, OCSP and TSS addresses together. The per-address read errors are
	 * codes 5 to 7.
	 */
	public final int ERROR_ANADIR_INFO_LOCALIZADORES_REMOTOS_SERVICIOS = 20;
	public final String DES_ERROR_ANADIR_INFO_LOCALIZADORES_REMOTOS_SERVICIOS =
		"Se ha producido un error al añadir las direcciones de los localizadores remotos de servicios (LDAP, OCSP y TSS).";
}

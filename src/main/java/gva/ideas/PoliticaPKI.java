package gva.ideas;

import gva.ideas.excepciones.ExcepcionPoliticaPKI;

/**
 * Esta clase pretende modelar una política de uso de certificados X.509.
 */
public class PoliticaPKI {

	/**
	 * Inicializa una instancia nueva de la PolíticaPKI a partir de un fichero.
	 *
	 * @param pStrRutaPolitica Ruta del fichero con la política PKI
	 * @throws ExcepcionPoliticaPKI siempre; funcionalidad no disponible en esta version del API
	 */
	public PoliticaPKI(String pStrRutaPolitica) throws ExcepcionPoliticaPKI {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
		// Lanza la excepcion
		throw (lObjExcepcion);
	}

	/**
	 * Inicializa una nueva instancia de la Política PKI.
	 *
	 * @throws ExcepcionPoliticaPKI siempre; funcionalidad no disponible en esta version del API
	 */
	public PoliticaPKI() throws ExcepcionPoliticaPKI {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
		// Lanza la excepcion
		throw (lObjExcepcion);
	}

	/**
	 * Devuelve el algoritmo de firma electronica utilizado.
	 * @return el algoritmo utilizado en la firma
	 * @throws ExcepcionPoliticaPKI siempre; funcionalidad no disponible en esta version del API
	 */
	public String getAlgoritmoFirma() throws ExcepcionPoliticaPKI {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");

		// Lanza la excepcion
		throw (lObjExcepcion);
	}

	/**
	 * Devuelve el algoritmo de cifrado electronico estipulado en la política
	 * actual.
	 * @return Algoritmo de cifrado (de datos)
	 * @throws ExcepcionPoliticaPKI siempre; funcionalidad no disponible en esta version del API
	 */
	public String getAlgoritmoCifrado() throws ExcepcionPoliticaPKI {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");

		// Lanza la excepcion
		throw (lObjExcepcion);
	}

	/**
	 * Devuelve el algoritmo de encapsulacion de la llave publica para cifrado.
	 * @return una ristra con el algoritmo utilizado para la encapsulacion
	 * @throws ExcepcionPoliticaPKI siempre; funcionalidad no disponible en esta version del API
	 */
	public String getAlgoritmoEncapsulacion() throws ExcepcionPoliticaPKI {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
		// Lanza la excepcion
		throw (lObjExcepcion);
	}

	/**
	 * Obtiene la direccion del Directorio (LDAP) vinculado a la politica PKI
	 * de la aplicación.
	 * @return una ristra con la ruta del directorio
	 * @throws ExcepcionPoliticaPKI siempre; funcionalidad no disponible en esta version del API
	 */
	public String getDireccionDirectorio() throws ExcepcionPoliticaPKI {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");

		// Lanza la excepcion
		throw (lObjExcepcion);
	}

	/**
	 * Obtiene la direccion del servicio de validacion de cerfificados PKI
	 * mediante OCSP vinculado a la aplicación.
	 * @return direccion OCSP
	 * @throws ExcepcionPoliticaPKI siempre; funcionalidad no disponible en esta version del API
	 */
	public String getDireccionOCSP() throws ExcepcionPoliticaPKI {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
		// Lanza la excepcion
		throw (lObjExcepcion);
	}

	/**
	 * Obtiene las direcciones del servicio de sello de tiempo.
	 * @return direcciones del TSS
	 * @throws ExcepcionPoliticaPKI siempre; funcionalidad no disponible en esta version del API
	 */
	public String getDireccionTSS() throws ExcepcionPoliticaPKI {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
		// Lanza la excepcion
		throw (lObjExcepcion);
	}

	/**
	 * Devuelve la cadena que identifica a la politica del servicio de Sello de
	 * Tiempo.
	 *
	 * @return cadena con la política de uso
	 * @throws Exception siempre; funcionalidad no disponible en esta version del API
	 */
	public String getTSS_tsa_policy() throws Exception {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
		// lanza la excepcion
		throw (lObjExcepcion);
	}

	/**
	 * Devuelve la cadena que identifica al cliente al servicio de Sello de
	 * Tiempo.
	 *
	 * @return cadena con un identificador de cliente
	 * @throws Exception siempre; funcionalidad no disponible en esta version del API
	 */
	public String getTSS_client_name() throws Exception {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
		// lanza la excepcion
		throw (lObjExcepcion);
	}

	/**
	 * Obtiene y devuelve el algoritmo utilizado en el proceso de Sello de Tiempo.
	 *
	 * @return el algoritmo de seguridad usado para la obtencion del sello de tiempo
	 * @throws Exception siempre; funcionalidad no disponible en esta version del API
	 */
	public String getTSS_hash_algorithm() throws Exception {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
		// lanza la excepcion
		throw (lObjExcepcion);
	}

	/**
	 * Comprueba si una autoridad certificadora es valida.
	 *
	 * @param pStrCADN DN de la AC a comprobar
	 * @return booleano indicando si lo encuentra en la lista de politicas (true)
	 * o false en caso contrario
	 * @throws ExcepcionPoliticaPKI siempre; funcionalidad no disponible en esta version del API
	 */
	public boolean comprobarCAValida(String pStrCADN) throws ExcepcionPoliticaPKI {
		// declara excepcion
		ExcepcionPoliticaPKI lObjExcepcion = new ExcepcionPoliticaPKI();
		// Asigna el atributo especifico de la excepcion
		lObjExcepcion.setCodigoError(lObjExcepcion.FUNCIONALIDAD_NO_IMPLEMENTADA);
		// Asigna informacion textual sobre el error de la excepcion
		lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
		// Lanza la excepcion
		throw (lObjExcepcion);

	}
}

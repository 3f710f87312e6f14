package gva.ideas.excepciones;

/** Clase base para las excepciones del componente Cliente OCSP.
 */
public class ExcepcionOCSP
    extends ExcepcionPKI {

    /** C&oacute;digo de error. */
    public final int ERROR_CREAR_CONSULTA = 1;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_CREAR_CONSULTA =
        "No se ha podido crear una consulta OCSP.";

}

package gva.ideas.excepciones;

/** Clase base para las excepciones del componente gestor de CRL.
 */
public class ExcepcionCRL
    extends ExcepcionPKI {

    /** C&oacute;digo de error. */
    public final int ERROR_CARGAR_CRL = 1;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_CARGAR_CRL =
        "No se ha podido cargar la CRL de disco.";

    /** C&oacute;digo de error interno. */
    public final int ERROR_GUARDAR_CRL = 2;

    /** Descripci&oacute;n del error interno. */
    public final String DES_ERROR_GUARDAR_CRL =
        "No se ha podido guardar la CRL a disco.";
}

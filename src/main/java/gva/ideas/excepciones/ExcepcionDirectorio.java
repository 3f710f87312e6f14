package gva.ideas.excepciones;

/** Clase base para las excepciones del componente gestor de directorio.
 */
public class ExcepcionDirectorio
    extends ExcepcionPKI {

    /** C&oacute;digo de error. */
    public final int CONEXION_DIRECTORIO_INCORRECTA = 1;

    /** Descripci&oacute;n del error. */
    public final String DES_CONEXION_DIRECTORIO_INCORRECTA =
        "No se ha podido conectar con el directorio LDAP.";

    /** C&oacute;digo de error. */
    public final int CERTIFICADO_NO_ENCONTRADO_EN_DIRECTORIO = 2;

    /** Descripci&oacute;n del error. */
    public final String DES_CERTIFICADO_NO_ENCONTRADO_EN_DIRECTORIO =
        "No se ha encontrado el certificado en el directorio LDAP.";

    /** C&oacute;digo de error. */
    public final int DN_NO_VALIDO = 3;

    /** Descripci&oacute;n del error. */
    public final String DES_DN_NO_VALIDO =
            "El DN suministrado como parámetro no es valido.";

    /** C&oacute;digo de error. */
    public final int OBTENCION_CRL_NO_VALIDA = 4;

    /** Descripci&oacute;n del error. */
    public final String DES_OBTENCION_CRL_NO_VALIDA =
        "No se ha podido cargar la CRL del directorio LDAP.";

    /** C&oacute;digo de error. */
    public final int ERROR_PARAMETRO_POLITICA = 5;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_PARAMETRO_POLITICA =
        "Este método no recibe como parámetro una ruta de un fichero de Política XML. \n" +
        " Utilice este Constructor con una URL válida de un directorio LDAP, o utilice" +
        " el Constructor de la clase sin parámetros.";
}

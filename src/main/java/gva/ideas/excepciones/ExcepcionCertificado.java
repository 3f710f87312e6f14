package gva.ideas.excepciones;

/** Clase base para las excepciones del componente certificado.
 */
public class ExcepcionCertificado
    extends ExcepcionPKI{

    /** C&oacute;digo de error. */
    public final int CARGA_DE_FICHERO_NO_VALIDA = 1;

    /** Descripci&oacute;n del error. */
    public final String DES_CARGA_DE_FICHERO_NO_VALIDA =
        "La carga del fichero no se ha podido realizar.";

    /** C&oacute;digo de error. */
    public final int CARGA_FICHERO_POLITICA_NO_VALIDA = 2;

    /** Descripci&oacute;n del error. */
    public final String DES_CARGA_FICHERO_POLITICA_NO_VALIDA =
        "No se ha podido cargar de disco el fichero XML con la política.";

    /** C&oacute;digo de error. */
    public final int OPERACION_VERIFICAR_CERTIFICADO_NO_VALIDA = 3;

    /** Descripci&oacute;n del error. */
    public final String DES_OPERACION_VERIFICAR_CERTIFICADO_NO_VALIDA =
        "Ha fallado la operación criptográfica de verificar el certificado.";

    /** C&oacute;digo de error. */
    public final int IMPORTACION_CERT_NO_VALIDA = 4;

    /** Descripci&oacute;n del error. */
    public final String DES_IMPORTACION_CERT_NO_VALIDA =
        "Ha fallado la importación desde el fichero en formato DER del certificado.";

    /** C&oacute;digo de error. */
    public final int OPERACION_AUTOFIRMADO_NO_VALIDA = 5;

    /** Descripci&oacute;n del error. */
    public final String DES_OPERACION_AUTOFIRMADO_NO_VALIDA =
        "Ha fallado la comprobación de si el certificado está autofirmado.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_EMAIL = 6;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_EMAIL =
        "No se ha podido obtener el email del certificado.";

    /** C&oacute;digo de error. */
    public final int EXPORTACION_CERT_NO_VALIDA = 7;

    /** Descripci&oacute;n del error. */
    public final String DES_EXPORTACION_CERT_NO_VALIDA =
        "Ha fallado la exportacion del certificado a formato DER.";

    /** C&oacute;digo de error. */
    public final int ERROR_GUARDAR_A_DISCO = 8;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_GUARDAR_A_DISCO =
        "No se ha podido guardar a disco el certificado.";

    /** C&oacute;digo de error. */
    public final int ERROR_COMPROBAR_EMISOR = 9;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_COMPROBAR_EMISOR =
        "No se ha podido comprobar la autenticidad del emisor del certificado.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_NIF_APLICACION = 10;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_NIF_APLICACION =
        "Se ha intentado obtener el NIF de un Certificado de tipo Aplicación.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_NIF = 11;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_NIF =
        "No se ha podido obtener el NIF del Certificado.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_TIPO = 12;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_TIPO =
        "No se ha podido obtener el tipo del Certificado.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_CDP = 14;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_CDP =
        "No se ha podido obtener el CRL Distribution Point del Certificado.";

    /** C&oacute;digo de error. */
    public final int ERROR_BOUNCY_INCOMPATIBLE = 15;

    /** Descripci&oacute;n del error. */
    public final String DES_BOUNCY_INCOMPATIBLE =
        "Versión incompatible de BouncyCastle (recomendada : v135).";

    /** C&oacute;digo de error. */
    public final int ERROR_TIPO_CERTIFICADO_INCOMPATIBLE = 16;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_TIPO_CERTIFICADO_INCOMPATIBLE =
        "El certificado no es compatible con la propiedad solicitada.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_NOMBRE = 17;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_NOMBRE =
        "No se ha podido obtener el nombre del suscriptor del certificado.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_APELLIDOS = 18;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_APELLIDOS =
        "No se han podido obtener los apellidos del suscriptor del certificado.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_APELLIDO = 19;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_APELLIDO =
        "No se ha podido obtener el apellido del suscriptor del certificado.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_CIF = 20;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_CIF =
        "No se ha podido obtener el cif de la entidad suscriptora del certificado.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_NOMBRE_ENTIDAD = 21;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_NOMBRE_ENTIDAD =
        "No se ha podido obtener el nombre de la entidad suscriptora del certificado.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_CARGO = 22;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_CARGO =
        "No se ha podido obtener el cargo del suscriptor del certificado.";

    /** C&oacute;digo de error. */
    public final int ERROR_OBTENER_NIP = 23;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_OBTENER_NIP =
        "No se ha podido obtener el número de identificación personal " +
        "del suscriptor del certificado.";
}

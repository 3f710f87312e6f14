package gva.ideas.excepciones;

/** Clase base para las excepciones del componente dispositivo
 *  criptogr&aacute;fico de almacenamiento de identifiaci&oacute;n
 *  (tarjeta inteligente, fichero PKCS#12).
 */
public class ExcepcionDispositivoPKI
    extends ExcepcionPKI {

    // =======  CÓDIGOS DE ERROR   ========//

    /** C&oacute;digo de error. */
    public final int FICHERO_NO_EXISTE = 1;

    /** Descripci&oacute;n del error. */
    public final String DES_FICHERO_NO_EXISTE =
            "El fichero seleccionado para cargar el dispositivo no existe.";

    /** C&oacute;digo de error. */
    public final int NO_SE_PUEDE_ABRIR_DISPOSITIVO = 2;

    /** Descripci&oacute;n del error. */
    public final String DES_NO_SE_PUEDE_ABRIR_DISPOSITIVO =
            "El fichero seleccionado para cargar el dispositivo no existe.";

    /** C&oacute;digo de error. */
    public final int CONVERSION_NO_VALIDA = 3;

    /** Descripci&oacute;n del error. */
    public final String DES_CONVERSION_NO_VALIDA =
        "La conversión a/desde formato DER no se ha podido realizar.";

    /** C&oacute;digo de error. */
    public final int OBTENCION_CERT_FIRMA_NO_VALIDO = 4;

    /** Descripci&oacute;n del error. */
    public final String DES_OBTENCION_CERT_FIRMA_NO_VALIDO =
        "La importación del certificado válido para firma digital no se ha podido realizar.";

    /** C&oacute;digo de error. */
    public final int OBTENCION_CERT_CIFRADO_NO_VALIDO = 5;

    /** Descripci&oacute;n del error. */
    public final String DES_OBTENCION_CERT_CIFRADO_NO_VALIDO =
        "La importación del certificado válido para cifrado no se ha podido realizar.";

    /** C&oacute;digo de error. */
    public final int EXPORTACION_CERT_NO_VALIDA = 6;

    /** Descripci&oacute;n del error. */
    public final String DES_EXPORTACION_CERT_NO_VALIDA =
        "No se ha podido exportar el certificado a la ruta especificada.";

    /** C&oacute;digo de error. */
    public final int IMPOSIBLE_OBTENER_CLAVE_PRIVADA = 7;

    /** Descripci&oacute;n del error. */
    public final String DES_IMPOSIBLE_OBTENER_CLAVE_PRIVADA =
        "No se ha podido extraer la clave privada del certificado.";

    /** C&oacute;digo de error. */
    public final int CONEXION_MOTOR_ENCRIPTACION_INCORRECTA = 8;

    /** Descripci&oacute;n del error. */
    public final String DES_CONEXION_MOTOR_ENCRIPTACION_INCORRECTA =
        "No se ha podido abrir el dispositivo (fichero .p12 ó tarjeta inteligente).";

    /** C&oacute;digo de error. */
    public final int DESCONEXION_MOTOR_ENCRIPTACION_INCORRECTA = 9;

    /** Descripci&oacute;n del error. */
    public final String DES_DESCONEXION_MOTOR_ENCRIPTACION_INCORRECTA =
        "No se ha podido cerrar el dispositivo (fichero .p12 ó tarjeta inteligente).";

    /** C&oacute;digo de error. */
    public final int OPERACION_FIRMA_NO_VALIDA = 10;

    /** Descripci&oacute;n del error. */
    public final String DES_OPERACION_FIRMA_NO_VALIDA =
        "Ha fallado la operación criptográfica de firma digital.";

    /** C&oacute;digo de error. */
    public final int OPERACION_DESCIFRADO_NO_VALIDA = 11;

    /** Descripci&oacute;n del error. */
    public final String DES_OPERACION_DESCIFRADO_NO_VALIDA =
        "Ha fallado la operación criptográfica de descifrado.";

    /** C&oacute;digo de error. */
    public final int PIN_BLOQUEADO = 12;

    /** Descripci&oacute;n del error. */
    public final String DES_PIN_BLOQUEADO =
        "El PIN de la tarjeta ha sido bloqueado.";

    /** C&oacute;digo de error. */
    public final int ERROR_CAMBIO_PASSWORD = 13;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_CAMBIO_PASSWORD =
        "No se ha podido relizar el cambio de password de la SmartCard.";

    /** C&oacute;digo de error. */
    public final int ERROR_SALVAR_DISCO = 14;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_SALVAR_DISCO =
        "No se ha podido escribir el fichero en disco.";

    /** C&oacute;digo de error. */
    public final int DATOS_VACIOS = 15;

    /** Descripci&oacute;n del error. */
    public final String DES_DATOS_VACIOS =
        "Los datos suministrados como parámetro no son correctos (longitud de byte[] = 0).";

    /** C&oacute;digo de error. */
    public final int CA_NO_VALIDA = 16;

    /** Descripci&oacute;n del error. */
    public final String DES_CA_NO_VALIDA =
        "El Certificado Digital que intenta utilizar no es válido para ser utilizado con el API IDEAS.";

    /** C&oacute;digo de error. */
    public final int USO_FIRMA_NO_VALIDO = 17;

    /** Descripci&oacute;n del error. */
    public final String DES_USO_FIRMA_NO_VALIDO =
        "El Dispositivo no permite su uso para la firma digital.";

    /** C&oacute;digo de error. */
    public final int USO_CIFRADO_NO_VALIDO = 18;

    /** Descripci&oacute;n del error. */
    public final String DES_USO_CIFRADO_NO_VALIDO =
        "El Dispositivo no permite su uso para el cifrado de datos.";

    /** C&oacute;digo de error. */
    public final int ERROR_CLAVE_PRIVADA_PKCS11 = 19;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_CLAVE_PRIVADA_PKCS11 =
        "El Dispositivo es de tipo PKCS#11 y no permite la extracción de la clave privada.";
}

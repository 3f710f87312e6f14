package gva.ideas.excepciones;

/** Clase que define las excepciones para manejar errores relacionados
  * con el API de IDEAS (C&oacute;digos y descripcciones).
  */
public class ExcepcionDatoPKI
    extends ExcepcionPKI {

    /** C&oacute;digo de respuesta. */
  public final int OK = 0;

    /** Descripci&oacute;n. */
  public final String DES_OK = "Resultado de la operación correcto";

    /** C&oacute;digo de error. */
  public final int RUTADOC_NO_VALIDA = 1;

    /** Descripci&oacute;n del error. */
  public final String DES_RUTADOC_NO_VALIDA =
    "No se encuentra el documento en la ruta especificada";

    /** C&oacute;digo de error. */
  public final int CADENA_NO_VALIDA = 2;

    /** Descripci&oacute;n del error. */
  public final String DES_CADENA_NO_VALIDA =
    "El Stream de Bytes que se ha pasado como argumento no es válido o no es de tipo 'bytes[]' ";

    /** C&oacute;digo de error. */
  public final int RUTAPUBCERT_NO_VALIDA = 3;

    /** Descripci&oacute;n del error. */
  public final String DES_RUTAPUBCERT_NO_VALIDA =
    "No se encuentra el documento en la ruta especificada.";

    /** C&oacute;digo de error. */
  public final int CONVERSION_NO_VALIDA = 4;

    /** Descripci&oacute;n del error. */
  public final String DES_CONVERSION_NO_VALIDA =
    "La conversión a/desde formato DER no se ha podido realizar.";

    /** C&oacute;digo de error. */
  public final int CARGA_DE_FICHERO_NO_VALIDA = 5;

    /** Descripci&oacute;n del error. */
  public final String DES_CARGA_DE_FICHERO_NO_VALIDA =
    "La carga del fichero no se ha podido realizar.";

    /** C&oacute;digo de error. */
  public final int KEYUSAGE_DE_FIRMA_DIGITAL_NO_ACEPTADO = 6;

    /** Descripci&oacute;n del error. */
  public final String DES_KEYUSAGE_DE_FIRMA_DIGITAL_NO_ACEPTADO =
    "No se ha podido instanciar un objeto de tipo 'uso de clave' de firma digital.";

    /** C&oacute;digo de error. */
  public final int OBTENCION_CERT_FIRMA_DIGITAL_NO_VALIDO = 7;

    /** Descripci&oacute;n del error. */
  public final String DES_OBTENCION_CERT_FIRMA_DIGITAL_NO_VALIDO =
    "La importación del certificado válido para firma digital no se ha podido realizar.";

    /** C&oacute;digo de error. */
  public final int KEYUSAGE_CIFRADO_NO_ACEPTADO = 8;

    /** Descripci&oacute;n del error. */
  public final String DES_KEYUSAGE_CIFRADO_NO_ACEPTADO =
    "No se ha podido instanciar un objeto de tipo 'uso de clave' de Cifrado.";

    /** C&oacute;digo de error. */
  public final int OBTENCION_CERT_CIFRADO_NO_VALIDO = 9;

    /** Descripci&oacute;n del error. */
  public final String DES_OBTENCION_CERT_CIFRADO_NO_VALIDO =
    "La importación del certificado válido para cifrado no se ha podido realizar.";

    /** C&oacute;digo de error. */
  public final int EXPORTACION_CERT_NO_VALIDA = 10;

    /** Descripci&oacute;n del error. */
  public final String DES_EXPORTACION_CERT_NO_VALIDA =
    " No se ha podido exportar el certificado a la ruta especificada.";

    /** C&oacute;digo de error. */
  public final int GUARDAR_BYTES_NO_VALIDA = 11;

    /** Descripci&oacute;n del error. */
  public final String DES_GUARDAR_BYTES_NO_VALIDA =
    " No se ha podido guardar en la ruta especificada.";

    /** C&oacute;digo de error. */
  public final int IMPOSIBLE_OBTENER_CLAVE_PRIVADA = 12;

    /** Descripci&oacute;n del error. */
  public final String DES_IMPOSIBLE_OBTENER_CLAVE_PRIVADA =
    "No se ha podido extraer la clave privada del certificado.";

    /** C&oacute;digo de error. */
  public final int CARGA_FICHERO_POLITICA_NO_VALIDA = 13;

    /** Descripci&oacute;n del error. */
  public final String DES_CARGA_FICHERO_POLITICA_NO_VALIDA =
    "No se ha podido cargar de disco el fichero XML con la política.";

    /** C&oacute;digo de error. */
  public final int INSTANCIA_DE_MOTOR_ENCRIPTACION_NO_ACEPTADA = 14;

    /** Descripci&oacute;n del error. */
  public final String DES_INSTANCIA_DE_MOTOR_ENCRIPTACION_NO_ACEPTADA =
    "No se ha podido instaciar el soporte de cifrado interno necesario para realizar esta operación.";

    /** C&oacute;digo de error. */
  public final int CONEXION_MOTOR_ENCRIPTACION_INCORRECTA = 15;

    /** Descripci&oacute;n del error. */
  public final String DES_CONEXION_MOTOR_ENCRIPTACION_INCORRECTA =
    "No se ha podido abrir el dispositivo de cifrado interno necesario para realizar esta operación.";

    /** C&oacute;digo de error. */
  public final int DESCONEXION_MOTOR_ENCRIPTACION_INCORRECTA = 16;

    /** Descripci&oacute;n del error. */
  public final String DES_DESCONEXION_MOTOR_ENCRIPTACION_INCORRECTA =
    "No se ha podido cerrar el el dispositivo de cifrado interno necesario para realizar esta operación.";

    /** C&oacute;digo de error. */
  public final int CONEXION_LDAP_INCORRECTA = 17;

    /** Descripci&oacute;n del error. */
  public final String DES_CONEXION_LDAP_INCORRECTA =
    "No se ha podido conectar con el directorio LDAP.";

    /** C&oacute;digo de error. */
  public final int CERTIFICADO_NO_ENCONTRADO_EN_LDAP = 18;

    /** Descripci&oacute;n del error. */
  public final String DES_CERTIFICADO_NO_ENCONTRADO_EN_LDAP =
    "No se ha encontrado el elemento en el directorio LDAP.";

    /** C&oacute;digo de error. */
  public final int OPERACION_FIRMA_NO_VALIDA = 19;

    /** Descripci&oacute;n del error. */
  public final String DES_OPERACION_FIRMA_NO_VALIDA =
    "Ha fallado la operación criptográfica de firma digital.";

    /** C&oacute;digo de error. */
  public final int DN_NO_VALIDO = 20;

    /** Descripci&oacute;n del error. */
  public final String DES_DN_NO_VALIDO =
    "No se ha podido extraer el DN del certificado.";

    /** C&oacute;digo de error. */
  public final int OBTENCION_CRL_NO_VALIDA = 21;

    /** Descripci&oacute;n del error. */
  public final String DES_OBTENCION_CRL_NO_VALIDA =
    "No se ha podido cargar la CRL del directorio LDAP.";

    /** C&oacute;digo de error. */
  public final int OPERACION_VALIDAR_FIRMA_NO_VALIDA = 22;

    /** Descripci&oacute;n del error. */
  public final String DES_OPERACION_VALIDAR_FIRMA_NO_VALIDA =
    "Ha fallado la operación criptográfica de validar la firma digital.";

    /** C&oacute;digo de error. */
  public final int  OPERACION_VERIFICAR_CERTIFICADO_NO_VALIDA = 23;

    /** Descripci&oacute;n del error. */
  public final String DES_OPERACION_VERIFICAR_CERTIFICADO_NO_VALIDA =
    "Ha fallado la operación criptográfica de verificar el certificado.";

    /** C&oacute;digo de error. */
  public final int OPERACION_CIFRADO_NO_VALIDA = 24;

    /** Descripci&oacute;n del error. */
  public final String DES_OPERACION_CIFRADO_NO_VALIDA =
    "Ha fallado la operación criptográfica de cifrado.";

    /** C&oacute;digo de error. */
  public final int OPERACION_DESCIFRADO_NO_VALIDA = 25;

    /** Descripci&oacute;n del error. */
  public final String DES_OPERACION_DESCIFRADO_NO_VALIDA =
    "Ha fallado la operación criptográfica de descifrado.";

    /** C&oacute;digo de error. */
  public final int DATOS_VACIOS = 26;

    /** Descripci&oacute;n del error. */
  public final String DES_DATOS_VACIOS =
    "Los datos suministrados como parámetro no son correctos (longitud de byte[] = 0).";

    /** C&oacute;digo de error. */
  public final int USO_CIFRADO_NO_VALIDO = 27;

    /** Descripci&oacute;n del error. */
  public final String DES_USO_CIFRADO_NO_VALIDO =
    "El certificado no posee el uso de cifrado de datos requerido.";

    /** C&oacute;digo de error. */
  public final int ERROR_REALIZAR_HASH = 28;

    /** Descripci&oacute;n del error. */
  public final String DES_ERROR_REALIZAR_HASH =
    "Ha fallado la operación de realizar el Hash de los datos.";
}

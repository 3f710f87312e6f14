package gva.ideas.excepciones;

/** Clase base para las excepciones del componente mensaje.
 */
public class ExcepcionMensaje
    extends ExcepcionPKI {

    /** C&oacute;digo de error. */
    public final int RUTADOC_NO_VALIDA = 1;

    /** Descripci&oacute;n del error. */
    public final String DES_RUTADOC_NO_VALIDA =
        "No se encuentra el documento en la ruta especificada";

    /** C&oacute;digo de error. */
    public final int CADENA_NO_VALIDA = 2;

    /** Descripci&oacute;n del error. */
    public final String DES_CADENA_NO_VALIDA =
        "El Stream de Bytes que se ha pasado como argumento no es válido o no es de tipo bytes[] ";

    /** C&oacute;digo de error. */
    public final int INI_OBJETOS = 3;

    /** Descripci&oacute;n del error. */
    public final String DES_INI_OBJETOS =
        "Se produjo un error en la inicialización de los objetos.";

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
    public final int RUTACER_NO_VALIDA = 6;

    /** Descripci&oacute;n del error. */
    public final String DES_RUTACER_NO_VALIDA =
        "No se encuentra el certificado en la ruta especificada.";

    /** C&oacute;digo de error. */
    public final int RUTAFIRMA_NO_VALIDA = 7;

    /** Descripci&oacute;n del error. */
    public final String DES_RUTAFIRMA_NO_VALIDA =
        "No se encuentra la firma en la ruta especificada.";

    /** C&oacute;digo de error. */
    public final int CREAR_XML = 8;

    /** Descripci&oacute;n del error. */
    public final String DES_CREAR_XML = "No se pudo crear el fichero XML.";

    /** C&oacute;digo de error. */
    public final int REC_DATOS = 9;

    /** Descripci&oacute;n del error. */
    public final String DES_REC_DATOS =
        "No se pudo recuperar la informaci\u00F3n de DATOS.";

    /** C&oacute;digo de error. */
    public final int REC_DATOS_CIFRADOS = 10;

    /** Descripci&oacute;n del error. */
    public final String DES_REC_DATOS_CIFRADOS =
        "No se pudo recuperar la información de DATOS ENCRIPTADOS.";

    /** C&oacute;digo de error. */
    public final int REC_CER = 11;

    /** Descripci&oacute;n del error. */
    public final String DES_REC_CER =
        "No se pudo recuperar la informaci\u00F3n del CERTIFICADO.";

    /** C&oacute;digo de error. */
    public final int REC_FIRMA = 12;

    /** Descripci&oacute;n del error. */
    public final String DES_REC_FIRMA =
        "No se pudo recuperar la informaci\u00F3n de la FIRMA.";

    /** C&oacute;digo de error. */
    public final int REC_LLAVE_SESION = 13;

    /** Descripci&oacute;n del error. */
    public final String DES_REC_LLAVE_SESION =
        "No se pudo recuperar la informaci\u00F3n de la LLAVE DE SESION.";

    /** C&oacute;digo de error. */
    public final int CARGA_SELLOTIEMPO = 14;

    /** Descripci&oacute;n del error. */
    public final String DES_CARGA_SELLOTIEMPO =
        "No se pudo cargar la información del TIME STAMP TOKEN";

    /** C&oacute;digo de error. */
    public final int REC_SELLOTIEMPO = 15;

    /** Descripci&oacute;n del error. */
    public final String DES_REC_SELLOTIEMPO =
        "No se pudo recuperar la información del TIME STAMP TOKEN";

    /** C&oacute;digo de error. */
    public final int OPERACION_VALIDAR_FIRMA_NO_VALIDA = 16;

    /** Descripci&oacute;n del error. */
    public final String DES_OPERACION_VALIDAR_FIRMA_NO_VALIDA =
        "Ha fallado la operación criptográfica de validar la firma digital.";

    /** C&oacute;digo de error. */
    public final int INSTANCIA_DE_MOTOR_ENCRIPTACION_NO_ACEPTADA = 17;

    /** Descripci&oacute;n del error. */
    public final String DES_INSTANCIA_DE_MOTOR_ENCRIPTACION_NO_ACEPTADA =
        "No se ha podido instanciar el dispositivo de encriptación " +
        "interno necesario para realizar esta operación.";

    /** C&oacute;digo de error. */
    public final int OBJETO_NO_CARGADO = 18;

    /** Descripci&oacute;n del error. */
    public final String DES_OBJETO_NO_CARGADO =
        "El objeto no se encuentra cargado. ";

    /** C&oacute;digo de error. */
    public final int ERROR_CONVERSION_PKCS7 = 19;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_CONVERSION_PKCS7 =
        "No se ha podido realizar la conversión al tipo PKCS7.";

    /** C&oacute;digo de error. */
    public final int OPERACION_NO_PERMITIDA = 20;

    /** Descripci&oacute;n del error. */
    public final String DES_OPERACION_NO_PERMITIDA =
        "Esta operación no está permitida debido al modo de creación del " +
        "Mensaje (creando el objeto a partir del origen especificado no " +
        "se puede utilizar este método).";

    /** C&oacute;digo de error. */
    public final int OBJETO_VARIAS_FIRMAS = 21;

    /** Descripci&oacute;n del error. */
    public final String DES_OBJETO_VARIAS_FIRMAS =
        "El objeto tiene varias firmas, debe usar el método plural para " +
        "realizar la operación.";

    /** C&oacute;digo de error. */
    public final int DATOS_NO_PRESENTES = 22;

    /** Descripci&oacute;n del error. */
    public final String DES_DATOS_NO_PRESENTES =
        "No se ha podido realizar la operación ya que los datos " +
        "no se encuentran presentes.";

    /** C&oacute;digo de error. */
    public final int ERROR_CREAR_PKCS7 = 23;

    /** Descripci&oacute;n del error. */
    public final String DES_ERROR_CREAR_PKCS7 =
        "No se ha podido contruir el objeto a partir de la infomación del " +
        "mensaje firmado.";
}

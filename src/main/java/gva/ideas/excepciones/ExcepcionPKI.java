package gva.ideas.excepciones;

/** Esta clase abstracta permite que se definan los errores de manera
  * espec&iacute;fica (ejemplo: errores por mensaje, por certificado, etc).
  * y que todos sigan el mismo modelo a la hora de instanciar los errores,
  * utilizar los mensajes y los errores.
  */
public abstract class ExcepcionPKI
    extends Exception {

   /** Descripci&oacute;n del error de las excepciones. */
    private String aStrDescripcionError;

    /** C&oacute;digo del error interno de las excepciones. */
    private int aIntCodError;

    /** Descripci&oacute;n del error que genera el c&oacute;digo nativo. */
    private String aStrDescripcionErrorNativo;

    /** C&oacute;digo de error. */
    public final int FUNCIONALIDAD_NO_IMPLEMENTADA = 0;

    /** Descripci&oacute;n del error. */
    public final String DES_FUNCIONALIDAD_NO_IMPLEMENTADA =
        "Esta funcionalidad no está disponible en esta versión del API.";

  /** Instancia la excepci&oacute;n de manera interna.
   */
  public ExcepcionPKI()
  {
       // The code starts at 0, which is FUNCIONALIDAD_NO_IMPLEMENTADA here and OK in
       // ExcepcionDatoPKI, so it keeps that meaning until setCodigoError is called.
       aIntCodError = 0;
       aStrDescripcionError="Se ha producido la siguiente excepción :: "
            + this.getClass().getName();
  }

  /** Obtiene la descripci&oacute;n de un error dado.
    * @return Cadena con la descripci&oacute;n del error.
    */
  public String getDescripcionError()
  {
    return (this.aStrDescripcionError);
  }

  /** Define la descripci&oacute;n de un error dado.
    * @param pStrDescripcionError cadena con el error a setear.
    */
  public void setDescripcionError(String pStrDescripcionError)
  {
      // Replaces the constructor's default text entirely, and null is stored as given.
      this.aStrDescripcionError = pStrDescripcionError;
  }

  /** Obtiene el c&oacute;digo de la excepci&oacute;n.
    * @return Entero con el c&oacute;digo de la excepci&oacute;n.
    */
  public int getCodigoError()
  {
    return (this.aIntCodError);
  }

  /** Establece el c&oacute;digo de la excepci&oacute;n.
    * @param pIntCodError entero con el c&oacute;digo a establecer.
    */
  public void setCodigoError(int pIntCodError)
  {
       // The value is stored unchecked. Each subclass numbers its codes from 1, so the same number
       // means different errors in different subclasses; read it together with the exception
       // class.
       this.aIntCodError = pIntCodError;
  }

  /** Obtiene la descripci&oacute;n del error nativo de una excepci&oacute;n
    * dada (si lo hubiera).
    * @return Cadena con la descripci&oacute;n del error.
    */
  public String getDescripcionErrorNativo()
  {
    // Returns null until setDescripcionErrorNativo is called, since the constructor leaves it
    // unset.
    return (this.aStrDescripcionErrorNativo);
  }

  /** Establece la descripci&oacute;n del error nativo de una excepci&oacute;n
    * dada (si lo hubiera).
    * @param pStrDescripcionErrorNativo cadena con el error a establecer.
    */
  public void setDescripcionErrorNativo(String pStrDescripcionErrorNativo)
  {
           this.aStrDescripcionErrorNativo = pStrDescripcionErrorNativo;
    }
}

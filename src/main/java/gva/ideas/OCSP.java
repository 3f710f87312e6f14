package gva.ideas;

import gva.ideas.excepciones.ExcepcionOCSP;
import gva.ideas.excepciones.ExcepcionUtilidades;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.ocsp.UnknownStatus;

/**
 * 
 *<p>
 * <b>Descripci&oacute;n:</b><br>
 * Esta clase realiza peticiones a una autoridad de certificaci&oacute;n OCSP
 * mediante el uso de las librerías BouncyCastle.
 *</p>
 *<p>
 * <b>Ejemplo de uso:</b><br>
 *   <code>OCSP lOCSP = null;<br>
 * try<br>
 * {<br>
 *  lOCSP = new OCSP(certificado, certificadoEmisorCertificado);<br>
 * String resultado = lOCSP.comprobarCertificado();<br>
 * }<br>
 * catch (Exception e) {...}</code>
 *</p>
 *
 */

public class OCSP
{
    //Constantes que definen la validez del certificado
    public static final int	NO_ESTABLECIDO =	-1; 	/** valor asignado cuando no se ha realizado la comprobación del certificado */
    /**
     * The ESTADO_* values are what comprobarEstadoCertificado returns. NO_ESTABLECIDO means that
     * no authorized response matching the requested certificate was stored.
     */
    public static final int ESTADO_VALIDO = 0;				/** valor asignado cuando el certificado es VALIDO */
    public static final int ESTADO_REVOCADO = 1; 			/** valor asignado cuando el certificado esta revocado */
    public static final int ESTADO_DESCONOCIDO = 2; 		/** valor asignado cuando el certificado no lo conoce la autoridad que hizo la validación*/
    
    //Constantes que definen el estado de la petición
    public static final int PETICION_CORRECTA = 0; 			/** valor que indica que la petición se realiza correctamente */
    /**
     * The PETICION_* values are the OCSP response status codes that OCSPResp.getStatus returns.
     * The protocol does not use 4, so there is no constant for it.
     */
    public static final int PETICION_MAL_CONSTRUIDA = 1; 	/** valor que indica que la petición no está bien construida */
    public static final int PETICION_ERROR_INTERNO = 2; 	/** valor que indica un error interno en el servidor OCSP */
    public static final int PETICION_INTENTAR_MAS_TARDE = 3; /** valor que indica que se intente realizar la petición mas tarde*/
    public static final int PETICION_SE_REQUIERE_FIRMA = 5; /** valor que indica que hay que firma la petición*/
    public static final int PETICION_NO_AUTORIZADA = 6; 	/** valor que indica que no está autorizada la petición*/
    
    //Resultado de la comprobación
    DERObject aObjEstadoPeticion	= null;					/** estado de la petición */  
    DERObject aObjBasicOCSPResponse	= null;					/** Respuesta a la petición OCSP */
    
    /**
     * This stays null unless the response signature was accepted and one of its entries carries
     * the requested CertificateID. Every comprobar* method except comprobarEstadoPeticion decides
     * its result from it.
     */
    private SingleResp	aObjRespuestaPeticion = null;	/** objeto que contiene la respuesta 	*/
    private boolean 	aBolEsRespuestaBasica = false;	/** valor que almacena si la respuesta OCSP es básica o no */
    /**
     * Until a response is parsed this holds 0, the same value as PETICION_CORRECTA.
     */
    private int			aIntEstadoRespuesta;			/** valor del estado de la respuesta */
    /**
     * The CA certificate is stored before the request is sent because esFirmaAutorizada reads it
     * after the reply arrives.
     */
    private X509Certificate	aObjCertCA;				/** certificado de la CA, que ha de autorizar la respuesta */
    
    ///////////////////////////////////////////////////////////////////////////
	/*	Constructores														 */
	///////////////////////////////////////////////////////////////////////////	
    public OCSP(Certificado pObjCert, Certificado pObjCACert)
    		throws ExcepcionOCSP
    {
        String lStrURLOcsp = null;
        
        //Obtenemos la propiedad 'URL_OCSP' mediante Utilidades.
        //En el caso de NO obtener la URL salta a la excepción
        try
        {   
            //Se construye la URL de la Petición OCSP
        	lStrURLOcsp = "http://" + Utilidades.obtenerValorPropiedad("URL_OCSP");
        }
        catch(ExcepcionUtilidades e)
        {
            //Se crea la traza del error
            ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


            // If the URL_OCSP property cannot be read, no request is sent and the lookup error
            // becomes an ExcepcionOCSP with code ERROR_CREAR_CONSULTA.
            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


            lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " OCSP(Certificado, Certificado)");
            throw lObjExcepcion;
        }

        //Realizamos la petición
        realizarPeticionOCSP(pObjCert, pObjCACert, lStrURLOcsp, null);
    }
    
    /**
     * The URL is used exactly as given, scheme included. No requestor name is added to the
     * request.
     */
    public OCSP(Certificado pObjCert, Certificado pObjCACert, String pStrURLOcsp)
    		throws ExcepcionOCSP
    {
        //Realizar la petición. En este caso se utiliza pStrURLOcsp como la URL
        //de la petición OCSP.
        realizarPeticionOCSP(pObjCert, pObjCACert, pStrURLOcsp, null);
    }

    /**
     * pStrIDAplicacion is sent as an rfc822Name requestor name. Passing null leaves the requestor
     * name out of the request.
     */
    public OCSP(Certificado pObjCert, Certificado pObjCACert, String pStrURLOcsp,  String pStrIDAplicacion)
    		throws ExcepcionOCSP
    {
        //Realizar la petición. En este caso se utiliza pStrURLOcsp como la URL
        //de la petición OCSP.
        realizarPeticionOCSP(pObjCert, pObjCACert, pStrURLOcsp, pStrIDAplicacion);
    }
    
    
    ///////////////////////////////////////////////////////////////
	/*	Métodos Públicos	 									 */
	///////////////////////////////////////////////////////////////	
    /**Devuelve el estado de la respuesta de la petición
     *
     * El resultado del método será:
     *   - True:  la repuesta es básica
     *   - False: la respuesta no es básica
     *
     */
     
    public boolean esRespuestaOcspBasica()
    {
        return aBolEsRespuestaBasica;
    }
    
    /**
     * Devuelve si se ha realizado la petición correctamente o no. El resultado
     * puede ser:
     * <p></p>
     *	- CORRECTA<br> " Petición realizada correctamente"
     *  - CONFIRMACION DE PETICION RECIBIDA INCORRECTAMENTE<br>" Petición mallformada"
     *  - SE DEBE FIRMAR LA PETICION<br>" Petición no firmamda"
     *  - ERROR INTERNO<br>" Error interno"
     *  - NO AUTORIZADA<br>" Petición no autorizada"
     *  - ESTADO DESCONOCIDO<br>" Estado desconocido"
     *  
     * @return String con el resultado de la petición
     **/
    public String comprobarPeticion()
    {
        //Declaración de variables
        String lStrResultado = "ESTADO DESCONOCIDO";
       
        //Se comprueba que existe un resultado
        if (aObjRespuestaPeticion != null)
        {
            //Obtenemos el estado de la repuesta
            switch(aIntEstadoRespuesta)
            {
                // Codes not listed here, such as 4, keep the result "ESTADO DESCONOCIDO".
                case PETICION_CORRECTA:
                    lStrResultado = "CORRECTA";
                    break;
                
                case PETICION_MAL_CONSTRUIDA:
                    lStrResultado = "CONFIRMACION DE PETICION RECIBIDA INCORRECTAMENTE";
                    break;
                
                case PETICION_SE_REQUIERE_FIRMA:
                    lStrResultado = "SE DEBE FIRMAR LA PETICION";
                    break;
                case PETICION_ERROR_INTERNO:
                    lStrResultado = "ERROR INTERNO";
                    break;
                case PETICION_INTENTAR_MAS_TARDE:
                    lStrResultado = "INTENTAR MAS TARDE";
                    break;
                case PETICION_NO_AUTORIZADA:
                    lStrResultado = "NO AUTORIZADA";
                    break;
            }
        }
        
        return lStrResultado;
    }
    
    /**
     * Devuelve el estado del certificado. Este puede ser
     * - "NO SE HA PODIDO REALIZAR LA COMPROBACION":  no se ha podido realizar la comprobación
     * - "VALIDO": l certificado esta valido
     * - "REVOCADO": el certificado esta revocado
     * - "DESCONOCIDO": una entidad OCSP distinta a la que generó la respuesta conoce el estado del certificado
     * 
     * @return Devuelve el estado del certificado en una cadena
     */
    public String comprobarCertificado()
    {
        //Declaración de variables
        String lStrResultado = "NO SE HA PODIDO REALIZAR LA COMPROBACION";
        
        //si existe respuesta
        if (aObjRespuestaPeticion != null)
        {
            //Si el estado es nulo, el certificado está VALIDO 
            if (aObjRespuestaPeticion.getCertStatus() == null)
            {
                // BouncyCastle reports a good status as null, so null here means the certificate
                // is valid.
                lStrResultado = "VALIDO";
            }
            else
            {
                //Si el objeto es una instancia de revocado, el status entonces
                //es REVOCADO
                if (aObjRespuestaPeticion.getCertStatus() instanceof RevokedStatus)
                {
                    lStrResultado = "REVOCADO";
                }
                else
                {
                    //Si el objeto es una instancia de desconocido, el status entonces
                    //es DESCONOCIDO
                    if (aObjRespuestaPeticion.getCertStatus() instanceof UnknownStatus)
                    {
                        // Any other status type keeps the initial "NO SE HA PODIDO REALIZAR LA
                        // COMPROBACION" result.
                        lStrResultado = "DESCONOCIDO";
                    }
                }
            }
        }
        
        return lStrResultado;
    }
    
    /**
     * Devuelve el estado de la respuesta a la petición en formato entero
     * Los valores serán:
     * - PETICION_CORRECTA;
     * - PETICION_MAL_CONSTRUIDA;
     * - PETICION_SE_REQUIERE_FIRMA;
     * - PETICION_NO_AUTORIZADA;
     * - PETICION_ERROR_INTERNO;
     * - PETICION_INTENTAR_MAS_TARDE;
     *  
     * @return int con la respuesta a la petición
     **/
    public int comprobarEstadoPeticion()
    {
    	return aIntEstadoRespuesta;
    }
   
    /**
     * Devuelve el estado del certificado en formato entero
     * Los valores serán:
     * - NO_ESTABLECIDO: no se ha podido realizar la comprobación
     * - ESTADO_VALIDO: el certificado esta valido
     * - ESTADO_REVOCADO: el certificado esta revocado
     * - ESTADO_DESCONOCIDO: una entidad OCSP distinta a la que generó la respuesta conoce el estado del certificado
     * 
     * @return Devuelve el estado del certificado en formato entero
     */
    public int comprobarEstadoCertificado()
    {
        //Declaración de variables
        int lIntRes = NO_ESTABLECIDO;
        
        //si existe respuesta
        if (aObjRespuestaPeticion != null)
        {
            //Si el estado es nulo, el certificado está VALIDO 
            if (aObjRespuestaPeticion.getCertStatus() == null)
            {
                // A null status means good. This mirrors comprobarCertificado, so the two methods
                // must be changed together.
                lIntRes = ESTADO_VALIDO;
            }
            else
            {
                //Si el objeto es una instancia de revocado, el status entonces
                //es REVOCADO
                if (aObjRespuestaPeticion.getCertStatus() instanceof RevokedStatus)
                {
                    lIntRes = ESTADO_REVOCADO;
                }
                else
                {
                    //Si el objeto es una instancia de desconocido, el status entonces
                    //es DESCONOCIDO
                    if (aObjRespuestaPeticion.getCertStatus() instanceof UnknownStatus)
                    {
                        lIntRes = ESTADO_DESCONOCIDO;
                    }
                }
            }
        }
        
        return lIntRes;
    }

    ///////////////////////////////////////////////////////////////
	/*	Métodos Protegidos	 									 */
	///////////////////////////////////////////////////////////////	
    /** Realiza la petición OCSP.
     * 
     * @param pObjCert Certificado del que se desea realizar la comprobación de su estado.
     * @param pObjCACert Certificado del emisor del certificado objeto de la comprobación.
     * @param pStrURLocsp URL en la que se encuentra la autoridad OCSP.
     * @param pStrIDAplicacion identificador de la aplicación
     * @throws ExcepcionOCSP
     */

    protected void realizarPeticionOCSP(Certificado pObjCert, Certificado pObjCACert,
                                        String pStrURLocsp, String pStrIDAplicacion)
    		throws ExcepcionOCSP
    {
        //**** Generación de la petición OCSP****

        //Declaración de variables
        X509Certificate             lObjCert = pObjCert.toX509();
        X509Certificate             lObjCACert = pObjCACert.toX509();
        byte[]                      lBytPeticionOCSP;

        // This must be set before enviarPeticionOCSP_BC runs, because that method checks the
        // response signature against this certificate.
        aObjCertCA = lObjCACert;

        //Se verifica que el DN sea el mismo
        if (lObjCert.getIssuerDN().toString().equalsIgnoreCase(lObjCACert.getSubjectDN().toString()))
        {
           //BouncyCastle
           lBytPeticionOCSP = generarPeticionOCSP_BC(lObjCert, lObjCACert, pStrIDAplicacion);
           
           //Se envía la petición OCS y se obtiene el resultado
           enviarPeticionOCSP_BC(lBytPeticionOCSP, pStrURLocsp);
        }
        else
        {
            //Se crea la traza del error
            ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


            // Reached when the certificate's issuer DN and the CA's subject DN differ when
            // compared as strings, ignoring case. The error is raised before any request is built
            // or sent.
            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


            lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
            lObjExcepcion.setDescripcionErrorNativo("Error realizar petición realizarPeticionOCSP(Certificado, Certificado, String)");
            throw lObjExcepcion;
        }
    }

    /** Envía una petición previemente creada utilizando las librerías BC
     * 
     * @param pBytPeticionOCSP datos que contendrán la información
     * @param pStrURLocsp datos de la URL del servicio OCSP.
     * @throws ExcepcionOCSP en el caso que se produzca algún problema.
     */
    
    protected void enviarPeticionOCSP_BC(byte[] pBytPeticionOCSP, String pStrURLocsp) throws ExcepcionOCSP
    {
        //Declaración de variables
        URL                         lObjUrl;
        HttpURLConnection           lObjHttp;
        DataOutputStream            lOut          = null;
        OCSPResp                    lObjRespuesta;
        BasicOCSPResp               lObjRespuestaBasica;
        SingleResp[]                lObjVectorRespuestas;
        
        // The previous result is cleared first. A failed call or a response with no matching entry
        // then leaves the comprobar* methods at their "not established" values.
        aObjRespuestaPeticion = null;
        
        try
        {
           //Se obtiene un objeto URL de la dirección de la petición
           lObjUrl = new URL(pStrURLocsp);
           //Se abre la conexión sobre el URL
           lObjHttp = (HttpURLConnection) lObjUrl.openConnection();

           //Existen 2 formas GET/POST
           lObjHttp.setRequestMethod("POST");

           //Se envía por un lado el contenido
           lObjHttp.setRequestProperty("Content-Type", "application/ocsp-request");
           
           //Se envía el tipo de aceptación
           lObjHttp.setRequestProperty("Accept", "application/ocsp-response");

           //Indicamos que se va a enviar la solicitud
           lObjHttp.setDoOutput(true);
           lObjHttp.setDoInput(true);


           //Se habilita el objeto para escribir dentro
           lOut = new DataOutputStream(lObjHttp.getOutputStream());
           //Se envían los datos
           lOut.write(pBytPeticionOCSP, 0, pBytPeticionOCSP.length);
           // The flush must come before getResponseCode, because that call completes the request
           // and reads the status line.
           lOut.flush();

           //Se obtiene el código de respuesta
           int lIntResponseCode = lObjHttp.getResponseCode();

           //Se obtiene el tipo de contenido
           String lStrContentType = lObjHttp.getContentType();

           //Se verifica que el código es ok y tipo de contenido
           if ((lIntResponseCode == HttpURLConnection.HTTP_OK) && (lStrContentType.equalsIgnoreCase("application/ocsp-response")))
           {
              //Se habilita el objeto DATA para leer los datos recibidos por la conexión
              DataInputStream lObjData = new DataInputStream(lObjHttp.getInputStream());
              
              //Se leen los datos recibidos por al conexión hasta su final, venga o no su longitud
              byte[] lBytRespuesta = lObjData.readAllBytes();
               
              //Se cierra la conexión
              lObjData.close();
              
              //Se realiza el parseo de la respuesta BC
              lObjRespuesta = new OCSPResp(lBytRespuesta);
              // These two fields are updated before the cast below. If the response carries no
              // basic response object, the cast or the getResponses call fails. The catch-all then
              // turns that failure into an ExcepcionOCSP, and the fields keep the values just
              // assigned.
              aBolEsRespuestaBasica = (lObjRespuesta.getResponseObject() instanceof BasicOCSPResp);
              
              //Se obtiene el estado de la respuesta
              aIntEstadoRespuesta = lObjRespuesta.getStatus();
              
              //Se obtiene el objeto respuesta si existe
              lObjRespuestaBasica = (BasicOCSPResp)lObjRespuesta.getResponseObject();
            
              //Se obtienen las respuestas
              lObjVectorRespuestas = lObjRespuestaBasica.getResponses();
              
              //Se toma la respuesta del certificado pedido, si la firma la CA o un respondedor que ella autoriza
              CertificateID lObjIdPedido = new OCSPReq(pBytPeticionOCSP).getRequestList()[0].getCertID();
              // The requested ID is read back from the bytes that were sent. Index 0 is enough
              // because generarPeticionOCSP_BC adds exactly one request. Authorization is checked
              // once for the whole response. If it is refused, no entry is stored and no exception
              // is raised.
              boolean lBolAutorizada = esFirmaAutorizada(lObjRespuestaBasica);
              for (int i = 0; i < lObjVectorRespuestas.length; i++)
              {
                 // Entries for other certificates are ignored. If several entries match, the last
                 // one wins.
                 if (lBolAutorizada && lObjVectorRespuestas[i].getCertID().equals(lObjIdPedido))
                 {
                    aObjRespuestaPeticion = lObjVectorRespuestas[i];
                 }
              }
           }
           else
           {
              //Se crea la traza del error
              ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();
      
              lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);
      
              lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
              lObjExcepcion.setDescripcionErrorNativo("Error enviar petición enviarPeticionOCSP(byte[], String)");
              throw lObjExcepcion;
           }
        }
        catch (MalformedURLException e)
        {
            //Se crea la traza del error
            ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();

            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);

            lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " enviarPeticionOCSP(byte[], String)");
            throw lObjExcepcion;
        }
        catch (ProtocolException e)
        {
            //Se crea la traza del error
            ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();

            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);

            lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " enviarPeticionOCSP(byte[], String)");
            throw lObjExcepcion;
        }
        catch (IOException e)
        {
        	e.printStackTrace();
            //Se crea la traza del error
            ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();

            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);

            lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " enviarPeticionOCSP(byte[], String)");
            throw lObjExcepcion;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            //Se crea la traza del error
            ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();

            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);

            lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " enviarPeticionOCSP(byte[], String)");
            throw lObjExcepcion;
        }
        finally
        {

           //Se cierra el objeto SalidaDatos
           if (lOut != null)
           {
              try
               {
                 lOut.close();
              }
              catch (IOException e)
               {
                 //Se ignora el error al cerrar
               }
           }
        }
        
    }
    
    /**
     * Indica si la respuesta la firma la CA del certificado o un respondedor con un certificado
     * vigente que la CA emite para firmar respuestas OCSP (id-kp-OCSPSigning).
     */
    private boolean esFirmaAutorizada(BasicOCSPResp pObjRespuesta) throws Exception
    {
        // The response is accepted directly when the CA key itself verifies the signature. The
        // "BC" provider must be registered, otherwise the provider lookup throws.
        if (pObjRespuesta.verify(aObjCertCA.getPublicKey(), "BC"))
        {
            return true;
        }
        // If the CA key does not verify the response, a delegated responder is searched for among
        // the certificates embedded in the response.
        X509Certificate[] lObjCerts = pObjRespuesta.getCerts("BC");
        for (int i = 0; i < lObjCerts.length; i++)
        {
            List lObjUsos = lObjCerts[i].getExtendedKeyUsage();
            // getExtendedKeyUsage returns OID strings, so the key purpose is compared through
            // getId(). A certificate without that extension returns null and is skipped.
            if (lObjUsos != null && lObjUsos.contains(KeyPurposeId.id_kp_OCSPSigning.getId())
                    && lObjCerts[i].getIssuerX500Principal().equals(aObjCertCA.getSubjectX500Principal()))
            {
                // verify throws if the responder certificate was not signed by the CA.
                // checkValidity throws if that certificate is expired or not yet valid at the
                // current time. Both exceptions leave this method and end in the generic catch of
                // enviarPeticionOCSP_BC.
                lObjCerts[i].verify(aObjCertCA.getPublicKey());
                lObjCerts[i].checkValidity();
                // Only the first candidate that has the OCSP signing purpose and the CA as issuer
                // is examined. Later candidates are never tried.
                return pObjRespuesta.verify(lObjCerts[i].getPublicKey(), "BC");
            }
        }
        // Neither the CA nor any delegated responder signed the response.
        return false;
    }

    /**
     * Permite generar la petición OCSP mediante las librerías BC.
     * 
     * @param pObjCert certificado
     * @param pObjCertCA certificación de la CA
     * @param pStrIDAplicacion identificador de la aplicación
     * @return byte[] que contiene la petición
     * @throws ExcepcionOCSP cuando se produzca algún tipo de excepción
     */
    
    protected byte[] generarPeticionOCSP_BC(X509Certificate pObjCert, X509Certificate pObjCertCA, String pStrIDAplicacion)
    	throws ExcepcionOCSP
    {
        //Declaración de variables
        byte[] lBytPeticionOCSP = null;
        
    	try
    	{
	        //Se crea la petición
	        OCSPReqGenerator lObjGeneradorPeticion = new OCSPReqGenerator();
	        
	        //Crear identificador de certificado
	        CertificateID lObjIdentificadorCert = new CertificateID(CertificateID.HASH_SHA1, pObjCertCA, pObjCert.getSerialNumber()); 
	        
	        Vector oids = new Vector();
	        Vector values = new Vector();
	
	        // The acceptable response types extension is added as non-critical and names the basic
	        // response type.
	        oids.add(OCSPObjectIdentifiers.id_pkix_ocsp_response);
	        values.add(new X509Extension(false, new DEROctetString(OCSPObjectIdentifiers.id_pkix_ocsp_basic)));
	        
	        lObjGeneradorPeticion.setRequestExtensions(new X509Extensions(oids, values));
	        
	        //Se añade el identificador de certificado
	        lObjGeneradorPeticion.addRequest(lObjIdentificadorCert);
	        
	        // Without an application identifier the request carries no requestor name. The request
	        // is never signed.
	        if(pStrIDAplicacion != null)
            {
	        	lObjGeneradorPeticion.setRequestorName(new GeneralName(GeneralName.rfc822Name, pStrIDAplicacion));
            }
	        
	        //returna a peticion
	        OCSPReq lObjPeticionOCSP = lObjGeneradorPeticion.generate();
	        
	        //Se devuelve el valor de la codificación
	        lBytPeticionOCSP = lObjPeticionOCSP.getEncoded();
    	}
        catch (Exception e)
        {
            //Se crea la traza del error
            ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();

            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);

            lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " generarPeticionOCSP (X509Certificate, X509Certificate)");
            throw lObjExcepcion;
        }
        
        return lBytPeticionOCSP;
    }
    
    
    /**Se genera la petición OCSP construyendo manualmente su estructura ASN.1.
     * 
     * @param pObjCert Certificado del que se desea obtener el estado de
     *                 revocación.
     * @param pObjCACert Certificado del emisor del certificado del que se desea
     *               comprobar el estado.
     * @return <b>byte</b>.Array de bytes con la representación de la petición
     *                en el formato OCSP.
     * @throws ExcepcionOCSP
     */

    protected byte[]  generarPeticionOCSP(X509Certificate pObjCert, X509Certificate pObjCACert)
    	throws ExcepcionOCSP
    {
        //Declaración de variables
        byte[] lBytRes   = null;
    
        try
        {
           //Se obtiene el algoritmo que se va a utilizar
           ASN1EncodableVector lObjVector = new ASN1EncodableVector();
    
           // The AlgorithmIdentifier for SHA-1 is written with an explicit NULL parameter.
           lObjVector.add(OIWObjectIdentifiers.idSHA1);
    
           lObjVector.add(new DERNull());
    
           DERSequence lObjAlgorithmIdentifier = new DERSequence(lObjVector);
           
           //Se obtiene el hash del nombre del emisor
           DEROctetString lObjIssuerNameHash = getIssuerNameHash(pObjCert);
           
           //Se calcula el hash de la clave del emisor
           DEROctetString lObjIssuerKeyHash = getKeyHash(pObjCACert);
    
           //Se crea un objeto a partir del número de serie del certificado
           DERInteger lObjCertificateSerialNumber = new DERInteger(pObjCert.getSerialNumber());
    
           //Se almacenan todos los elementos de la petición OCSP
           lObjVector = new ASN1EncodableVector();
    
           // CertID fields must appear in this fixed order: hash algorithm, issuer name hash,
           // issuer key hash, serial number.
           lObjVector.add(lObjAlgorithmIdentifier);
    
           lObjVector.add(lObjIssuerNameHash);
    
           lObjVector.add(lObjIssuerKeyHash);
    
           lObjVector.add(lObjCertificateSerialNumber);
           
           //Se obtiene la estructura CertID
           DERSequence lObjCertID = new DERSequence(lObjVector);
           
           //Se crea un vector con el CertID
           lObjVector = new ASN1EncodableVector();
    
           // The request list holds a single Request that contains only the CertID, with no
           // per-request extensions.
           lObjVector.add(lObjCertID);
    
           //Se obtiene la estructura de la petición
           DERSequence lObjRequest = new DERSequence(lObjVector);
    
           //Se crea el objeto entero con la versión de la petición OCSP
           DERInteger lObjVersion = new DERInteger(1);
    
           //Se obtiene el tag de la versión
           DERTaggedObject lObjVersionTagged = new DERTaggedObject(true, 0, lObjVersion);
    
           //Se almacena la petición en el vector ASN1
           ASN1EncodableVector lObjVectorReq = new ASN1EncodableVector();
    
           lObjVectorReq.add(lObjRequest);
    
           //Se crea con el árbol ASN1 la estructura de petición
           DERSequence lObjSeq  = new DERSequence(lObjVectorReq);
    
           //Se crea un vecto para almacenar la extensión del tipo de respuesta
           lObjVector = new ASN1EncodableVector();
    
           // The extension is written as OID plus value with no criticality flag, so it is
           // non-critical.
           lObjVector.add(OCSPObjectIdentifiers.id_pkix_ocsp_response);
    
           // The value is the DER encoding of a SEQUENCE holding the basic response OID, wrapped
           // in an OCTET STRING.
           DEROctetString lObjResponseTypes = new DEROctetString(getResponseTypesEncoded());
    
           lObjVector.add(lObjResponseTypes);
    
           //Se obtiene la extensión
           DERSequence lObjExtension = new DERSequence(lObjVector);
    
           //Se almacena la extensión en el vector
           lObjVector = new ASN1EncodableVector();
    
           lObjVector.add(lObjExtension);
    
           //Se obtiene el vector de todas las extensiones
           DERSequence lObjExtensions = new DERSequence(lObjVector);
    
           //Se obtiene el tag de ExtendedAttributes como [2]
           DERTaggedObject lTaggedExtension = new DERTaggedObject(true, 2, lObjExtensions);
    
           //Se crea el vector con los Tags, Request, CertID y extensions
           lObjVector = new ASN1EncodableVector();
    
           // The TBSRequest order is version in explicit [0], then the request list, then
           // extensions in explicit [2]. No requestorName [1] is written.
           lObjVector.add(lObjVersionTagged);
    
           lObjVector.add(lObjSeq);
    
           lObjVector.add(lTaggedExtension);
    
           //Se obtiene la estructura TBSReques
           DERSequence lObjTBSRequest = new DERSequence(lObjVector);
    
           //Se obtiene la petición OCSP
           lObjVector = new ASN1EncodableVector();
    
           // The OCSPRequest holds only the TBSRequest and has no optional signature.
           lObjVector.add(lObjTBSRequest);
    
           DERSequence lObjOCSPRequest = new DERSequence(lObjVector);
    
           //Se escribe el mensaje para devolverlo
           ByteArrayOutputStream lObjOut = new ByteArrayOutputStream();
    
           DEROutputStream lObjDerOut = new DEROutputStream(lObjOut);
              
           // Writing through DEROutputStream gives the DER bytes that are then sent to the server.
           lObjDerOut.writeObject(lObjOCSPRequest);
           
           //Se cierra el objeto derOut
           lObjDerOut.close();
           
           //Se convierten los datos
           lBytRes = lObjOut.toByteArray();
        }
        catch (Exception e)
        {
        //Se crea la traza del error
        ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


        lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


        lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
        lObjExcepcion.setDescripcionErrorNativo(e.toString() + " generarPeticionOCSP (X509Certificate, X509Certificate)");
        throw lObjExcepcion;
        }
        
        return lBytRes;
    }

    /**Obtiene el hash de la clave pública del emisor del certificado objeto de la
     * comprobación.
     * 
     * @param pObjCert Certificado del que se va a obtener el hash de la clave de su
     *           emisor.
     * @return Hash de la clave pública del emisor, en una secuencia de octetos DER.
     * @throws ExcepcionOCSP Se ha producido algún error.
     * @throws ExcepcionUtilidades
     */

    protected DEROctetString getKeyHash(X509Certificate pObjCert)
    	throws ExcepcionOCSP, ExcepcionUtilidades
    { 
        //Declaración de variables
        byte[] lBytIssuerKey        = null;
    
        //Se obtiene la función hash SHA-1    
        Digest lObjHashEncoder = new SHA1Digest();
    
        //Se obtiene la información de la clave pública del emisor del certificado
        byte[] lBytIssuerKeyHash   =  new byte[lObjHashEncoder.getDigestSize()];

        // getEncoded returns the SubjectPublicKeyInfo: a SEQUENCE of an algorithm identifier and a
        // BIT STRING holding the key.
        byte[] lBytKeyIssuerDER = pObjCert.getPublicKey().getEncoded();
    
        //Se obtiene la información de la clave del emisor
        DERObject lObjKeyIssuer = Utilidades.toDER(lBytKeyIssuerDER);
    
        // The key encoding must be a SEQUENCE that contains a BIT STRING. Otherwise lBytIssuerKey
        // stays null and the update call below throws.
        if (lObjKeyIssuer instanceof ASN1Sequence)
        {
           ASN1Sequence lObjSeq = (ASN1Sequence)lObjKeyIssuer;
    
           Enumeration lObjComponentes =lObjSeq.getObjects();
    
            while (lObjComponentes.hasMoreElements())
            {
                DERObject lObjComponente  = (DERObject)lObjComponentes.nextElement();
    
               // getBytes returns the key bits without the unused-bits byte. Only the key itself
               // is hashed, not its tag and length.
               if (lObjComponente instanceof DERBitString)
               {
                  DERBitString lObjBitString = (DERBitString)lObjComponente;
    
                  //Se obtiene el vector de bytes
                  lBytIssuerKey    = lObjBitString.getBytes();
    
                  // Only the first BIT STRING is used.
                  break;
               }
            }
        }
    
        //Se obtiene el hash de la clave del emisor del certificado
        lObjHashEncoder.update(lBytIssuerKey , 0, lBytIssuerKey.length);
        // SHA-1 gives 20 bytes, which matches the buffer sized from getDigestSize.
        lObjHashEncoder.doFinal(lBytIssuerKeyHash, 0);
    
        DEROctetString lObjIssuerKeyHash = new DEROctetString(lBytIssuerKeyHash);
    
        return(lObjIssuerKeyHash);
           
    }

    /**Obtiene el hash del nombre del emisor del certificado objeto de comprobación.
     * 
     * @param pObjCert Certificado del que se va a obtener el hash del emisor.
     * @return <b>DEROctetString</b> con el hash.
     * @throws ExcepcionOCSP Se ha producido algún error.
     * @throws ExcepcionUtilidades
     */

    protected DEROctetString getIssuerNameHash(X509Certificate pObjCert)
    	throws ExcepcionOCSP, ExcepcionUtilidades
    {  
        //Se obtiene la función hash SHA-1    
        Digest lObjHashEncoder = new SHA1Digest();
    
        //Se obtiene información del nombre del emisor
        byte[] lBytIssuerNameHash   =  new byte[lObjHashEncoder.getDigestSize()];

        //Se obtiene el principal
        String lStrIssuerName = pObjCert.getIssuerDN().toString();
    
        //Se obtiene la información del nombre del emisor
        byte[] lBytIssuerNameDER = Utilidades.fromDER(new X509Name(lStrIssuerName));

        //Se calcula el hash del nombre del emisor
        lObjHashEncoder.update(lBytIssuerNameDER, 0, lBytIssuerNameDER.length);

        // The hash covers the DER that X509Name produces from the DN's string form, not the name
        // bytes stored in the certificate.
        lObjHashEncoder.doFinal(lBytIssuerNameHash, 0);

        DEROctetString lObjIssuerNameHash = new DEROctetString(lBytIssuerNameHash);

        return(lObjIssuerNameHash);
    }

    /**Obtiene la codificación del valor de la extensión que indica que se acepta
     * una respuesta OCSP básica.
     * 
     * @return Array de bytes con la codificación.
     * @throws ExcepcionOCSP Se ha producido algún error.
     * @throws ExcepcionUtilidades 
     */

    protected byte[] getResponseTypesEncoded()
    	throws ExcepcionOCSP, ExcepcionUtilidades
    {
        //Declaración de variables
        byte[] lBytRes = null;
         
        //Se obtiene el árbol ASN1 que describe el tipo de la respuesta.
        ASN1EncodableVector lObjVector = new ASN1EncodableVector();

        // The value is a SEQUENCE holding a single OID, the basic response type.
        lObjVector.add(OCSPObjectIdentifiers.id_pkix_ocsp_basic);

        DERSequence lObjExtension = new DERSequence(lObjVector);

        //Se obtiene la codificación del árbol ASN1
        lBytRes = Utilidades.fromDER(lObjExtension);
        
        return(lBytRes);
    }


    /**Se envía la petición de comprobación OCSP a la autoridad OCSP.
     * 
     * @param pBytPeticionOCSP  Petición OCSP codificada.
     * @param pStrURLocsp Dirección URL a la que se enviará la petición.
     * @throws ExcepcionOCSP
     */

    protected void enviarPeticionOCSP(byte[] pBytPeticionOCSP, String pStrURLocsp)
    	throws ExcepcionOCSP
    {
        //Declaración de variables
        URL               lObjUrl;
        HttpURLConnection lObjHttp;
        DataOutputStream  lOut = null;
    
        try
        {
           //Se obtiene un objeto URL de la dirección de la petición
           lObjUrl = new URL(pStrURLocsp);
    
           //Se abre la conexión sobre el URL
           lObjHttp = (HttpURLConnection) lObjUrl.openConnection();

           //Existen 2 formas GET/POST
           lObjHttp.setRequestMethod("POST");

           //Se envía por un lado el contenido
           lObjHttp.setRequestProperty("Content-Type", "application/ocsp-request");

           //Indicamos que se va a enviar la solicitud
           lObjHttp.setDoOutput(true);

           lObjHttp.setDoInput(true);

            //Se habilita el objeto para escribir dentro
            lOut = new DataOutputStream(lObjHttp.getOutputStream());

            //Se envían los datos
            lOut.write(pBytPeticionOCSP, 0, pBytPeticionOCSP.length);

            lOut.flush();

            int  lIntResponseCode = lObjHttp.getResponseCode();

            String lStrContentType = lObjHttp.getContentType();
    
            // Only an HTTP 200 reply whose Content-Type is application/ocsp-response (ignoring
            // case) is read. This path also needs a Content-Length header. Without one,
            // getContentLength returns -1, the array allocation below throws, and the generic
            // catch handles it.
            if ( !((lIntResponseCode == HttpURLConnection.HTTP_OK)&&(lStrContentType.equalsIgnoreCase("application/ocsp-response"))) )
            {
                //Se crea la traza del error
                ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


                lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


                lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
                lObjExcepcion.setDescripcionErrorNativo("Error enviar petición enviarPeticionOCSP(byte[], String)");
                throw lObjExcepcion;
            }
            else
            {
                //Se obtiene la longitud de los bytes que se van a leer
                int lIntLongitud = lObjHttp.getContentLength();

                //Se habilita el objeto DATA para leer los datos recibidos por la conexión
                DataInputStream lObjData = new DataInputStream(lObjHttp.getInputStream());

                //Se reserva el tamaño de bytes
                byte[] lBytRespuesta = new byte[lIntLongitud];

                //Se leen los datos recibidos por al conexión
                lObjData.readFully(lBytRespuesta, 0, lBytRespuesta.length);

                //Se decodifica la respuesta
                DERObject lObjDER = Utilidades.toDER(lBytRespuesta);
    
                // The outer OCSPResponse must be a SEQUENCE.
                if (  !(lObjDER instanceof DERSequence) )
                {
                    //Se crea la traza del error
                    ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


                    lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


                    lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
                    lObjExcepcion.setDescripcionErrorNativo("Error enviar petición enviarPeticionOCSP(byte[], String)");
                    throw lObjExcepcion;
                }
                else
                {
                    //Se obtiene el árbol ASN1
                    DERSequence lObjSeq = (DERSequence)lObjDER;

                    int lIntNumElementos = lObjSeq.size();
                    
                    // Element 0 is the response status. An empty sequence is rejected.
                    if (lIntNumElementos > 0)
                    {
                        //Se obtiene el estado de la petición
                        aObjEstadoPeticion = (DERObject)lObjSeq.getObjectAt(0);

                        // Element 1, the response bytes, is optional and is present only in a
                        // successful reply. When it is missing, aObjBasicOCSPResponse keeps its
                        // earlier value.
                        if (lIntNumElementos >= 2)
                        {
                            //Se obtiene el valor de la respuesta OCSP
                            aObjBasicOCSPResponse = (DERObject)lObjSeq.getObjectAt(1);
                        }
                    }
                    else
                    {
                        //Se crea la traza del error
                        ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


                        lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


                        lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
                        lObjExcepcion.setDescripcionErrorNativo("Error enviar petición enviarPeticionOCSP(byte[], String)");
                        throw lObjExcepcion;
                    }
                }
            }
        }
        catch (MalformedURLException e)
        {
            //Se crea la traza del error
            ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


            lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " enviarPeticionOCSP(byte[], String)");
            throw lObjExcepcion;
        }
        catch (ProtocolException e)
        {
            //Se crea la traza del error
            ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


            lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " enviarPeticionOCSP(byte[], String)");
            throw lObjExcepcion;
        }
        catch (IOException e)
        {
            //Se crea la traza del error
            ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


            lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " enviarPeticionOCSP(byte[], String)");
            throw lObjExcepcion;
        }
        catch (Exception e)
        {
            //Se crea la traza del error
            ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


            lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


            lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
            lObjExcepcion.setDescripcionErrorNativo(e.toString() + " enviarPeticionOCSP(byte[], String)");
            throw lObjExcepcion;
        }
   }

    /**Obtiene la respuesta de la petición realizada a la autoridad OCSP.
    * 
    * @param pObjBytes Respuesta a la petición de comprobación OCSP.
    * @return Respuesta asociada a una petición de comprobación.
    * @throws ExcepcionOCSP
    * @throws ExcepcionUtilidades
    */

    protected DERSequence getSingleResponse(DERObject pObjBytes)
    	throws ExcepcionUtilidades, ExcepcionOCSP
    {
        //Declaración de variables
        DERSequence    lObjRes   = null;
        DERSequence    lObjSeq   = null;
        DEROctetString lObjOctetString = null;
        DERObject      lObjObjSeq = null;
        DERObject      lObjObjOctetString = null;
        boolean        lBolExcepcion = false;
       
        // The argument is the tagged response-bytes element that enviarPeticionOCSP stores in
        // aObjBasicOCSPResponse.
        if (pObjBytes instanceof DERTaggedObject)
        {
            //La respuesta es [1], exactamente el segundo tipo.
           DERTaggedObject lObjTagged = (DERTaggedObject)pObjBytes;
    
           lObjObjSeq = lObjTagged.getObject();
    
           if (  (lObjObjSeq)!= null)
           {
              if (  (lObjObjSeq instanceof DERSequence))
              {
                 lObjSeq = (DERSequence)lObjObjSeq;
    
                 // Inside the tag, element 0 is the response type and element 1 is an OCTET STRING
                 // that holds the encoded basic response.
                 if (lObjSeq.size() >= 2)
                 {
                    lObjObjOctetString = (DERObject)lObjSeq.getObjectAt(1);
    
                    if ( (lObjObjOctetString instanceof DEROctetString) )
                    {
                       lObjOctetString = (DEROctetString)lObjObjOctetString;
    
                       //Se decodifica la respuesta
                       lObjObjSeq = Utilidades.toDER(lObjOctetString.getOctets());
    
                       // The decoded octets must form the BasicOCSPResponse SEQUENCE.
                       if ( (lObjObjSeq instanceof DERSequence) )
                       {
                          lObjSeq = (DERSequence)lObjObjSeq;
    
                          if (lObjSeq.size() > 0)
                          {
                             //Obtenemos el ResponseData
                             lObjObjSeq = (DERObject)lObjSeq.getObjectAt(0);
    
                             // Element 0 of the basic response is the ResponseData.
                             if (  (lObjObjSeq instanceof DERSequence) )
                             {
                                lObjSeq = (DERSequence)lObjObjSeq;
    
                                if (lObjObjSeq instanceof DERSequence)
                                {
                                   //Obtenemos la respuesta
                                   DERSequence lObjResponseData = (DERSequence)lObjObjSeq;
    
                                   int lIntElemento = 0;
                                   
                                   DERObject lObjDER = null;
    
                                   // The loop finds producedAt, the first GeneralizedTime,
                                   // skipping the optional version and the responder ID. The
                                   // increment before the break leaves the index on the element
                                   // after it, which holds the responses. With a version the
                                   // layout is 0 version, 1 responderID, 2 producedAt, 3
                                   // responses, and the loop ends at 3. Without a version the
                                   // layout is 0, 1, 2, and the loop ends at 2.
                                   for ( lIntElemento=0; lIntElemento<lObjResponseData.size(); lIntElemento++)
                                   {
                                      lObjDER = (DERObject)lObjResponseData.getObjectAt(lIntElemento);
    
                                      if (lObjDER instanceof DERGeneralizedTime)
                                      {
                                         lIntElemento++;
                                         break;
                                      }
                                   }
    
                                   // If no GeneralizedTime was found, the index equals the size
                                   // and the response is rejected.
                                   if (lIntElemento < lObjResponseData.size())
                                   {
                                      //Obtenemos la secuencia
                                      lObjObjSeq = (DERObject)lObjResponseData.getObjectAt(lIntElemento);
    
                                      if (  (lObjObjSeq!= null) && (lObjObjSeq instanceof DERSequence))
                                      {
                                         DERSequence lObjResponses = (DERSequence)lObjObjSeq;
                                         if (lObjResponses.size() > 0)
                                         {
                                            // Only the first SingleResponse is returned, even if
                                            // the server sent more.
                                            lObjObjSeq =  (DERObject)lObjResponses.getObjectAt(0);
    
                                            if ( lObjObjSeq instanceof DERSequence )
                                            {
                                               lObjRes   = (DERSequence)lObjObjSeq;
                                            }
                                            else
                                            {
                                               lBolExcepcion = true;
                                            }
                                         }
                                         else
                                         {
                                            lBolExcepcion = true;
                                         }
                                      }
                                      else
                                      {
                                         lBolExcepcion = true;
                                      }
                                   }
                                   else
                                   {
                                      lBolExcepcion = true;
                                   }
                                }
                                else
                                {
                                   lBolExcepcion = true;
                                }
                             }
                             else
                             {
                                lBolExcepcion = true;
                             }
                          }
                          else
                          {
                             lBolExcepcion = true;
                          }
                       }
                       else
                       {
                          lBolExcepcion = true;
                       }
                    }
                    else
                    {
                       lBolExcepcion = true;
                    }
                 }
                 else
                 {
                    lBolExcepcion = true;
                 }
              }
              else
              {
                 lBolExcepcion = true;
              }
           }
           else
           {
              lBolExcepcion = true;
           }
        }
        else
        {
           lBolExcepcion = true;
        }
    
        // Every failed structural check sets the flag, so all of them end in this single
        // exception.
        if (lBolExcepcion)
        {
           //Se crea la traza del error
           ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();
    
    
           lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);
    
    
           lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
           lObjExcepcion.setDescripcionErrorNativo("Error obtener respuesta getSingleResponse(DERObject)");
           throw lObjExcepcion;
        }
        
        return(lObjRes);
    }

    /**Obtiene el estado de un certificado.
     * 
     * @param pObjSingleResponse Respuesta OCSP básica.
     * @return Estado de un certificado.
     * @throws ExcepcionOCSP
     */

    protected DERTaggedObject getCertStatus(DERSequence pObjSingleResponse)
    	throws ExcepcionOCSP
    {  
        //Declaración de variables
        DERTaggedObject lObjRes = null;
        DERObject       lObjCertStatus;
        
        // A SingleResponse starts with certID and then certStatus, so the status is at index 1.
        if (pObjSingleResponse.size() >= 2)
        {
           lObjCertStatus = (DERObject)pObjSingleResponse.getObjectAt(1);
    
           // certStatus is an implicitly tagged choice: [0] good, [1] revoked, [2] unknown. The
           // tagged object is returned as-is so the caller can read the tag number.
           if ((lObjCertStatus instanceof DERTaggedObject))
           {
              lObjRes   = (DERTaggedObject)lObjCertStatus;
              return lObjRes;
           }
           else
           {
              //Se crea la traza del error
              ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


              lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


              lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
              lObjExcepcion.setDescripcionErrorNativo("Respuesta no válida getCertStatus(DERSequence)");
              throw lObjExcepcion;
           }
        }
        else
        {
           //Se crea la traza del error
           ExcepcionOCSP  lObjExcepcion = new ExcepcionOCSP();


           lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_CREAR_CONSULTA);


           lObjExcepcion.setDescripcionError("No se ha podido crear una consulta OCSP.");
           lObjExcepcion.setDescripcionErrorNativo("Tamaño de respuesta no válido getCertStatus(DERSequence)");
           throw lObjExcepcion;
        }
    }
    
 }

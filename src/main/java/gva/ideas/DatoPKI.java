/*
 * Wraps a non-empty byte array and runs PKI operations on it: verifying detached signatures over
 * it, signing it through a DispositivoPKI, encrypting it for a certificate holder, time-stamping
 * it and hashing it. Both constructors reject empty data, so every instance method works on the
 * same stored array aBytDatos, and none of them writes into it. The static overloads run the same
 * kinds of checks on an InputStream instead. They first try to read the signature as a CMS
 * detached signature and, if that parsing fails, fall back to a plain Signature check using the
 * algorithm named by the ALGORITMO_FIRMA property. Checked failures from the JCA, Bouncy Castle or
 * the property lookup are rethrown as ExcepcionDatoPKI, carrying an error code, a fixed message
 * and the native exception text followed by the method signature.
 */
package gva.ideas;

import gva.ideas.excepciones.ExcepcionCertificado;
import gva.ideas.excepciones.ExcepcionDatoPKI;
import gva.ideas.excepciones.ExcepcionDirectorio;
import gva.ideas.excepciones.ExcepcionDispositivoPKI;
import gva.ideas.excepciones.ExcepcionMensaje;
import gva.ideas.excepciones.ExcepcionPKI;
import gva.ideas.excepciones.ExcepcionPoliticaPKI;
import gva.ideas.excepciones.ExcepcionSelloTiempo;
import gva.ideas.excepciones.ExcepcionUtilidades;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

public class DatoPKI
{
  /**
   * The data every instance method works on. After construction it is never null or empty, because
   * both constructors either assign a non-empty array or throw.
   */
  private byte[] aBytDatos = null;


  /**
   * Loads the bytes through Utilidades.cargarInformacion and applies the same empty check as the
   * byte[] constructor; failures from the loading step propagate as ExcepcionUtilidades.
   */
  public DatoPKI(String pStrRutaDatos)
          throws ExcepcionUtilidades,
    ExcepcionDatoPKI
  {
    byte[] lBytDatos = Utilidades.cargarInformacion(pStrRutaDatos);

    // A zero-length result is rejected with DATOS_VACIOS so that signing, hashing and encryption
    // never run on empty input.
    if (lBytDatos.length == 0)
    {
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.DATOS_VACIOS);
      lObjExcepcion.setDescripcionError(
              "Los datos suministrados como parámetro no son correctos (longitud de byte[] = 0)."
              );
      throw lObjExcepcion;
    }
    aBytDatos = lBytDatos;
  }


  /**
   * A null array fails with NullPointerException at the length check. A non-empty array is stored
   * by reference, not copied, so later changes made by the caller are seen by every operation on
   * this object.
   */
  public DatoPKI(byte[] pBytCadena) throws ExcepcionDatoPKI
  {
    if (pBytCadena.length == 0)
    {
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.DATOS_VACIOS);
      lObjExcepcion.setDescripcionError(
              "Los datos suministrados como parámetro no son correctos (longitud de byte[] = 0)."
              );
      throw lObjExcepcion;
    }
    aBytDatos = pBytCadena;
  }


  /**
   * Returns the stored array itself, so writing into the result changes the data used by later
   * signatures, hashes and encryptions.
   */
  public byte[] getDatoPKI()
  {
    return aBytDatos;
  }


  public String toString()
  {
    // new String(byte[]) decodes with the JVM's default charset, so the text of non-ASCII data
    // depends on the platform the code runs on.
    String lStrDatos = new String(aBytDatos);
    return lStrDatos;
  }


  /**
   * Checks only the cryptographic match between pBytFirma and the stored bytes, using the
   * certificate's public key and the algorithm named by ALGORITMO_FIRMA, which must be the
   * algorithm the signer used. A well-formed signature that does not match gives false, while
   * signature bytes the engine cannot parse raise SignatureException, which is rethrown. The
   * certificate's own validity is not checked here; comprobarFirma adds that check.
   */
  public boolean comprobarIntegridadFirma(byte[] pBytFirma,
          Certificado pObjCertificado)
          throws ExcepcionDatoPKI,
    ExcepcionPoliticaPKI
  {
    try
    {
      String lStrAlg = Utilidades.obtenerValorPropiedad("ALGORITMO_FIRMA");
      PublicKey lObjPubKey = pObjCertificado.getClavePublica();

      Signature lObjFirma = Signature.getInstance(lStrAlg);
      lObjFirma.initVerify(lObjPubKey);
      
      // The whole array is fed in one update call because the data is already in memory.
      lObjFirma.update(aBytDatos, 0, aBytDatos.length);

      boolean lBolRes = lObjFirma.verify(pBytFirma);
      return lBolRes;
    } catch (NoSuchAlgorithmException e) {
      // All four catch blocks below build the same OPERACION_VALIDAR_FIRMA_NO_VALIDA exception and
      // differ only in the native text they append.
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
      lObjExcepcion.setDescripcionError(
          "Ha fallado la operación criptográfica de validar la firma digital."
          );
      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
          " comprobarIntegridadFirma(byte[],Certificado)");
      throw lObjExcepcion;
    } catch (InvalidKeyException e) {
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
      lObjExcepcion.setDescripcionError(
          "Ha fallado la operación criptográfica de validar la firma digital."
          );
      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
          " comprobarIntegridadFirma(byte[],Certificado)");
      throw lObjExcepcion;
    } catch (SignatureException e) {
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
      lObjExcepcion.setDescripcionError(
          "Ha fallado la operación criptográfica de validar la firma digital."
          );
      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
          " comprobarIntegridadFirma(byte[],Certificado)");
      throw lObjExcepcion;
    } catch (ExcepcionUtilidades e) {
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
      lObjExcepcion.setDescripcionError(
          "Ha fallado la operación criptográfica de validar la firma digital."
          );
      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
          " comprobarIntegridadFirma(byte[],Certificado)");
      throw lObjExcepcion;
    }
  }

	
	/**
	 * Verifies a signature over streamed data. If pBytFirma parses as CMS SignedData, every signer
	 * in it must verify against its own certificate carried in the message, and pObjCertificado
	 * must be one of those certificates. Otherwise it does a raw Signature check with the
	 * certificate's public key. The stream is read to its end in either path and is not closed
	 * here.
	 */
	public static boolean comprobarIntegridadFirma(InputStream pIStrData, byte[] pBytFirma, Certificado pObjCertificado) 
		throws ExcepcionDatoPKI {
		
		try {
			CMSSignedDataParser cms = null;
			try{
				// The stream is wrapped as the detached content of the CMS structure in pBytFirma.
				// The parser throws CMSException when pBytFirma is not CMS SignedData, and that
				// case is handled by the catch below.
				CMSTypedStream cmstyp = new CMSTypedStream (pIStrData);
			    cms = new CMSSignedDataParser (cmstyp, pBytFirma);
			} catch (CMSException e1) {
				// La firma, probablemente, no sea de tipo PKCS
				// Hacemos una verificación simple.
				String lStrAlg = Utilidades.obtenerValorPropiedad("ALGORITMO_FIRMA");
			    PublicKey lObjPubKey = pObjCertificado.getClavePublica();

			    // The fallback uses the same property-driven algorithm as the instance overload
			    // but reads the data from the stream instead of aBytDatos.
			    Signature lObjFirma = Signature.getInstance(lStrAlg);
			    lObjFirma.initVerify(lObjPubKey);
			      
			    // The data is fed to the engine in 128-byte chunks until read returns -1. For
			    // example, 300 bytes arrive as reads of 128, 128 and 44, and then -1 ends the
			    // loop; a read of 0 only adds an empty update.
			    byte[] buffer = new byte[128];
			    int n = 0;
			    while ((n = pIStrData.read(buffer)) >= 0) {
			    	lObjFirma.update(buffer, 0, n);
			    }
			    boolean lBolRes = lObjFirma.verify(pBytFirma);
			    
			    // In this branch the result is the raw integrity check alone; pObjCertificado's
			    // validity is not consulted.
			    return lBolRes;
			}
			
			// Draining reads all the signed content through the parser so the message digests are
			// computed. This must come before signer.verify, which compares those digests against
			// the signed attributes.
			cms.getSignedContent().drain();
			
			
		      //
		      // extract the certificates from the message
		      //
		      CertStore certs = cms.getCertificatesAndCRLs("Collection", "BC");
		      
		      //
		      // check the signers
		      //
		      SignerInformationStore  signers = cms.getSignerInfos();
		      // The signer count is taken before the loop so it can be compared with the number of
		      // signers that verify.
		      Collection c = signers.getSigners();
		      Iterator it = c.iterator();
		      
		      // size is the number of signers that must all verify; verified counts only those
		      // whose first stored certificate's key checks out.
		      int size = c.size();
		      int verified = 0;
		      
		      //
		      // check each signer
		      //
		      while (it.hasNext())
		      {
		          SignerInformation   signer = (SignerInformation)it.next();
		          // Only the first certificate stored for each signer identifier is used to verify
		          // that signer. A signer whose certificate the message does not hold is not verified.
		          Collection          certCollection = certs.getCertificates(signer.getSID());

		          Iterator        certIt = certCollection.iterator();
		          // Skipping a signer leaves verified below size, so any signer without a
		          // certificate in the message makes the whole check false.
		          if (!certIt.hasNext()) continue;
		          X509Certificate cert = (X509Certificate)certIt.next();

		          // Verification goes through the Bouncy Castle provider named "BC". If that
		          // provider is not registered, NoSuchProviderException is thrown and rethrown as
		          // ExcepcionDatoPKI.
		          if (signer.verify(cert.getPublicKey(), "BC"))
		          {
		              verified++;
		          }
		      }

		      // Both conditions must hold. For example, with two signers where only one verifies,
		      // verified is 1 and size is 2, so the method returns false even if pObjCertificado
		      // is that one signer's certificate.
		      if (verified == size
		    		  && contieneFirmante(signers, certs, pObjCertificado.toX509()))
		      {
		    	  return true;
		      }
		} catch (NoSuchAlgorithmException e) {
		      // Every catch from here on wraps its exception the same way, with
		      // OPERACION_VALIDAR_FIRMA_NO_VALIDA. Only the native text differs, and it names this
		      // overload.
		      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarIntegridadFirma(InputStream, byte[],Certificado)");
		      throw lObjExcepcion;
		} catch (InvalidKeyException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarIntegridadFirma(InputStream,byte[],Certificado)");
		      throw lObjExcepcion;
		} catch (SignatureException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarIntegridadFirma(InputStream,byte[],Certificado)");
		      throw lObjExcepcion;
		} catch (ExcepcionUtilidades e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarIntegridadFirma(InputStream,byte[],Certificado)");
		      throw lObjExcepcion;
		} catch (CertStoreException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarIntegridadFirma(InputStream,byte[],Certificado)");
		      throw lObjExcepcion;
		} catch (NoSuchProviderException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarIntegridadFirma(InputStream,byte[],Certificado)");
		      throw lObjExcepcion;
		} catch (CMSException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarIntegridadFirma(InputStream,byte[],Certificado)");
		      throw lObjExcepcion;
		} catch (IOException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarIntegridadFirma(InputStream,byte[],Certificado)");
		      throw lObjExcepcion;
		}
		
		// Reached when a signer fails, when pObjCertificado is not among the signers'
		// certificates, or when there are no signers at all. With no signers, size and verified
		// are both 0, but contieneFirmante finds nothing and returns false.
		return false;
	}

	/**
   * Verifica una firma digital utilizando el Certificado del firmante y también
   * de que el Certificado sea válido en estos momentos.
   * @param pBytFirma - Bytes que contiene la firma.
   * @param pObjCert - Certificado del firmante.
   * @return <code>true</code> si la integridad y el certificado son verificados
   * con éxito, <code>false</code> en caso contrario.
   * @throws gva.ideas.excepciones.ExcepcionPoliticaPKI
   * @throws gva.ideas.excepciones.ExcepcionDatoPKI
   * @throws gva.ideas.excepciones.ExcepcionDirectorio
   * @throws gva.ideas.excepciones.ExcepcionCertificado
   */
  public boolean comprobarFirma(byte[] pBytFirma,
          Certificado pObjCert)
          throws ExcepcionPoliticaPKI,
    ExcepcionDatoPKI,
    ExcepcionDirectorio,
    ExcepcionCertificado
  {
    // lBolRes holds the integrity result; lBolResultado stays false unless integrity passes and
    // the certificate is then found valid.
    boolean lBolRes = false;
    boolean lBolResultado = false;
    // Integrity is checked first, and esValido is called only if it passes, so a bad signature
    // returns false without consulting the certificate. Exceptions from either step propagate to
    // the caller.
    lBolRes = comprobarIntegridadFirma(pBytFirma, pObjCert);
    if (lBolRes)
    {
      lBolResultado = pObjCert.esValido();
    }
    return lBolResultado;
  }


  /**
   * Verifica una firma digital de un InputStream utilizando el Certificado del
   * firmante y también de que el Certificado sea válido en estos momentos.
   * @param pIStrData - Datos firmados.
   * @param pBytFirma - Bytes que contiene la firma.
   * @param pObjCertificado - Certificado del firmante.
   * @return <code>true</code> si la integridad y el certificado son verificados
   * con éxito, <code>false</code> en caso contrario.
   * @throws gva.ideas.excepciones.ExcepcionPoliticaPKI
   * @throws gva.ideas.excepciones.ExcepcionDatoPKI
   * @throws gva.ideas.excepciones.ExcepcionDirectorio
   * @throws gva.ideas.excepciones.ExcepcionCertificado
   */
	  public static boolean comprobarFirma(InputStream pIStrData, byte[] pBytFirma, Certificado pObjCertificado) 
		throws ExcepcionPoliticaPKI,
		ExcepcionDatoPKI,
		ExcepcionDirectorio,
		ExcepcionCertificado {
		
		// Unlike the instance overload, this version also reads streamed data and accepts CMS
		// signatures. In the CMS path, each signer's embedded certificate must itself be valid to
		// be counted.
		boolean lBolRes = false;
	    boolean lBolResultado = false;
	    
		try {
			CMSSignedDataParser cms = null;
			try{
				CMSTypedStream cmstyp = new CMSTypedStream (pIStrData);
			    cms = new CMSSignedDataParser (cmstyp, pBytFirma);
			} catch (CMSException e1) {
				// La firma, probablemente, no sea de tipo PKCS
				// Hacemos una verificación simple.
				String lStrAlg = Utilidades.obtenerValorPropiedad("ALGORITMO_FIRMA");
			    // The fallback mirrors the one in the static comprobarIntegridadFirma and then
			    // adds a validity check on pObjCertificado.
			    PublicKey lObjPubKey = pObjCertificado.getClavePublica();

			    Signature lObjFirma = Signature.getInstance(lStrAlg);
			    lObjFirma.initVerify(lObjPubKey);
			      
			    byte[] buffer = new byte[128];
			    int n = 0;
			    // Same 128-byte read loop as the static integrity check: it stops only when read
			    // returns -1.
			    while ((n = pIStrData.read(buffer)) >= 0) {
			    	lObjFirma.update(buffer, 0, n);
			    }
			    lBolRes = lObjFirma.verify(pBytFirma);
			    if (lBolRes)
			    {
			      // The validity check runs only after a successful cryptographic check, so an
			      // invalid signature never reaches esValido.
			      lBolResultado = pObjCertificado.esValido();
			    }
			    
			    return lBolResultado;
			}
			
			// Reads the detached content through so the digests are available before any signer is
			// verified.
			cms.getSignedContent().drain();
			
			
		      //
		      // extract the certificates from the message
		      //
		      CertStore certs = cms.getCertificatesAndCRLs("Collection", "BC");
		      
		      //
		      // check the signers
		      //
		      SignerInformationStore  signers = cms.getSignerInfos();
		      Collection c = signers.getSigners();
		      Iterator it = c.iterator();
		      
		      int size = c.size();
		      int verified = 0;
		      
		      //
		      // check each signer
		      //
		      while (it.hasNext())
		      {
		          SignerInformation   signer = (SignerInformation)it.next();
		          // Only the first certificate stored for the signer's identifier is used,
		          // matching the static comprobarIntegridadFirma.
		          Collection          certCollection = certs.getCertificates(signer.getSID());

		          Iterator        certIt = certCollection.iterator();
		          if (!certIt.hasNext()) continue;
		          X509Certificate cert = (X509Certificate)certIt.next();

		          if (signer.verify(cert.getPublicKey(), "BC"))
		          {
		        	  // A signer counts only if its signature verifies and its certificate,
		        	  // wrapped as a Certificado, passes esValido. One expired or otherwise
		        	  // invalid signer certificate therefore keeps verified below size and makes
		        	  // the method return false.
		        	  Certificado certificado = new Certificado(cert);
		        	  if (certificado.esValido()) {
		        		  verified++;
		        	  }
		          }
		      }

		      // pObjCertificado must equal one of the signers' certificates. Its validity is
		      // covered by the per-signer esValido check only when it is also the first
		      // certificate stored for that signer.
		      if (verified == size
		    		  && contieneFirmante(signers, certs, pObjCertificado.toX509()))
		      {
		    	  return true;
		      }
		} catch (NoSuchAlgorithmException e) {
		      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarFirma(InputStream, byte[], Certificado)");
		      throw lObjExcepcion;
		} catch (InvalidKeyException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarFirma(InputStream, byte[], Certificado)");
		      throw lObjExcepcion;
		} catch (SignatureException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarFirma(InputStream, byte[], Certificado)");
		      throw lObjExcepcion;
		} catch (ExcepcionUtilidades e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarFirma(InputStream, byte[], Certificado)");
		      throw lObjExcepcion;
		} catch (CertStoreException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarFirma(InputStream, byte[], Certificado)");
		      throw lObjExcepcion;
		} catch (NoSuchProviderException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarFirma(InputStream, byte[], Certificado)");
		      throw lObjExcepcion;
		} catch (CMSException e) {
			// Only this catch prints the stack trace to standard error before rethrowing.
			e.printStackTrace();
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarFirma(InputStream, byte[], Certificado)");
		      throw lObjExcepcion;
		} catch (IOException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_VALIDAR_FIRMA_NO_VALIDA);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación criptográfica de validar la firma digital."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " comprobarFirma(InputStream, byte[], Certificado)");
		      throw lObjExcepcion;
		}
		// Reached only from the CMS path when a check fails. lBolResultado is still false here,
		// because only the fallback branch assigns it and that branch returns directly.
		return lBolResultado;
	}
	
	  /**
	   * Comprueba la integridad de la firma; la ruta de la política no se usa.
	   */
	  public boolean comprobarIntegridadFirma(byte[] pObjFirma,
              Certificado pObjCert,
              String pStrRutaPolitica)
throws ExcepcionDatoPKI,
ExcepcionPoliticaPKI
{
	    // pStrRutaPolitica is dropped; the result is exactly that of the two-argument integrity
	    // check.
	    return comprobarIntegridadFirma(pObjFirma,pObjCert);
	  }
	   


  /**
   * Searches every certificate stored under each signer's identifier, not just the first as the
   * verification loops do. It returns true on the first match, and false when there are no signers
   * or no certificate matches. X509Certificate.equals compares the encoded certificates.
   */
  private static boolean contieneFirmante(SignerInformationStore pObjFirmantes,
          CertStore pObjCerts,
          X509Certificate pObjCert)
          throws CertStoreException
  {
    Iterator lObjIt = pObjFirmantes.getSigners().iterator();
    while (lObjIt.hasNext())
    {
      SignerInformation lObjFirmante = (SignerInformation)lObjIt.next();
      Iterator lObjCertIt =
              pObjCerts.getCertificates(lObjFirmante.getSID()).iterator();
      while (lObjCertIt.hasNext())
      {
        if (pObjCert.equals(lObjCertIt.next()))
        {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Signs aBytDatos with the device and then loads the same data, the signature and the device's
   * certificate into a new MensajeFirmado. Signing comes first because its output is one of the
   * elements the message is built from.
   */
  public MensajeFirmado componerMensajeFirmado(DispositivoPKI pObjDispositivoPKI)
          throws ExcepcionPoliticaPKI,
    ExcepcionDispositivoPKI,
    ExcepcionMensaje
  {
    byte[] lBytFirma = pObjDispositivoPKI.firmar(aBytDatos);

    MensajeFirmado lObjMensajeFirma = new MensajeFirmado();
    lObjMensajeFirma.cargarDeElementos(aBytDatos,
            lBytFirma,
            pObjDispositivoPKI.getCert());

    return lObjMensajeFirma;
  }


  /**
   * Builds a hybrid-encrypted message for the certificate holder. A fresh symmetric key encrypts
   * the data, and that key is then wrapped with the certificate's public key. The KeyUsage check
   * runs first, so an unsuitable certificate fails before any key is generated.
   */
  public MensajeCifrado componerMensajeCifrado(Certificado pObjCert)
          throws ExcepcionMensaje,
    ExcepcionDatoPKI,
    ExcepcionPoliticaPKI
  {
    X509Certificate lObjCert = pObjCert.toX509();
    boolean[] lObjKeyUsages = lObjCert.getKeyUsage();

    // Index 3 of the X.509 KeyUsage array is dataEncipherment. Certificates without that bit are
    // rejected with code 27 before any key is generated; one without KeyUsage limits no use.
    if (lObjKeyUsages != null && !lObjKeyUsages[3])
    {
      //Clave para cifrar datos.
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.USO_CIFRADO_NO_VALIDO);
      lObjExcepcion.setDescripcionError(
              "El certificado no posee el uso de cifrado de datos requerido."
              );
      throw lObjExcepcion;
    }

    try
    {
      String lStrAlg =
              Utilidades.obtenerValorPropiedad("ALGORITMO_CREAR_LLAVE");

      // A new symmetric key is generated on each call with the algorithm named by
      // ALGORITMO_CREAR_LLAVE. The transformation in ALGORITMO_CIFRADO must accept that key type,
      // or init throws InvalidKeyException.
      KeyGenerator lObjKeyGenerator = KeyGenerator.getInstance(lStrAlg);
      SecretKey lObjLlaveDES = lObjKeyGenerator.generateKey();

      String lStrAlgCifrado =
              Utilidades.obtenerValorPropiedad("ALGORITMO_CIFRADO");

      Cipher lObjCipher = Cipher.getInstance(lStrAlgCifrado);
      lObjCipher.init(Cipher.ENCRYPT_MODE, lObjLlaveDES);

      // The whole array is encrypted in one doFinal call.
      byte[] lBytDatosCifrados = lObjCipher.doFinal(aBytDatos);
      // In encrypt mode getIV returns the IV the cipher chose, or null for a transformation
      // without one. It is stored in the message because decryption needs the same IV.
      byte[] lBytRandom = lObjCipher.getIV();

      PublicKey lObjPubKey = pObjCert.getClavePublica();
      String lStrAlgWrap =
              Utilidades.obtenerValorPropiedad("ALGORITMO_ENCAPSULACION");

      // The secret key is wrapped with the recipient's public key under ALGORITMO_ENCAPSULACION,
      // so the message carries the key only in wrapped form.
      Cipher lObjWrapper = Cipher.getInstance(lStrAlgWrap);
      lObjWrapper.init(Cipher.WRAP_MODE, lObjPubKey);
      byte[] lObjWrappedKey = lObjWrapper.wrap(lObjLlaveDES);
      // The message holds the ciphertext, the wrapped key and the IV. All three come from this
      // single call and belong together.
      MensajeCifrado lObjMensajeCifrado = new MensajeCifrado(lBytDatosCifrados,
              lObjWrappedKey,
              lBytRandom);

      return lObjMensajeCifrado;
    } catch (NoSuchAlgorithmException e) {
      // Every catch below rethrows with OPERACION_CIFRADO_NO_VALIDA; only the native text differs.
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_CIFRADO_NO_VALIDA);
      lObjExcepcion.setDescripcionError(
              "Ha fallado la operación criptográfica de cifrado."
              );
      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
              " componerMensajeCifrado(Certificado)");
      throw lObjExcepcion;
    } catch (NoSuchPaddingException e) {
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_CIFRADO_NO_VALIDA);
      lObjExcepcion.setDescripcionError(
              "Ha fallado la operación criptográfica de cifrado."
              );
      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
              " componerMensajeCifrado(Certificado)");
      throw lObjExcepcion;
    } catch (InvalidKeyException e) {
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_CIFRADO_NO_VALIDA);
      lObjExcepcion.setDescripcionError(
              "Ha fallado la operación criptográfica de cifrado."
              );
      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
              " componerMensajeCifrado(Certificado)");
      throw lObjExcepcion;
    } catch (IllegalBlockSizeException e) {
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_CIFRADO_NO_VALIDA);
      lObjExcepcion.setDescripcionError(
              "Ha fallado la operación criptográfica de cifrado."
              );
      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
              " componerMensajeCifrado(Certificado)");
      throw lObjExcepcion;
    } catch (BadPaddingException e) {
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_CIFRADO_NO_VALIDA);
      lObjExcepcion.setDescripcionError(
              "Ha fallado la operación criptográfica de cifrado."
              );
      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
              " componerMensajeCifrado(Certificado)");
      throw lObjExcepcion;
    } catch (ExcepcionUtilidades e) {
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.OPERACION_CIFRADO_NO_VALIDA);
      lObjExcepcion.setDescripcionError(
              "Ha fallado la operación criptográfica de cifrado."
              );
      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
              " componerMensajeCifrado(Certificado)");
      throw lObjExcepcion;
    }
  }


  /**
   * Realiza la firma digital de los datos con el DispositivoPKI pasado.
   * @param pObjDispositivoPKI Dispositivo con el que se va a realizar la firma
   * digital.
   * @throws gva.ideas.excepciones.ExcepcionPKI
   * @return los byte[] de la firma digital.
   */
  public byte[] firmar(DispositivoPKI pObjDispositivoPKI)
          throws ExcepcionPKI
  {
    // The signature comes from the device over the stored bytes. Any failure propagates as
    // ExcepcionPKI without being wrapped here.
    byte[] lBytFirma = pObjDispositivoPKI.firmar(aBytDatos);
    return lBytFirma;
  }


  /**
   * Realiza el sellado de los datos utilizando el servicio por defecto.
   * @return el sello de tiempo sobre los datos.
   * @throws gva.ideas.excepciones.ExcepcionSelloTiempo
   */
  public SelloTiempo sellar()
          throws ExcepcionSelloTiempo
  {
    // A new SelloTiempo is created and stamped over aBytDatos using its own default service.
    SelloTiempo lObjSello = new SelloTiempo();
    lObjSello.sellar(aBytDatos);
    return lObjSello;
  }


  /**
   * Realiza el sellado de los datos utilizando la URL pasada.
   * @param pStrUrl cadena con la identificación del servicio.
   * @return el sello de tiempo sobre los datos.
   * @throws gva.ideas.excepciones.ExcepcionSelloTiempo
   */
  public SelloTiempo sellar(String pStrUrl)
          throws ExcepcionSelloTiempo
  {
    // Same as sellar() but with the service given by pStrUrl.
    SelloTiempo lObjSello = new SelloTiempo();
    lObjSello.sellar(aBytDatos, pStrUrl);
    return lObjSello;
  }


  /**
   * Valida el sellado sobre alguna referencia de los datos.
   * @param pObjSelloTiempo sello de tiempo con el que se va a validar los datos.
   * @return <code>true</code> si se ha validado con éxito, <code>false</code>
   *         en caso contrario.
   * @throws ExcepcionSelloTiempo
   */
  public boolean validarSelloTiempo(SelloTiempo pObjSelloTiempo)
          throws ExcepcionSelloTiempo
  {
    // The stamp is checked against the stored bytes, so it must have been produced over exactly
    // this data.
    return pObjSelloTiempo.validar(aBytDatos);
  }


  /**
   * Obtiene el resumen (hash) realizado al DatoPKI con el algoritmo SHA-1.
   * @return un array de bytes que contienen el resumen.
   * @throws gva.ideas.excepciones.ExcepcionDatoPKI En caso de no estar
   * disponible el algoritmo.
   */
  public byte[] getSHA1Hash()
          throws ExcepcionDatoPKI
  {
    byte[] lBytHash = null;
    try
    {
      // "SHA1" is looked up among all installed providers. The stream overload, by contrast,
      // requires the Bouncy Castle provider.
      MessageDigest lObjHashMaker = MessageDigest.getInstance("SHA1");
      lBytHash = lObjHashMaker.digest(aBytDatos);
    } catch (NoSuchAlgorithmException e) {
      ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
      lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_REALIZAR_HASH);
      lObjExcepcion.setDescripcionError(
              "Ha fallado la operación de realizar el Hash de los datos."
              );
      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
              " getSHA1Hash()");
      throw lObjExcepcion;
    }
    return lBytHash;
  }

  /**
   * Obtiene el resumen (hash) con el algoritmo SHA-1 de los datos leídos del
   * InputStream.
   * @return un array de bytes que contienen el resumen.
   * @throws gva.ideas.excepciones.ExcepcionDatoPKI En caso de no estar
   * disponible el algoritmo o el proveedor, o de fallar la lectura.
   */
   public static byte[] getSHA1Hash(InputStream inputStream) throws ExcepcionDatoPKI {
	   
	   // The Bouncy Castle provider is registered before getInstance asks for "BC" by name.
	   // Without it, the lookup throws NoSuchProviderException.
	   Utilidades.insertarProveedorBouncy();
	   try {
		    MessageDigest md = MessageDigest.getInstance("SHA1", "BC");
		    DigestInputStream dis = new DigestInputStream(inputStream, md);
		    byte[] buffer = new byte[1024];
		    
		    while (dis.read(buffer) >= 0) ;
	        // Digesting is switched off, and digest() then finishes and returns the hash. The
	        // stream is left open for the caller.
	        dis.on(false);
	        return dis.getMessageDigest().digest();
		    
		} catch (NoSuchAlgorithmException e) {
			// All three catches rethrow with ERROR_REALIZAR_HASH and differ only in the native
			// text.
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_REALIZAR_HASH);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación de realizar el Hash de los datos."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " getSHA1Hash(InputStream)");
		      throw lObjExcepcion;
		}catch (NoSuchProviderException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_REALIZAR_HASH);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación de realizar el Hash de los datos."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " getSHA1Hash(InputStream)");
		      throw lObjExcepcion;
		} catch (IOException e) {
			ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
		      lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_REALIZAR_HASH);
		      lObjExcepcion.setDescripcionError(
		          "Ha fallado la operación de realizar el Hash de los datos."
		          );
		      lObjExcepcion.setDescripcionErrorNativo(e.toString() +
		          " getSHA1Hash(InputStream)");
		      throw lObjExcepcion;
		}
	   
    }


  /**
   * Obtiene el resumen (hash) realizado al DatoPKI, según el algoritmo
   * utilizado para la firma digital del Certificado.
   * @param pObjCert Certificado con el que se leerá el algoritmo con el que se
   * ha firmado digitalmente el Certificado.
   * @return un array de bytes que contienen el resumen.
   * @throws gva.ideas.excepciones.ExcepcionDatoPKI En caso de no estar
   * disponible el algoritmo o el proveedor.
   */
  public byte[] getHash(Certificado pObjCert)
          throws ExcepcionDatoPKI
  {
    // The digest algorithm depends on the certificate, so the same data can hash differently for
    // different certificates.
    byte[] lBytHash = null;
    try
    {
      X509Certificate lX509Cert = pObjCert.toX509();
      String lStrAlg = lX509Cert.getSigAlgName();
      // The digest name is the part of the certificate's signature algorithm name before "With",
      // in any case. For example, SHA256withRSA gives SHA256, which is then requested from the BC provider.
      lStrAlg = lStrAlg.substring(0, lStrAlg.toUpperCase().indexOf("WITH"));
      // The Bouncy Castle provider is registered before the "BC" lookup, as in the stream overload
      // of getSHA1Hash.
      Utilidades.insertarProveedorBouncy();
      MessageDigest lObjHashMaker = MessageDigest.getInstance(lStrAlg,"BC");
      // The digest covers the whole stored array in one call.
      lBytHash = lObjHashMaker.digest(aBytDatos);
    } catch (NoSuchProviderException e) {
          // Both catches rethrow with ERROR_REALIZAR_HASH and name this method in the native text.
          ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
          lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_REALIZAR_HASH);
          lObjExcepcion.setDescripcionError(
                  "Ha fallado la operación de realizar el Hash de los datos."
                  );
          lObjExcepcion.setDescripcionErrorNativo(e.toString() +
                  " getHash(Certificado)");
          throw lObjExcepcion;
    } catch (NoSuchAlgorithmException e) {
          ExcepcionDatoPKI lObjExcepcion = new ExcepcionDatoPKI();
          lObjExcepcion.setCodigoError(lObjExcepcion.ERROR_REALIZAR_HASH);
          lObjExcepcion.setDescripcionError(
                  "Ha fallado la operación de realizar el Hash de los datos."
                  );
          lObjExcepcion.setDescripcionErrorNativo(e.toString() +
                  " getHash(Certificado)");
          throw lObjExcepcion;
    }
    return lBytHash;
  }
}

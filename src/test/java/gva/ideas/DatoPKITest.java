/*
 * Tests DatoPKI end to end with fixture devices and certificates fetched by name from Pruebas. The
 * tests cover signing data read from a file, checking raw and CMS signatures through the instance
 * and stream overloads, and the error codes for empty data and bad device input. They also check
 * that comprobarFirma adds a validity-period check on top of comprobarIntegridadFirma, and that
 * DatoPKI composes signed and encrypted messages and computes hashes. Each test gets a fresh
 * temporary folder for the files it writes.
 */
package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionDatoPKI;
import gva.ideas.excepciones.ExcepcionDispositivoPKI;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatoPKITest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so tests never share
	 * files.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private final byte[] datos = "Datos firmados".getBytes();

	@Test
	public void firmarYComprobar() throws Exception {
		DispositivoPKI dispositivo = Pruebas.dispositivo("usuario1");
		String ruta = carpeta.getRoot() + "/datos";
		// The data goes to disk first so that the DatoPKI(String) constructor reads it. The
		// signature made from the file must then verify against a DatoPKI built from the same
		// bytes in memory.
		Utilidades.guardarInformacion(ruta, datos);
		byte[] firma = new DatoPKI(ruta).firmar(dispositivo);

		DatoPKI dato = new DatoPKI(datos);
		assertTrue(dato.comprobarIntegridadFirma(firma, dispositivo.getCert()));
		assertTrue(dato.comprobarIntegridadFirma(firma, dispositivo.getCert(), "politica"));
		// A certificate that did not sign, or data that differs, must give false and not an
		// exception.
		assertFalse(dato.comprobarIntegridadFirma(firma, Pruebas.certificado("usuario2")));
		assertFalse(new DatoPKI("Otros datos".getBytes()).comprobarIntegridadFirma(firma, dispositivo.getCert()));
		// Flipping the lowest bit of byte 10 corrupts the signature, which must still give false
		// and not an exception.
		firma[10] ^= 1;
		assertFalse(dato.comprobarIntegridadFirma(firma, dispositivo.getCert()));
		// A three-byte array cannot be parsed as a signature at all, so the test expects code 22
		// and not false. This separates malformed input from a signature that simply does not
		// match.
		assertEquals(22, assertThrows(ExcepcionDatoPKI.class,
				() -> dato.comprobarIntegridadFirma(new byte[3], dispositivo.getCert())).getCodigoError());
	}

	@Test
	public void erroresDeDatosYDispositivo() throws Exception {
		// newFile creates an empty file that exists. It serves both as empty data (code 26) and as
		// a device path that passes the existence check but fails to load.
		String vacio = carpeta.newFile().getPath();
		assertEquals(26, assertThrows(ExcepcionDatoPKI.class, () -> new DatoPKI(new byte[0])).getCodigoError());
		assertEquals(26, assertThrows(ExcepcionDatoPKI.class, () -> new DatoPKI(vacio)).getCodigoError());
		// A wrong PIN makes the keystore load throw inside the DispositivoPKI constructor's try
		// block, which maps any failure to code 8.
		assertEquals(8, assertThrows(ExcepcionDispositivoPKI.class,
				() -> new DispositivoPKI(Pruebas.PKI + "usuario1.p12", "0000")).getCodigoError());
		assertEquals(8, assertThrows(ExcepcionDispositivoPKI.class, () -> new DispositivoPKI(vacio, "1234")).getCodigoError());
		// Appending .p12 gives a path that does not exist, so the constructor stops at its
		// existence check with code 1, before any load.
		assertEquals(1, assertThrows(ExcepcionDispositivoPKI.class,
				() -> new DispositivoPKI(vacio + ".p12", "1234")).getCodigoError());
		// firmar rejects a zero-length array with code 15 before it creates any Signature.
		assertEquals(15, assertThrows(ExcepcionDispositivoPKI.class,
				() -> Pruebas.dispositivo("usuario1").firmar(new byte[0])).getCodigoError());
	}

	@Test
	public void comprobarFirmaExigeCertificadoVigente() throws Exception {
		DispositivoPKI valido = Pruebas.dispositivo("usuario1");
		assertTrue(new DatoPKI(datos).comprobarFirma(valido.firmar(datos), valido.getCert()));
		// The caducado fixture still signs and its signature is intact. Only comprobarFirma, which
		// also checks the certificate's validity period, rejects it, in both the instance and
		// stream forms.
		DispositivoPKI caducado = Pruebas.dispositivo("caducado");
		byte[] firma = caducado.firmar(datos);
		assertTrue(new DatoPKI(datos).comprobarIntegridadFirma(firma, caducado.getCert()));
		assertFalse(new DatoPKI(datos).comprobarFirma(firma, caducado.getCert()));
		assertFalse(DatoPKI.comprobarFirma(new ByteArrayInputStream(datos), firma, caducado.getCert()));
	}

	@Test
	public void comprobarFlujoConFirmaSimpleOCMS() throws Exception {
		DispositivoPKI dispositivo = Pruebas.dispositivo("usuario1");
		Certificado cert = dispositivo.getCert();
		// The stream overloads must accept a bare signature from firmar as well as the CMS
		// structure built below.
		byte[] firma = dispositivo.firmar(datos);
		assertTrue(DatoPKI.comprobarIntegridadFirma(new ByteArrayInputStream(datos), firma, cert));
		assertTrue(DatoPKI.comprobarFirma(new ByteArrayInputStream(datos), firma, cert));
		assertFalse(DatoPKI.comprobarIntegridadFirma(new ByteArrayInputStream(new byte[5]), firma, cert));

		CMSSignedDataGenerator generador = new CMSSignedDataGenerator();
		generador.addSigner(dispositivo.getClavePrivada(), cert.toX509(), CMSSignedDataGenerator.DIGEST_SHA1);
		generador.addCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(List.of(cert.toX509())), "BC"));
		// The false argument leaves the data out of the CMS, so the caller's stream supplies the
		// content. The signer's certificate is embedded through the CertStore.
		byte[] cms = generador.generate(new CMSProcessableByteArray(datos), false, "BC").getEncoded();
		assertTrue(DatoPKI.comprobarIntegridadFirma(new ByteArrayInputStream(datos), cms, cert));
		assertTrue(DatoPKI.comprobarFirma(new ByteArrayInputStream(datos), cms, cert));
		// El certificado de quien llama ha de ser el de un firmante.
		assertFalse(DatoPKI.comprobarIntegridadFirma(new ByteArrayInputStream(datos), cms, Pruebas.certificado("usuario2")));
		assertFalse(DatoPKI.comprobarFirma(new ByteArrayInputStream(datos), cms, Pruebas.certificado("usuario2")));
		// Sin el certificado del firmante dentro, la firma no se da por buena.
		byte[] sinCertificados = Pruebas.sinCertificados(cms);
		assertFalse(DatoPKI.comprobarIntegridadFirma(new ByteArrayInputStream(datos), sinCertificados, cert));
		assertFalse(DatoPKI.comprobarFirma(new ByteArrayInputStream(datos), sinCertificados, cert));
	}

	@Test
	public void componerMensajes() throws Exception {
		MensajeFirmado firmado = new DatoPKI(datos).componerMensajeFirmado(Pruebas.dispositivo("usuario1"));
		assertTrue(firmado.comprobarIntegridadFirma());
		assertArrayEquals(datos, firmado.getDatos());

		// Data encrypted for usuario2's certificate must decrypt with usuario2's device and give
		// back the original bytes.
		MensajeCifrado cifrado = new DatoPKI(datos).componerMensajeCifrado(Pruebas.certificado("usuario2"));
		assertArrayEquals(datos, cifrado.descifrar(Pruebas.dispositivo("usuario2")));
		// The sincifrado certificate is refused with code 27 when composing an encrypted message.
		assertEquals(27, assertThrows(ExcepcionDatoPKI.class,
				() -> new DatoPKI(datos).componerMensajeCifrado(Pruebas.certificado("sincifrado"))).getCodigoError());
		// El certificado de la otra CA no tiene la extensión KeyUsage, que entonces no limita su uso.
		assertNotNull(new DatoPKI(datos).componerMensajeCifrado(Pruebas.certificado("otra")));
	}

	@Test
	public void resumenes() throws Exception {
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(datos);
		// Both the array and stream forms of getSHA1Hash must match a plain SHA-1 digest of the
		// same bytes.
		assertArrayEquals(sha1, new DatoPKI(datos).getSHA1Hash());
		assertArrayEquals(sha1, DatoPKI.getSHA1Hash(new ByteArrayInputStream(datos)));
		// La CA de pruebas firma con SHA256WithRSAEncryption.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(datos),
				new DatoPKI(datos).getHash(Pruebas.certificado("usuario1")));
		// El proveedor SUN escribe el algoritmo SHA256withRSA.
		X509Certificate sun = (X509Certificate) CertificateFactory.getInstance("X.509", "SUN")
				.generateCertificate(new ByteArrayInputStream(Pruebas.certificado("usuario1").toDER()));
		// The same certificate parsed by two providers spells its signature algorithm differently.
		// getHash must choose SHA-256 for both spellings.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(datos), new DatoPKI(datos).getHash(new Certificado(sun)));
	}
}

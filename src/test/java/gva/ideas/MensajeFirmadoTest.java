/*
 * Exercises MensajeFirmado loaded from separate elements, XML files, PKCS#7 files and Base64
 * strings. The tests check the accessors, the verification of one or many signatures, and the
 * error codes for missing data, several signers, the unloaded state and a corrupt certificate. The
 * pkcs7 helper builds the attached CMS inputs, with one SHA-1 signer per named user.
 */
package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionMensaje;

import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MensajeFirmadoTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private final byte[] datos = "Datos del mensaje".getBytes();

	/** PKCS#7 en Base64 con los datos dentro, firmado por cada uno de los usuarios dados. */
	static String pkcs7(byte[] pBytDatos, String... pStrFirmantes) throws Exception {
		CMSSignedDataGenerator generador = new CMSSignedDataGenerator();
		List certs = new ArrayList();
		for (String firmante : pStrFirmantes) {
			DispositivoPKI dispositivo = Pruebas.dispositivo(firmante);
			generador.addSigner(dispositivo.getClavePrivada(), dispositivo.getCertFirmaToX509(),
					CMSSignedDataGenerator.DIGEST_SHA1);
			// Each signer's certificate goes into the CMS. Stripping the certificates later makes
			// verification fail.
			certs.add(dispositivo.getCertFirmaToX509());
		}
		generador.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certs), "BC"));
		// The true argument encapsulates the data, so loaders can return it through getDatos.
		return Utilidades.BytestoBase64(generador.generate(new CMSProcessableByteArray(pBytDatos), true, "BC").getEncoded());
	}

	@Test
	public void deElementosAXMLYVuelta() throws Exception {
		DispositivoPKI dispositivo = Pruebas.dispositivo("usuario1");
		MensajeFirmado mensaje = new MensajeFirmado();
		mensaje.cargarDeElementos(datos, dispositivo.firmar(datos), dispositivo.getCert());
		assertTrue(mensaje.toXML().contains("<MENSAJE_FIRMADO>"));
		String ruta = carpeta.getRoot() + "/firmado.xml";
		mensaje.guardarXML(ruta);

		MensajeFirmado cargado = new MensajeFirmado();
		cargado.cargarDeXML(ruta);
		assertArrayEquals(datos, cargado.getDatos());
		// This compares against a fresh signature, so it relies on the configured signing
		// algorithm giving the same bytes for the same input.
		assertArrayEquals(dispositivo.firmar(datos), cargado.getFirma());
		assertArrayEquals(dispositivo.getCert().toDER(), cargado.getCertificado().toDER());
		assertEquals(1, cargado.getCertificados().size());
		assertTrue(cargado.comprobarIntegridadFirma());
		assertEquals(List.of(true), cargado.comprobarIntegridadFirmas());
		// setDatos replaces only the data, so the stored signature no longer matches it.
		cargado.setDatos("Otros".getBytes());
		assertFalse(cargado.comprobarIntegridadFirma());
	}

	@Test
	public void exportarPKCS7SinDatos() throws Exception {
		DispositivoPKI dispositivo = Pruebas.dispositivo("usuario1");
		byte[] firma = dispositivo.firmar(datos);
		MensajeFirmado xml = new MensajeFirmado();
		xml.cargarDeElementos(datos, firma, dispositivo.getCert());
		String p7 = xml.toPKCS7();
		// toPKCS7 must equal the Base64 of crearPKCS7 built from just the signature and the
		// certificate, with no data inside.
		assertEquals(Utilidades.BytestoBase64(MensajeFirmado.crearPKCS7(firma, dispositivo.getCert())), p7);

		MensajeFirmado mensaje = new MensajeFirmado();
		mensaje.cargarDeString(p7);
		assertEquals(p7, mensaje.toPKCS7());
		assertArrayEquals(firma, mensaje.getFirma());
		assertArrayEquals(dispositivo.getCert().toDER(), mensaje.getCertificado().toDER());
		// A PKCS#7 without data leaves the message without content, giving code 22 until setDatos
		// supplies it.
		assertEquals(22, assertThrows(ExcepcionMensaje.class, () -> mensaje.getDatos()).getCodigoError());
		assertEquals(22, assertThrows(ExcepcionMensaje.class, () -> mensaje.comprobarIntegridadFirma()).getCodigoError());
		mensaje.setDatos(datos);
		assertTrue(mensaje.comprobarIntegridadFirma());
		mensaje.setDatos("Otros".getBytes());
		assertFalse(mensaje.comprobarIntegridadFirma());
		// XML export needs the data as well, so it fails with code 20 while only signature and
		// certificate are known.
		assertEquals(20, assertThrows(ExcepcionMensaje.class, () -> mensaje.toXML()).getCodigoError());
		assertEquals(20, assertThrows(ExcepcionMensaje.class,
				() -> mensaje.guardarXML(carpeta.getRoot() + "/x.xml")).getCodigoError());
	}

	@Test
	public void pkcs7ConUnFirmante() throws Exception {
		String ruta = carpeta.getRoot() + "/uno.p7";
		// The file holds the Base64 text of the CMS, not its DER bytes.
		Utilidades.guardarInformacion(ruta, pkcs7(datos, "usuario1").getBytes());
		MensajeFirmado mensaje = new MensajeFirmado();
		mensaje.cargarDePKCS7(ruta);
		assertArrayEquals(datos, mensaje.getDatos());
		assertArrayEquals(Pruebas.certificado("usuario1").toDER(), mensaje.getCertificado().toDER());
		assertNotNull(mensaje.getFirma());
		assertTrue(mensaje.comprobarIntegridadFirma());
		mensaje.setDatos("Otros".getBytes());
		assertFalse(mensaje.comprobarIntegridadFirma());

		// Sin el certificado del firmante dentro, la firma no se da por buena.
		mensaje.cargarDeString(Utilidades.BytestoBase64(Pruebas.sinCertificados(Utilidades.Base64toBytes(pkcs7(datos, "usuario1")))));
		assertFalse(mensaje.comprobarIntegridadFirma());
	}

	@Test
	public void pkcs7ConVariosFirmantes() throws Exception {
		String p7 = pkcs7(datos, "usuario1", "usuario2");
		// Cargar el mensaje registra el proveedor BC que piden las comprobaciones.
		Security.removeProvider("BC");
		MensajeFirmado mensaje = new MensajeFirmado();
		mensaje.cargarDeString(p7);
		assertArrayEquals(datos, mensaje.getDatos());
		assertEquals(List.of(true, true), mensaje.comprobarIntegridadFirmas());
		assertEquals(2, mensaje.getCertificados().size());
		// With two signers, the single-signer accessors and comprobarIntegridadFirma fail with
		// code 21. Only the list form comprobarIntegridadFirmas works, giving one result per
		// signer.
		assertEquals(21, assertThrows(ExcepcionMensaje.class, () -> mensaje.getFirma()).getCodigoError());
		assertEquals(21, assertThrows(ExcepcionMensaje.class, () -> mensaje.getCertificado()).getCodigoError());
		assertEquals(21, assertThrows(ExcepcionMensaje.class, () -> mensaje.comprobarIntegridadFirma()).getCodigoError());
		mensaje.setDatos("Otros".getBytes());
		assertEquals(List.of(false, false), mensaje.comprobarIntegridadFirmas());
	}

	@Test
	public void sinCargar() throws Exception {
		MensajeFirmado mensaje = new MensajeFirmado();
		// Every accessor on a message that was never loaded fails with code 18.
		assertEquals(18, assertThrows(ExcepcionMensaje.class, () -> mensaje.getDatos()).getCodigoError());
		assertEquals(18, assertThrows(ExcepcionMensaje.class, () -> mensaje.getFirma()).getCodigoError());
		assertEquals(18, assertThrows(ExcepcionMensaje.class, () -> mensaje.toPKCS7()).getCodigoError());
		assertEquals(18, assertThrows(ExcepcionMensaje.class, () -> mensaje.comprobarIntegridadFirmas()).getCodigoError());
		// A short string that is not a PKCS#7 message fails with code 4.
		assertEquals(4, assertThrows(ExcepcionMensaje.class, () -> mensaje.cargarDeString("AAAA")).getCodigoError());
		String ruta = carpeta.getRoot() + "/corrupto.xml";
		// Empty data and signature attributes, with certificate bytes that are not a certificate,
		// must make cargarDeXML fail with code 11.
		Utilidades.guardarInformacion(ruta, ("<MENSAJE_FIRMADO><DATOS CUERPO=\"\"/><FIRMA CUERPO=\"\"/><CERTIFICADO CUERPO=\""
				+ Utilidades.BytestoBase64("no es un certificado".getBytes()) + "\"/></MENSAJE_FIRMADO>").getBytes());
		assertEquals(11, assertThrows(ExcepcionMensaje.class, () -> mensaje.cargarDeXML(ruta)).getCodigoError());
	}
}

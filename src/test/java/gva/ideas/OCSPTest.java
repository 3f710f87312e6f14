/*
 * Tests OCSP status checks against an openssl ocsp responder. The responder is started once for
 * the class on the port taken from the URL_OCSP property and is killed after all tests have run.
 * It reads the test PKI's index.txt and signs with the CA certificate and key, so usuario1 and
 * usuario2 come back valid and the revoked certificate comes back revoked. One test starts extra
 * responders on free ports with freshly issued signer certificates to see which signers are
 * accepted. Another test checks the error code when the issuer certificate is wrong or the
 * responder cannot be reached.
 */
package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionOCSP;
import gva.ideas.stubs.ServidorTSA;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** OCSP contra el respondedor de openssl en el puerto de URL_OCSP. */
public class OCSPTest {

	private static Process respondedor;

	private static String url;

	@BeforeClass
	public static void iniciar() throws Exception {
		int puerto = ServidorTSA.puerto("URL_OCSP");
		// This address is used by the tests that pass the responder URL explicitly, built from the
		// same port the responder was started on.
		url = "http://localhost:" + puerto;
		respondedor = Pruebas.iniciarOCSP(puerto);
	}

	@AfterClass
	public static void parar() {
		// Killing the process frees the port, because TokenAutoridadValidacionTest starts its own
		// responder on the same URL_OCSP port.
		respondedor.destroy();
	}

	private static Certificado ca() throws Exception {
		return new Certificado(Utilidades.cargarInformacion(Pruebas.PKI + "ca.pem"));
	}

	@Test
	public void certificadoValido() throws Exception {
		OCSP ocsp = new OCSP(Pruebas.certificado("usuario1"), ca());
		assertEquals("VALIDO", ocsp.comprobarCertificado());
		assertEquals(OCSP.ESTADO_VALIDO, ocsp.comprobarEstadoCertificado());
		assertEquals("CORRECTA", ocsp.comprobarPeticion());
		assertEquals(OCSP.PETICION_CORRECTA, ocsp.comprobarEstadoPeticion());
		assertTrue(ocsp.esRespuestaOcspBasica());
		// This also exercises the four-argument constructor, with an explicit URL and an extra
		// string, for a second valid certificate.
		assertEquals("VALIDO", new OCSP(Pruebas.certificado("usuario2"), ca(), url, "aplicacion").comprobarCertificado());
	}

	@Test
	public void certificadoRevocado() throws Exception {
		OCSP ocsp = new OCSP(Pruebas.certificado("revocado"), ca(), url);
		assertEquals("REVOCADO", ocsp.comprobarCertificado());
		assertEquals(OCSP.ESTADO_REVOCADO, ocsp.comprobarEstadoCertificado());
	}

	/** Certificado y clave (ruta + ".key") de un respondedor que emite la CA, con la extensión dada. */
	private static String respondedor(String pStrExtension) throws Exception {
		// The temporary file gives a unique base path, and the .ext, .key and .csr files are
		// derived from it as siblings.
		String ruta = File.createTempFile("respondedor", ".pem").getPath();
		Files.writeString(Paths.get(ruta + ".ext"), pStrExtension);
		Pruebas.ejecutar("openssl", "req", "-newkey", "rsa:2048", "-nodes", "-keyout", ruta + ".key",
				"-out", ruta + ".csr", "-subj", "/CN=respondedor");
		// The CA signs the request with fixed serial 99, one day of validity and the single
		// extension line written above.
		Pruebas.ejecutar("openssl", "x509", "-req", "-in", ruta + ".csr", "-CA", Pruebas.PKI + "ca.pem",
				"-CAkey", Pruebas.PKI + "ca.key", "-set_serial", "99", "-days", "1", "-extfile", ruta + ".ext", "-out", ruta);
		return ruta;
	}

	@Test
	public void soloValeLaRespuestaDeUnRespondedorAutorizado() throws Exception {
		// Entry i pairs an extension with its expected result: a signer with OCSPSigning yields
		// the real REVOCADO status, while a signer with only digitalSignature makes
		// comprobarCertificado report the failure text.
		String[] extensiones = {"extendedKeyUsage = OCSPSigning", "keyUsage = digitalSignature"};
		String[] esperados = {"REVOCADO", "NO SE HA PODIDO REALIZAR LA COMPROBACION"};
		for (int i = 0; i < 2; i++) {
			String cert = respondedor(extensiones[i]);
			int puerto;
			// Port 0 asks the system for a free port, and the socket is closed at once so that
			// openssl can bind to it.
			try (ServerSocket libre = new ServerSocket(0)) {
				puerto = libre.getLocalPort();
			}
			Process otro = Pruebas.iniciarOCSP(puerto, cert, cert + ".key");
			try {
				assertEquals(esperados[i], new OCSP(Pruebas.certificado("revocado"), ca(), "http://localhost:" + puerto).comprobarCertificado());
			} finally {
				// The extra responder is killed in finally even when the assertion fails, so no
				// openssl process is left running.
				otro.destroy();
			}
		}
	}

	@Test
	public void errores() {
		// Code 1 is expected both when a certificate other than the CA is given as issuer and when
		// nothing answers on port 1.
		assertEquals(1, assertThrows(ExcepcionOCSP.class,
				() -> new OCSP(Pruebas.certificado("usuario1"), Pruebas.certificado("otra"), url)).getCodigoError());
		assertEquals(1, assertThrows(ExcepcionOCSP.class,
				() -> new OCSP(Pruebas.certificado("usuario1"), ca(), "http://localhost:1/")).getCodigoError());
	}
}

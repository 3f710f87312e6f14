package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionOCSP;
import gva.ideas.stubs.ServidorTSA;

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
		url = "http://localhost:" + puerto;
		respondedor = Pruebas.iniciarOCSP(puerto);
	}

	@AfterClass
	public static void parar() {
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
		assertEquals("VALIDO", new OCSP(Pruebas.certificado("usuario2"), ca(), url, "aplicacion").comprobarCertificado());
	}

	@Test
	public void certificadoRevocado() throws Exception {
		OCSP ocsp = new OCSP(Pruebas.certificado("revocado"), ca(), url);
		assertEquals("REVOCADO", ocsp.comprobarCertificado());
		assertEquals(OCSP.ESTADO_REVOCADO, ocsp.comprobarEstadoCertificado());
	}

	@Test
	public void errores() {
		assertEquals(1, assertThrows(ExcepcionOCSP.class,
				() -> new OCSP(Pruebas.certificado("usuario1"), Pruebas.certificado("otra"), url)).getCodigoError());
		assertEquals(1, assertThrows(ExcepcionOCSP.class,
				() -> new OCSP(Pruebas.certificado("usuario1"), ca(), "http://localhost:1/")).getCodigoError());
	}
}

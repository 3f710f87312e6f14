/*
 * Builds three validation tokens once, then checks loading, validation, the user's signature, the
 * OCSP status and the timestamp read back from them. crearTokens starts the openssl OCSP responder
 * and the stub TSA on their configured ports and takes one timestamp over the data. For each token
 * it fetches an OCSP response with the openssl client, signs the data with the user's PKCS#12 and
 * wraps the three parts with AutoridadValidacion.crearToken. Both servers are stopped in finally,
 * which frees their ports for other classes. The three tokens are the normal form, the old form
 * and the normal form for the revoked certificate.
 */
package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionTokenAutoridadValidacion;
import gva.ideas.stubs.AutoridadValidacion;
import gva.ideas.stubs.ServidorTSA;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Tokens de la autoridad de validación sustituta (stubs/), con la respuesta del respondedor OCSP
 * de openssl y un sello de la TSA sustituta.
 */
public class TokenAutoridadValidacionTest {

	private static final byte[] datos = "Datos validados".getBytes();

	private static byte[] token, tokenAntiguo, tokenRevocado;

	private static String sello;

	@BeforeClass
	public static void crearTokens() throws Exception {
		int puerto = ServidorTSA.puerto("URL_OCSP");
		Process ocsp = Pruebas.iniciarOCSP(puerto);
		HttpServer tsa = ServidorTSA.iniciar(ServidorTSA.puerto("URL_TSS"), Pruebas.PKI + "tsa.p12", Pruebas.PIN);
		try {
			SelloTiempo selloTiempo = new DatoPKI(datos).sellar();
			// The stamp time is kept so that respuestaOCSPYSello can compare it with what the
			// token reports.
			sello = selloTiempo.getTiempo();
			token = crearToken("usuario1", puerto, selloTiempo, false);
			tokenAntiguo = crearToken("usuario1", puerto, selloTiempo, true);
			tokenRevocado = crearToken("revocado", puerto, selloTiempo, false);
		} finally {
			ocsp.destroy();
			tsa.stop(0);
		}
	}

	/** Token con el PKCS#7 del usuario, la respuesta OCSP de su certificado y el sello. */
	private static byte[] crearToken(String pStrUsuario, int pIntPuerto, SelloTiempo pObjSello, boolean pBolAntigua)
			throws Exception {
		DispositivoPKI usuario = Pruebas.dispositivo(pStrUsuario);
		File respuesta = File.createTempFile("ocsp", ".der");
		// The openssl client asks about the serial number of the user's signing certificate, and
		// -noverify saves the raw response without checking its signature.
		Pruebas.ejecutar("openssl", "ocsp", "-issuer", Pruebas.PKI + "ca.pem", "-serial", "" + usuario.getCertFirmaToX509().getSerialNumber(),
				"-url", "http://localhost:" + pIntPuerto, "-noverify", "-respout", respuesta.getPath());
		// The PKCS#7 holds the user's signature over datos, which is why
		// comprobarIntegridadFirmaUsuario accepts datos and rejects other data.
		byte[] p7 = MensajeFirmado.crearPKCS7(usuario.firmar(datos), usuario.getCert());
		return AutoridadValidacion.crearToken(Pruebas.PKI + "autoridad.p12", Pruebas.PIN, p7,
				Utilidades.cargarInformacion(respuesta.getPath()), pObjSello.toDER(), pBolAntigua);
	}

	@Test
	public void cargarYValidar() throws Exception {
		File fichero = File.createTempFile("token", ".eml");
		Utilidades.guardarInformacion(fichero.getPath(), token);
		TokenAutoridadValidacion validacion = new TokenAutoridadValidacion(fichero.getPath());
		assertTrue(validacion.validar());
		assertTrue(validacion.validar(fichero.getPath()));
		assertTrue(new TokenAutoridadValidacion(token).validar(token));
		assertArrayEquals(Pruebas.certificado("autoridad").toDER(), validacion.getCertificadoAutoridadValidacion().toDER());
	}

	@Test
	public void formaAntiguaYErrores() throws Exception {
		TokenAutoridadValidacion validacion = new TokenAutoridadValidacion(token);
		// validar with bytes accepts the old-form token, even though the constructor rejects that
		// same token with code 2 below.
		assertTrue(validacion.validar(tokenAntiguo));
		// ISO-8859-1 maps each byte to one character and back unchanged, so only the first "MII"
		// text is altered, and validar then fails with code 3.
		String alterado = new String(token, "ISO-8859-1").replaceFirst("MII", "MIJ");
		assertEquals(3, assertThrows(ExcepcionTokenAutoridadValidacion.class,
				() -> validacion.validar(alterado.getBytes("ISO-8859-1"))).getCodigoError());
		assertEquals(2, assertThrows(ExcepcionTokenAutoridadValidacion.class,
				() -> new TokenAutoridadValidacion(tokenAntiguo)).getCodigoError());
		assertEquals(1, assertThrows(ExcepcionTokenAutoridadValidacion.class,
				() -> new TokenAutoridadValidacion("no/existe.eml")).getCodigoError());
	}

	@Test
	public void firmaDelUsuario() throws Exception {
		TokenAutoridadValidacion validacion = new TokenAutoridadValidacion(token);
		assertTrue(validacion.comprobarIntegridadFirmaUsuario(datos));
		assertFalse(validacion.comprobarIntegridadFirmaUsuario("Otros".getBytes()));
		assertArrayEquals(Pruebas.certificado("usuario1").toDER(), validacion.getCertificadoUsuario().toDER());
	}

	@Test
	public void respuestaOCSPYSello() throws Exception {
		TokenAutoridadValidacion validacion = new TokenAutoridadValidacion(token);
		// Estado del certificado del usuario en la respuesta OCSP: 0 válido, 1 revocado.
		assertEquals(0, validacion.comprobarTokenOCSP());
		assertEquals(1, new TokenAutoridadValidacion(tokenRevocado).comprobarTokenOCSP());
		assertEquals(sello, validacion.getHoraSelloTiempo());
		assertArrayEquals(Pruebas.certificado("tsa").toDER(), validacion.getCertificadoTSA().toDER());
	}
}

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

	private static byte[] token, tokenAntiguo;

	private static String sello;

	@BeforeClass
	public static void crearTokens() throws Exception {
		int puerto = ServidorTSA.puerto("URL_OCSP");
		Process ocsp = Pruebas.iniciarOCSP(puerto);
		HttpServer tsa = ServidorTSA.iniciar(ServidorTSA.puerto("URL_TSS"), Pruebas.PKI + "tsa.p12", Pruebas.PIN);
		try {
			File respuesta = File.createTempFile("ocsp", ".der");
			Pruebas.ejecutar("openssl", "ocsp", "-issuer", Pruebas.PKI + "ca.pem", "-serial", "1",
					"-url", "http://localhost:" + puerto, "-noverify", "-respout", respuesta.getPath());
			DispositivoPKI usuario = Pruebas.dispositivo("usuario1");
			byte[] p7 = MensajeFirmado.crearPKCS7(usuario.firmar(datos), usuario.getCert());
			SelloTiempo selloTiempo = new DatoPKI(datos).sellar();
			sello = selloTiempo.getTiempo();
			byte[][] partes = {p7, Utilidades.cargarInformacion(respuesta.getPath()), selloTiempo.toDER()};
			token = AutoridadValidacion.crearToken(Pruebas.PKI + "autoridad.p12", Pruebas.PIN, partes[0], partes[1], partes[2], false);
			tokenAntiguo = AutoridadValidacion.crearToken(Pruebas.PKI + "autoridad.p12", Pruebas.PIN, partes[0], partes[1], partes[2], true);
		} finally {
			ocsp.destroy();
			tsa.stop(0);
		}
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
		assertTrue(validacion.validar(tokenAntiguo));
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
		// Etiqueta [0] de responseBytes: la respuesta OCSP trae su contenido.
		assertEquals(0, validacion.comprobarTokenOCSP());
		assertEquals(sello, validacion.getHoraSelloTiempo());
		assertArrayEquals(Pruebas.certificado("tsa").toDER(), validacion.getCertificadoTSA().toDER());
	}
}

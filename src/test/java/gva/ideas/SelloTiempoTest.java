/*
 * Tests timestamp requests, validation, storage and error codes against the stub TSA HTTP server.
 * The server is started for the class on the port from the URL_TSS property and signs with
 * tsa.p12. Stamps are obtained both through DatoPKI.sellar and directly through SelloTiempo. They
 * are checked against the stamped data, the current clock, the TSA certificate, a DER round trip
 * and a stamp with one byte changed.
 */
package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionSelloTiempo;
import gva.ideas.stubs.ServidorTSA;

import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** Sellos de tiempo contra la TSA sustituta (stubs/) en el puerto de URL_TSS. */
public class SelloTiempoTest {

	private static HttpServer tsa;

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private final byte[] datos = "Datos sellados".getBytes();

	@BeforeClass
	public static void iniciar() throws Exception {
		tsa = ServidorTSA.iniciar(ServidorTSA.puerto("URL_TSS"), Pruebas.PKI + "tsa.p12", Pruebas.PIN);
	}

	@AfterClass
	public static void parar() {
		tsa.stop(0);
	}

	@Test
	public void sellarYValidarDatos() throws Exception {
		DatoPKI dato = new DatoPKI(datos);
		SelloTiempo sello = dato.sellar();
		assertTrue(dato.validarSelloTiempo(sello));
		assertFalse(new DatoPKI("Otros".getBytes()).validarSelloTiempo(sello));
		// getTiempo returns text in yyyyMMddHHmmssz form, and the parsed time must lie within
		// 60000 ms, one minute, of the local clock.
		long hora = new SimpleDateFormat("yyyyMMddHHmmssz").parse(sello.getTiempo()).getTime();
		assertTrue(Math.abs(hora - System.currentTimeMillis()) < 60000);
		assertArrayEquals(Pruebas.certificado("tsa").toDER(), sello.getCertificadoTSA().toDER());

		String url = Utilidades.obtenerValorPropiedad("URL_TSS");
		assertTrue(dato.validarSelloTiempo(dato.sellar(url)));
		assertTrue(dato.validarSelloTiempo(dato.sellar("http://" + url)));
	}

	@Test
	public void guardarYCargar() throws Exception {
		SelloTiempo sello = new SelloTiempo();
		sello.sellar(datos);
		String ruta = carpeta.getRoot() + "/sello.der";
		sello.guardar(ruta);
		SelloTiempo cargado = new SelloTiempo(ruta);
		assertTrue(cargado.validar(datos));
		assertEquals(sello.getTiempo(), cargado.getTiempo());
		assertArrayEquals(sello.toDER(), new SelloTiempo(sello.toDER()).toDER());
	}

	@Test
	public void selloConFirmaAlteradaNoVale() throws Exception {
		SelloTiempo sello = new SelloTiempo();
		sello.sellar(datos);
		byte[] der = sello.toDER();
		// XOR with 1 flips the lowest bit of the last byte, and the stamp built from these bytes
		// must no longer validate.
		der[der.length - 1] ^= 1;
		assertFalse(new SelloTiempo(der).validar(datos));
	}

	@Test
	public void errores() throws Exception {
		SelloTiempo vacio = new SelloTiempo();
		// Reading the time, the certificate or the DER of a stamp that was never requested gives
		// code 5.
		assertEquals(5, assertThrows(ExcepcionSelloTiempo.class, () -> vacio.getTiempo()).getCodigoError());
		assertEquals(5, assertThrows(ExcepcionSelloTiempo.class, () -> vacio.getCertificadoTSA()).getCodigoError());
		assertEquals(5, assertThrows(ExcepcionSelloTiempo.class, () -> vacio.toDER()).getCodigoError());
		// A missing file gives code 2, and an unreachable TSA on port 1 gives code 6.
		assertEquals(2, assertThrows(ExcepcionSelloTiempo.class, () -> new SelloTiempo(carpeta.getRoot() + "/no")).getCodigoError());
		assertEquals(6, assertThrows(ExcepcionSelloTiempo.class, () -> vacio.sellar(datos, "localhost:1/tsa")).getCodigoError());
		// Una dirección https se usa tal cual.
		assertTrue(assertThrows(ExcepcionSelloTiempo.class, () -> vacio.sellar(datos, "https://localhost:1/tsa"))
				.getDescripcionErrorNativo().startsWith("java.net.ConnectException"));
		// Port 0 lets the stub take any free port, and the stub is started here with an empty set;
		// requests to it also end in code 6.
		HttpServer rechaza = ServidorTSA.iniciar(0, Pruebas.PKI + "tsa.p12", Pruebas.PIN, Collections.emptySet());
		try {
			String url = "localhost:" + rechaza.getAddress().getPort() + "/tsa";
			assertEquals(6, assertThrows(ExcepcionSelloTiempo.class, () -> vacio.sellar(datos, url)).getCodigoError());
		} finally {
			rechaza.stop(0);
		}
		// Stamping empty data gives code 3.
		assertEquals(3, assertThrows(ExcepcionSelloTiempo.class, () -> vacio.sellar(new byte[0])).getCodigoError());
	}
}

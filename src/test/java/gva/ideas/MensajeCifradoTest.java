/*
 * Checks that MensajeCifrado keeps its three parts intact through its byte and file XML forms. It
 * also checks that malformed XML gives ExcepcionMensaje codes and that decryption works only with
 * the recipient's device.
 */
package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionDispositivoPKI;
import gva.ideas.excepciones.ExcepcionMensaje;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MensajeCifradoTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void partesEnXML() throws Exception {
		// Small distinct arrays show that each getter returns its own part. getDatosEncriptados
		// must return the same bytes as getDatosCifrados.
		byte[] datos = {1, 2, 3}, llave = {4, 5}, aleatorio = {6};
		MensajeCifrado mensaje = new MensajeCifrado(new MensajeCifrado(datos, llave, aleatorio).getBytes());
		assertArrayEquals(datos, mensaje.getDatosCifrados());
		assertArrayEquals(datos, mensaje.getDatosEncriptados());
		assertArrayEquals(llave, mensaje.getLlaveSesion());
		assertArrayEquals(aleatorio, mensaje.getRandomData());

		String ruta = carpeta.getRoot() + "/cifrado.xml";
		mensaje.guardarXML(ruta);
		assertArrayEquals(llave, new MensajeCifrado(ruta).getLlaveSesion());
		// Unclosed XML fails in the constructor with code 5.
		assertEquals(5, assertThrows(ExcepcionMensaje.class, () -> new MensajeCifrado("<a>".getBytes())).getCodigoError());
		// A well-formed but empty root is accepted by the constructor and fails only when a part
		// is read, with code 10.
		assertEquals(10, assertThrows(ExcepcionMensaje.class,
				() -> new MensajeCifrado("<MENSAJE_CIFRADO/>".getBytes()).getDatosCifrados()).getCodigoError());
	}

	@Test
	public void descifrarConDispositivo() throws Exception {
		byte[] datos = "Secreto".getBytes();
		byte[] xml = new DatoPKI(datos).componerMensajeCifrado(Pruebas.certificado("usuario2")).getBytes();
		assertArrayEquals(datos, new MensajeCifrado(xml).descifrar(Pruebas.dispositivo("usuario2")));
		// With the wrong user's device, the key unwrap fails inside DispositivoPKI.descifrar,
		// which reports it as code 11.
		assertEquals(11, assertThrows(ExcepcionDispositivoPKI.class,
				() -> new MensajeCifrado(xml).descifrar(Pruebas.dispositivo("usuario1"))).getCodigoError());
	}
}

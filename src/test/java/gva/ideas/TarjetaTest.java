/*
 * Opens the SoftHSM token once through Pruebas.tarjeta, which skips the class when softhsm2 is
 * missing. The test then signs and decrypts with the token and checks the results against
 * usuario1's certificate file.
 */
package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionDispositivoPKI;

import org.junit.BeforeClass;
import org.junit.Test;

/** DispositivoPKI con una tarjeta inteligente: un token SoftHSM2 con la clave de usuario1. */
public class TarjetaTest {

	private static DispositivoPKI tarjeta;

	private final byte[] datos = "Datos firmados en la tarjeta".getBytes();

	@BeforeClass
	public static void abrirTarjeta() throws Exception {
		tarjeta = Pruebas.tarjeta();
	}

	@Test
	public void firmarYDescifrar() throws Exception {
		// A device opened through the module path reports type 1.
		assertEquals(1, tarjeta.TIPO_DISPOSITIVO);
		assertArrayEquals(Pruebas.certificado("usuario1").toDER(), tarjeta.getCert().toDER());
		byte[] firma = new DatoPKI(datos).firmar(tarjeta);
		assertTrue(new DatoPKI(datos).comprobarIntegridadFirma(firma, Pruebas.certificado("usuario1")));

		MensajeCifrado cifrado = new DatoPKI(datos).componerMensajeCifrado(Pruebas.certificado("usuario1"));
		assertArrayEquals(datos, new MensajeCifrado(cifrado.getBytes()).descifrar(tarjeta));
		// Signing and decrypting work on the token, yet asking it for the private key object fails
		// with code 19.
		assertEquals(19, assertThrows(ExcepcionDispositivoPKI.class, () -> tarjeta.getClavePrivada()).getCodigoError());
	}
}

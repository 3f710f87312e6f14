/*
 * Round-trips a Mensaje through an XML file and checks that its data, certificate and signature
 * come back unchanged. It also checks that the signature verifies only against the original data.
 */
package gva.ideas;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MensajeTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void guardarCargarYComprobar() throws Exception {
		byte[] datos = "Mensaje XML".getBytes();
		DispositivoPKI dispositivo = Pruebas.dispositivo("usuario1");
		byte[] cert = dispositivo.getCert().toDER();
		String ruta = carpeta.getRoot() + "/mensaje.xml";
		// This constructor takes the certificate as DER bytes, not as a Certificado.
		new Mensaje(datos, dispositivo.firmar(datos), cert).guardarXML(ruta);

		Mensaje mensaje = new Mensaje(ruta);
		assertArrayEquals(datos, mensaje.getDatos());
		assertArrayEquals(cert, mensaje.getCertificado().toDER());
		assertArrayEquals(dispositivo.firmar(datos), mensaje.getFirma());
		assertTrue(mensaje.comprobarIntegridadFirma());
		// The same signature and certificate with different data must fail verification.
		assertFalse(new Mensaje("Otro".getBytes(), mensaje.getFirma(), cert).comprobarIntegridadFirma());
	}
}

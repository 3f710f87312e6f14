/*
 * Exercises the static helpers of Utilidades. File and Base64 round trips run in a temporary
 * folder, and the error codes of those helpers are checked, including overwriting a longer file.
 * Further tests cover environment variable lookup, including a changed os.name, string splitting
 * and DN item handling. The last ones cover configuration properties and the provider and
 * module-path checks.
 */
package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionUtilidades;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilidadesTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void ficherosYBase64() throws Exception {
		String ruta = carpeta.getRoot() + "/datos.bin";
		byte[] datos = new byte[200];
		// 200 bytes encode to 268 Base64 characters, long enough that the encoded text contains a
		// line break.
		Arrays.fill(datos, (byte) 7);
		assertFalse(Utilidades.ExisteFichero(ruta));
		Utilidades.guardarInformacion(ruta, datos);
		assertTrue(Utilidades.ExisteFichero(ruta));
		assertArrayEquals(datos, Utilidades.cargarInformacion(ruta));

		String base64 = Utilidades.cargarInformacionBase64(ruta);
		assertTrue(base64.contains("\n"));
		assertEquals(base64, Utilidades.BytestoBase64(datos));
		Utilidades.guardarInformacionBase64(ruta, base64);
		assertArrayEquals(datos, Utilidades.Base64toBytes(Utilidades.cargarInformacionBase64(ruta)));

		// generarLog leaves the file holding exactly the text given, replacing the Base64 written
		// before.
		Utilidades.generarLog(ruta, "traza");
		assertEquals("traza", Utilidades.BytestoString(Utilidades.cargarInformacion(ruta)));
		// toUnicode puts a zero byte after each byte, and fromUnicode keeps every other byte and
		// drops the odd trailing C.
		assertArrayEquals(new byte[] {'A', 0, 'B', 0}, Utilidades.toUnicode("AB".getBytes()));
		assertArrayEquals("AB".getBytes(), Utilidades.fromUnicode(new byte[] {'A', 0, 'B', 0, 'C'}));
	}

	@Test
	public void erroresDeFicherosYBase64() {
		String ruta = carpeta.getRoot() + "/no/existe";
		// Loading from a missing directory gives code 2, writing there gives code 1, and the
		// malformed Base64 text gives code 4.
		assertEquals(2, assertThrows(ExcepcionUtilidades.class, () -> Utilidades.cargarInformacion(ruta)).getCodigoError());
		assertEquals(2, assertThrows(ExcepcionUtilidades.class, () -> Utilidades.cargarInformacionBase64(ruta)).getCodigoError());
		assertEquals(1, assertThrows(ExcepcionUtilidades.class, () -> Utilidades.guardarInformacion(ruta, new byte[1])).getCodigoError());
		assertEquals(1, assertThrows(ExcepcionUtilidades.class, () -> Utilidades.generarLog(ruta, "x")).getCodigoError());
		assertEquals(4, assertThrows(ExcepcionUtilidades.class, () -> Utilidades.Base64toBytes("QQ=x")).getCodigoError());
		assertEquals(4, assertThrows(ExcepcionUtilidades.class, () -> Utilidades.guardarInformacionBase64(ruta, "QQ=x")).getCodigoError());
	}

	@Test
	public void guardarSobreUnFicheroMasLargoLoDejaExacto() throws Exception {
		String ruta = carpeta.getRoot() + "/datos.bin";
		Utilidades.guardarInformacion(ruta, "contenido largo".getBytes());
		// The second, shorter write must leave no bytes of the first content behind.
		Utilidades.guardarInformacion(ruta, "corto".getBytes());
		assertEquals("corto", Utilidades.BytestoString(Utilidades.cargarInformacion(ruta)));
	}

	@Test
	public void variableDeEntorno() throws Exception {
		// The lowercase name finds PATH, so the lookup does not depend on the case of the name.
		assertEquals(System.getenv("PATH"), Utilidades.obtenerValorVariableEntorno("path"));
		// Sin la variable se devuelve el nombre del sistema operativo.
		assertEquals(System.getProperty("os.name").toLowerCase(), Utilidades.obtenerValorVariableEntorno("NO_EXISTE_IDEAS"));
		// Un sistema que no está en la lista, como macOS, las lista con env.
		String sistema = System.getProperty("os.name");
		// os.name is changed for this one call and restored in finally, so later tests still see
		// the real system name.
		System.setProperty("os.name", "Mac OS X");
		try {
			assertEquals(System.getenv("PATH"), Utilidades.obtenerValorVariableEntorno("PATH"));
		} finally {
			System.setProperty("os.name", sistema);
		}
	}

	@Test
	public void cadenasYDN() {
		// An empty item between separators is kept, while the empty item after the final comma is
		// dropped.
		assertEquals(Arrays.asList("a", "", "b"), Utilidades.Split("a,,b,", ","));
		assertArrayEquals(new String[] {"x", "1"}, Utilidades.SplitToArray("x=1", "="));
		assertEquals(0, Utilidades.SplitToArray("", ",").length);
		// The DN items are reversed and joined with a comma and a space.
		assertEquals("O=b, CN=a", Utilidades.invertirDN("CN=a,O=b"));
		// The item name matches in any case, and with two CN items the last one, c, is returned.
		assertEquals("c", Utilidades.ExtraerItemDN("cn", "CN=a, O=b, CN=c"));
		// A missing item gives an empty string, not null.
		assertEquals("", Utilidades.ExtraerItemDN("OU", "CN=a"));
		// Every OU value is returned in order, whether or not a space follows the comma.
		assertArrayEquals(new String[] {"x", "z"}, Utilidades.ExtraerItemsDN("OU", "OU=x,CN=y, OU=z"));
	}

	@Test
	public void propiedades() throws Exception {
		assertEquals("SHA1withRSA", Utilidades.obtenerValorPropiedad("ALGORITMO_FIRMA"));
		// An unknown property key gives null.
		assertNull(Utilidades.obtenerValorPropiedad("NO_EXISTE"));
	}

	@Test
	public void proveedorYDispositivo() {
		Utilidades.insertarProveedorBouncy();
		// The BouncyCastle provider is found under the lowercase name bc, while an unknown name is
		// not found.
		assertTrue(Utilidades.existeProveedorCriptografico("bc"));
		assertFalse(Utilidades.existeProveedorCriptografico("NoExiste"));
		// A path counts as a module by its .dll ending in any letter case.
		assertTrue(Utilidades.esDLL("tarjeta.dll"));
		assertTrue(Utilidades.esDLL("C:\\TARJETA.DLL"));
		assertFalse(Utilidades.esDLL("usuario.p12"));
	}
}

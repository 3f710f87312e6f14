package gva.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.util.List;

import org.bouncycastle.cms.CMSSignedData;

/** PKI de pruebas (creada por src/test/resources/pki/crear.sh) y los servicios que usan las pruebas. */
class Pruebas {

	/**
	 * Relative path, so tests must run from the project root.
	 */
	static final String PKI = "src/test/resources/pki/";

	/**
	 * Every .p12 and the SoftHSM2 token use this same PIN.
	 */
	static final String PIN = "1234";

	static DispositivoPKI dispositivo(String pStrNombre) throws Exception {
		return new DispositivoPKI(PKI + pStrNombre + ".p12", PIN);
	}

	static Certificado certificado(String pStrNombre) throws Exception {
		return new Certificado(Utilidades.cargarInformacion(PKI + pStrNombre + ".cer"));
	}

	/** El paquete CMS dado sin ningún certificado dentro. */
	static byte[] sinCertificados(byte[] pBytCMS) throws Exception {
		// Replaces the certificates with an empty store, so a verifier must take the signer
		// certificate from elsewhere.
		return CMSSignedData.replaceCertificatesAndCRLs(new CMSSignedData(pBytCMS), CertStore.getInstance(
				"Collection", new CollectionCertStoreParameters(List.of()), "BC")).getEncoded();
	}

	/** Ejecuta una orden y espera a que termine bien. */
	static void ejecutar(String... pStrOrden) throws Exception {
		Process lObjProceso = new ProcessBuilder(pStrOrden).inheritIO().start();
		// The assertion message carries the command, so a failing tool is named in the report.
		assertEquals(String.join(" ", pStrOrden), 0, lObjProceso.waitFor());
	}

	/** Arranca el respondedor OCSP de openssl con el index.txt de la PKI de pruebas. */
	static Process iniciarOCSP(int pIntPuerto) throws Exception {
		// By default the CA signs its own OCSP responses.
		return iniciarOCSP(pIntPuerto, PKI + "ca.pem", PKI + "ca.key");
	}

	/** Arranca el respondedor OCSP, que firma sus respuestas con el certificado y la clave dados. */
	static Process iniciarOCSP(int pIntPuerto, String pStrCert, String pStrClave) throws Exception {
		File lObjTraza = File.createTempFile("ocsp", ".log");
		// Standard error is merged into the log so the "waiting" line is found on either stream.
		// The loop waits at most 100 × 100 ms = 10 s and returns even if the line never appears.
		Process lObjProceso = new ProcessBuilder("openssl", "ocsp", "-index", PKI + "index.txt",
				"-port", "" + pIntPuerto, "-rsigner", pStrCert, "-rkey", pStrClave, "-CA", PKI + "ca.pem")
				.redirectErrorStream(true).redirectOutput(lObjTraza).start();
		// Se espera a su aviso: una conexión de prueba sin petición lo deja bloqueado.
		for (int i = 0; i < 100 && !Files.readString(lObjTraza.toPath()).contains("waiting"); i++)
			Thread.sleep(100);
		return lObjProceso;
	}

	private static DispositivoPKI aObjTarjeta;

	/**
	 * Tarjeta SoftHSM2 con la clave y el certificado de usuario1, en target/softhsm (SOFTHSM2_CONF
	 * lo pone el pom), abierta por una ruta .dll, que es como Utilidades.esDLL reconoce un módulo
	 * PKCS#11. Se abre una vez: otro DispositivoPKI de la misma tarjeta sustituye a su proveedor.
	 */
	static synchronized DispositivoPKI tarjeta() throws Exception {
		String lStrModulo = "/usr/lib/softhsm/libsofthsm2.so";
		// Skips, rather than fails, the calling test when the module is absent; this check runs
		// before the cached token is returned.
		assumeTrue("softhsm2 no está instalado", new File(lStrModulo).exists());
		if (aObjTarjeta != null)
			return aObjTarjeta;
		File lObjDir = new File("target/softhsm").getAbsoluteFile();
		// Removing the old directory lets --init-token --free start from an empty token store and
		// lets the link be created again.
		ejecutar("rm", "-rf", lObjDir.getPath());
		new File(lObjDir, "tokens").mkdirs();
		// SOFTHSM2_CONF must be set; a null value makes Paths.get throw.
		Files.writeString(Paths.get(System.getenv("SOFTHSM2_CONF")),
				"directories.tokendir = " + lObjDir + "/tokens\n");
		ejecutar("softhsm2-util", "--init-token", "--free", "--label", "ideas", "--pin", PIN, "--so-pin", PIN);
		Files.writeString(Paths.get(lObjDir + "/pkcs11.cfg"), "name = Importar\nlibrary = " + lStrModulo + "\n");
		// Copies the key and certificate of usuario1.p12 into the new token through SunPKCS11 and
		// the configuration written above.
		ejecutar("keytool", "-importkeystore", "-noprompt", "-srckeystore", PKI + "usuario1.p12",
				"-srcstoretype", "PKCS12", "-srcstorepass", PIN, "-destkeystore", "NONE",
				"-deststoretype", "PKCS11", "-deststorepass", PIN, "-addprovider", "SunPKCS11",
				"-providerArg", lObjDir + "/pkcs11.cfg");
		Files.createSymbolicLink(Paths.get(lObjDir + "/softhsm2.dll"), Paths.get(lStrModulo));
		aObjTarjeta = new DispositivoPKI(lObjDir + "/softhsm2.dll", PIN);
		return aObjTarjeta;
	}
}

import gva.ideas.DatoPKI;
import gva.ideas.DispositivoPKI;
import gva.ideas.MensajeCifrado;
import gva.ideas.MensajeFirmado;

/**
 * Ejemplo de uso: firma un texto con un dispositivo .p12 en un MensajeFirmado XML y lo verifica;
 * después lo cifra para el certificado de un destinatario y lo descifra con su dispositivo.
 */
public class Ejemplo {

	/**
	 * The file is signed, and the data is encrypted for someone else, so two devices are opened.
	 * Both share the test PIN.
	 */
	public static void main(String[] args) throws Exception {
		String lStrPKI = "src/test/resources/pki/";
		DispositivoPKI lObjFirmante = new DispositivoPKI(lStrPKI + "usuario1.p12", "1234");
		DispositivoPKI lObjDestinatario = new DispositivoPKI(lStrPKI + "usuario2.p12", "1234");
		DatoPKI lObjDato = new DatoPKI("Texto de ejemplo".getBytes());

		MensajeFirmado lObjFirmado = lObjDato.componerMensajeFirmado(lObjFirmante);
		lObjFirmado.guardarXML("target/ejemplo.xml");
		System.out.println("Mensaje firmado:\n" + lObjFirmado.toXML());
		// The message is read back from the saved XML so that the check runs on the parsed copy,
		// not on the object that was signed.
		MensajeFirmado lObjLeido = new MensajeFirmado();
		lObjLeido.cargarDeXML("target/ejemplo.xml");
		System.out.println("Firma verificada: " + lObjLeido.comprobarIntegridadFirma());

		// Only the recipient's certificate is needed to encrypt. Decrypting needs that same
		// recipient's device, not the signer's.
		MensajeCifrado lObjCifrado = lObjDato.componerMensajeCifrado(lObjDestinatario.getCert());
		System.out.println("Mensaje cifrado:\n" + new String(lObjCifrado.getBytes()));
		System.out.println("Descifrado: " + new String(lObjCifrado.descifrar(lObjDestinatario)));
	}
}

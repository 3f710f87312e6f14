package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionSMIME;

import javax.mail.Message;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.mail.smime.SMIMEEnveloped;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** SMIME contra un servidor SMTP GreenMail en el puerto 25, el que usa SMIME. */
public class SMIMETest {

	private static GreenMail servidor;

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@BeforeClass
	public static void iniciar() {
		servidor = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		servidor.start();
		// The login and password registered here are the ones correo() passes to SMIME, so sending
		// authenticates against this account.
		servidor.setUser("usuario1@ideas.test", "usuario1", "clave");
	}

	@AfterClass
	public static void parar() {
		servidor.stop();
	}

	@Before
	public void vaciar() throws Exception {
		// Emptying every mailbox before each test is what lets the tests read the current message
		// as getReceivedMessages()[0].
		servidor.purgeEmailFromAllMailboxes();
	}

	static SMIME correo() throws Exception {
		// The sender address and name given here reappear in the received From header, as
		// componerYEnviar checks.
		SMIME correo = new SMIME("127.0.0.1", "usuario1", "clave", "usuario1@ideas.test", "Usuario Uno");
		correo.setAsunto("Asunto");
		return correo;
	}

	/** Verifica que usuario1 firmó el correo (que no lleva certificados) y devuelve el contenido. */
	static MimeBodyPart verificarFirma(MimeMultipart pObjFirmado) throws Exception {
		SMIMESigned firmado = new SMIMESigned(pObjFirmado);
		// Only the first signer is taken, since each message in these tests is signed by a single
		// device.
		SignerInformation firmante = (SignerInformation) firmado.getSignerInfos().getSigners().iterator().next();
		assertTrue(firmante.verify(Pruebas.certificado("usuario1").getClavePublica(), "BC"));
		return firmado.getContent();
	}

	/** Descifra un correo recibido con el dispositivo del destinatario. */
	static MimeBodyPart descifrar(MimeMessage pObjCorreo, DispositivoPKI pObjDestinatario) throws Exception {
		// The recipient is identified by the issuer and serial number of its certificate, which
		// selects its entry when the mail is encrypted for several recipients.
		RecipientId id = new RecipientId();
		id.setSerialNumber(pObjDestinatario.getCertFirmaToX509().getSerialNumber());
		id.setIssuer(pObjDestinatario.getCertFirmaToX509().getIssuerX500Principal().getEncoded());
		RecipientInformation destinatario = new SMIMEEnveloped(pObjCorreo).getRecipientInfos().get(id);
		// The content decrypted with the recipient's private key through BC is turned back into a
		// MIME part for the assertions.
		return SMIMEUtil.toMimeBodyPart(destinatario.getContent(pObjDestinatario.getClavePrivada(), "BC"));
	}

	@Test
	public void componerYEnviar() throws Exception {
		String anexo = carpeta.newFile("anexo.txt").getPath();
		Utilidades.guardarInformacion(anexo, "Contenido del anexo".getBytes());
		String segundo = carpeta.newFile("segundo.txt").getPath();
		Utilidades.guardarInformacion(segundo, "Segundo anexo".getBytes());
		SMIME correo = correo();
		correo.setMensaje("<b>Hola, España</b>", SMIME.TIPO_HTML);
		correo.addAnexo(anexo);
		correo.addAnexo(segundo);
		correo.addTO("usuario2@ideas.test");
		correo.addCC("copia@ideas.test");
		correo.addBCC("oculta@ideas.test");
		assertTrue(correo.enviar());

		MimeMessage[] recibidos = servidor.getReceivedMessages();
		// GreenMail keeps one copy per recipient, so the TO, CC and BCC addresses give 3 messages.
		assertEquals(3, recibidos.length);
		MimeMessage recibido = recibidos[0];
		assertEquals("Asunto", recibido.getSubject());
		assertEquals("Usuario Uno <usuario1@ideas.test>", recibido.getFrom()[0].toString());
		assertEquals("copia@ideas.test", recibido.getRecipients(Message.RecipientType.CC)[0].toString());
		// The BCC address must not appear as a header in the delivered copy.
		assertNull(recibido.getRecipients(Message.RecipientType.BCC));
		MimeMultipart partes = (MimeMultipart) recibido.getContent();
		// The parts are the HTML body followed by the two attachments, in the order they were
		// added.
		assertEquals(3, partes.getCount());
		assertEquals("<b>Hola, España</b>", partes.getBodyPart(0).getContent());
		assertTrue(partes.getBodyPart(0).isMimeType("text/html"));
		assertEquals("anexo.txt", partes.getBodyPart(1).getFileName());
		assertEquals("segundo.txt", partes.getBodyPart(2).getFileName());
		assertEquals("Segundo anexo", partes.getBodyPart(2).getContent());
		// A path that does not exist gives code 9, and the unaccepted message type 7 gives code
		// 10.
		assertEquals(9, assertThrows(ExcepcionSMIME.class, () -> correo.addAnexo(anexo + ".no")).getCodigoError());
		assertEquals(10, assertThrows(ExcepcionSMIME.class, () -> correo.setMensaje("Texto", 7)).getCodigoError());
	}

	/** Envía un correo firmado con el dispositivo y comprueba que llega con una firma válida. */
	private static void enviarFirmado(DispositivoPKI pObjDispositivo) throws Exception {
		SMIME correo = correo();
		correo.setMensaje("Texto firmado");
		correo.addTO("usuario2@ideas.test");
		assertTrue(correo.firmar(pObjDispositivo));
		correo.enviar();
		// Index 0 is this test's message, because the mailboxes are emptied before each test and
		// there is only one recipient.
		MimeBodyPart contenido = verificarFirma((MimeMultipart) servidor.getReceivedMessages()[0].getContent());
		assertEquals("Texto firmado", contenido.getContent());
	}

	@Test
	public void firmarConP12() throws Exception {
		enviarFirmado(Pruebas.dispositivo("usuario1"));
	}

	@Test
	public void firmarConTarjeta() throws Exception {
		// Pruebas.tarjeta skips this test through an assumption when the SoftHSM module is not
		// installed.
		enviarFirmado(Pruebas.tarjeta());
	}

	@Test
	public void cifrarParaLosDestinatarios() throws Exception {
		SMIME correo = correo();
		correo.setMensaje("Texto cifrado");
		correo.addTO("usuario2@ideas.test");
		// The mail is encrypted for both certificates, and descifrar below picks usuario2's entry
		// by issuer and serial.
		assertTrue(correo.cifrar(new Certificado[] {Pruebas.certificado("usuario1"), Pruebas.certificado("usuario2")}));
		correo.enviar();
		MimeBodyPart claro = descifrar(servidor.getReceivedMessages()[0], Pruebas.dispositivo("usuario2"));
		assertEquals("Texto cifrado", claro.getContent());

		SMIME otro = correo();
		otro.setMensaje("Texto");
		otro.addTO("usuario2@ideas.test");
		otro.addCC("sincertificado@ideas.test");
		// With a TO and a CC recipient and a null entry in the certificate array, cifrar fails
		// with code 11.
		assertEquals(11, assertThrows(ExcepcionSMIME.class,
				() -> otro.cifrar(new Certificado[] {Pruebas.certificado("usuario2"), null})).getCodigoError());
	}

	@Test
	public void firmarYCifrarConAnexo() throws Exception {
		String anexo = carpeta.newFile("anexo.txt").getPath();
		Utilidades.guardarInformacion(anexo, "Contenido del anexo".getBytes());
		SMIME correo = correo();
		correo.setMensaje("Texto firmado y cifrado");
		correo.addAnexo(anexo);
		correo.addTO("usuario2@ideas.test");
		assertTrue(correo.firmarCifrar(Pruebas.dispositivo("usuario1"), new Certificado[] {Pruebas.certificado("usuario2")}));
		correo.enviar();

		MimeBodyPart claro = descifrar(servidor.getReceivedMessages()[0], Pruebas.dispositivo("usuario2"));
		// firmarCifrar puts the signed message inside the encryption, so the mail is decrypted
		// first and then verified, and the signed content is itself a multipart holding the text
		// and the attachment.
		MimeMultipart partes = (MimeMultipart) verificarFirma((MimeMultipart) claro.getContent()).getContent();
		assertEquals("Texto firmado y cifrado", partes.getBodyPart(0).getContent());
		assertEquals("anexo.txt", partes.getBodyPart(1).getFileName());
	}
}

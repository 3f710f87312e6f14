/*
 * Sustituto de la autoridad de sellado de tiempo (TSA, RFC 3161 por HTTP POST) a la que hablan
 * SelloTiempo y DatoPKI.sellar. Firma de verdad un sello por cada petición con la clave y el
 * certificado (extendedKeyUsage timeStamping) de un fichero .p12, con las clases TSP de
 * BouncyCastle, incluye ese certificado en el sello y responde application/timestamp-reply, por
 * trozos (sin Content-Length). Una petición con un algoritmo que no acepta recibe un rechazo.
 *
 * Uso: ServidorTSA [puerto] [tsa.p12] [pin]   (por defecto el puerto de URL_TSS y la TSA de pruebas)
 */
package gva.ideas.stubs;

import gva.ideas.DispositivoPKI;
import gva.ideas.Utilidades;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpServer;

public class ServidorTSA {

	/**
	 * Serials restart at 1 per process and can repeat across runs, unlike a real TSA, which keeps
	 * them unique.
	 */
	private static long aLngSerie = 0;

	/** Arranca la TSA en localhost:pPuerto y devuelve el servidor, que se para con stop(0). */
	public static HttpServer iniciar(int pPuerto, String pStrP12, String pStrPin) throws Exception {
		return iniciar(pPuerto, pStrP12, pStrPin, TSPAlgorithms.ALLOWED);
	}

	/** Arranca la TSA, que solo sella resúmenes de los algoritmos (OID) dados. */
	public static HttpServer iniciar(int pPuerto, String pStrP12, String pStrPin, Set pObjAlgoritmos) throws Exception {
		Utilidades.insertarProveedorBouncy();
		DispositivoPKI lObjDispositivo = new DispositivoPKI(pStrP12, pStrPin);
		PrivateKey lObjClave = lObjDispositivo.getClavePrivada();
		X509Certificate lObjCert = lObjDispositivo.getCertFirmaToX509();

		TimeStampTokenGenerator lObjSellos = new TimeStampTokenGenerator(lObjClave, lObjCert,
				TSPAlgorithms.SHA1, "1.3.6.1.4.1.0.1");
		lObjSellos.setCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Collections.singleton(lObjCert)), "BC"));
		TimeStampResponseGenerator lObjRespuestas =
				new TimeStampResponseGenerator(lObjSellos, pObjAlgoritmos);

		HttpServer lObjServidor = HttpServer.create(new InetSocketAddress("localhost", pPuerto), 0);
		lObjServidor.createContext("/", pObjIntercambio -> {
			byte[] lBytRespuesta;
			try {
				TimeStampRequest lObjPeticion =
						new TimeStampRequest(pObjIntercambio.getRequestBody().readAllBytes());
				synchronized (ServidorTSA.class) {
					lBytRespuesta = lObjRespuestas.generate(lObjPeticion, BigInteger.valueOf(++aLngSerie),
							new Date(), "BC").getEncoded();
				}
			} catch (Exception e) {
				// An unparsable request gets a bare 400 here, not a reply with a rejection status
				// as a real TSA sends.
				pObjIntercambio.sendResponseHeaders(400, -1);
				pObjIntercambio.close();
				return;
			}
			pObjIntercambio.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
			pObjIntercambio.sendResponseHeaders(200, 0);
			pObjIntercambio.getResponseBody().write(lBytRespuesta);
			pObjIntercambio.close();
		});
		lObjServidor.start();
		return lObjServidor;
	}

	/** Puerto de un servicio de Ideas.properties (host:puerto/ruta). */
	public static int puerto(String pStrPropiedad) throws Exception {
		return new URL("http://" + Utilidades.obtenerValorPropiedad(pStrPropiedad)).getPort();
	}

	public static void main(String[] args) throws Exception {
		iniciar(args.length > 0 ? Integer.parseInt(args[0]) : puerto("URL_TSS"),
				args.length > 1 ? args[1] : "src/test/resources/pki/tsa.p12",
				args.length > 2 ? args[2] : "1234");
		System.out.println("TSA escuchando");
	}
}

/*
 * Checks that both PoliticaPKI constructors throw ExcepcionPoliticaPKI with error code 0, and that
 * the no-argument one also carries the message saying the feature is not available in this API
 * version.
 */
package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionPoliticaPKI;

import org.junit.Test;

public class PoliticaPKITest {

	@Test
	public void noDisponibleEnEstaVersion() {
		ExcepcionPoliticaPKI e = assertThrows(ExcepcionPoliticaPKI.class, () -> new PoliticaPKI());
		assertEquals(0, e.getCodigoError());
		assertEquals("Esta funcionalidad no está disponible en esta versión del API.", e.getDescripcionError());
		assertEquals(0, assertThrows(ExcepcionPoliticaPKI.class, () -> new PoliticaPKI("politica.xml")).getCodigoError());
	}
}

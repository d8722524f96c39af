/*
 * Tests report package handling through the controller singleton. It covers rewriting literal
 * image and subreport paths in a jrxml, and finding the main document and resources in zips built
 * by PaquetesPrueba. It also checks that an unsupported export format is rejected. Test files are
 * written under target/pruebas.
 */
package es.altenor.reporte.funciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.altenor.reporte.PaquetesPrueba;
import es.altenor.reporte.controlador.ControladorReportes;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class FuncionesReporteTest {

	private ControladorReportes ctrlReportes = ControladorReportes.getInstancia();
	private File carpeta = PaquetesPrueba.CARPETA_PRUEBAS;

	@Test
	public void formatearPathsCambiaSoloLasRutasLiterales() throws Exception {
		File jrxml = new File(carpeta, "Formatear.jrxml");
		// The resource is copied first because the rewrite overwrites the jrxml in place.
		FileUtils.copyInputStreamToFile(getClass().getResourceAsStream("/reporte/Informe.jrxml"), jrxml);

		ctrlReportes.formatearPathsParaServidor(jrxml.getPath());

		String reporte = FileUtils.readFileToString(jrxml, "UTF-8");
		// Only an expression that is one quoted literal is rewritten: the text after its last
		// slash or backslash is kept after the REPORT_PATH parameter. The CDATA section of the
		// subreport expression must survive the rewrite.
		assertTrue(reporte, reporte.contains("<imageExpression>$P{REPORT_PATH} + \"logo.png\"</imageExpression>"));
		assertTrue(reporte, reporte.contains("<subreportExpression><![CDATA[$P{REPORT_PATH} + \"Resumen.jasper\"]]></subreportExpression>"));
	}

	@Test
	public void listaDeRecursosSinElDocumentoPrincipal() throws Exception {
		// Informe.jrxml is stored as Recursos.jrxml because the main document must be named after
		// the zip: "Recursos.zip" without the extension, plus ".jrxml".
		File zip = PaquetesPrueba.crearZip(new File(carpeta, "Recursos.zip"), "Recursos.jrxml=Informe.jrxml", "Resumen.jrxml", "logo.png");

		String principal = ctrlReportes.obtenerNombreReportePrincipal(zip.getPath());

		assertEquals("Recursos.jrxml", principal);
		// Once the main entry is removed, the remaining entries keep their zip order.
		assertEquals(Arrays.asList("Resumen.jrxml", "logo.png"), ctrlReportes.obtenerListaRecursosReporte(zip.getPath(), principal));
	}

	@Test
	public void paqueteSinDocumentoPrincipalFalla() throws Exception {
		// The zip holds only Informe.jrxml, so the required SinPrincipal.jrxml is missing and the
		// error message must name it.
		File zip = PaquetesPrueba.crearZip(new File(carpeta, "SinPrincipal.zip"), "Informe.jrxml");
		try {
			ctrlReportes.obtenerNombreReportePrincipal(zip.getPath());
			fail("Se esperaba un error por falta del documento principal");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("SinPrincipal.jrxml"));
		}
	}

	@Test
	public void formatoNoSoportadoFallaSinEscribirFichero() throws Exception {
		File zip = PaquetesPrueba.crearZip(new File(carpeta, "Informe.zip"), "Informe.jrxml");
		File info = new File(carpeta, "infoDocx.xml");
		FileUtils.writeStringToFile(info, "<infoReporte><formatoExportacion>DOCX</formatoExportacion></infoReporte>", "UTF-8");
		File destino = new File(carpeta, "Informe.docx");
		try {
			// The export format is read before anything is extracted or any connection is made, so
			// DOCX fails even with a null properties path.
			ctrlReportes.generarReporte(info.getPath(), zip.getPath(), destino.getPath(), null);
			fail("Se esperaba un error por formato no soportado");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("DOCX"));
		}
		// The failure must happen before anything is written to the destination.
		assertFalse(destino.exists());
	}
}

/*
 * Checks report configuration loading through the controller singleton. A first load after
 * deleting the Linux data folder must create the configuration file and the temporary reports
 * folder, copy a template report, and set the static fields of ConfiguracionReportes. The second
 * test edits the saved file and reloads it to check how the editor command is built. Both tests
 * read and write fixed Linux paths.
 */
package es.altenor.reporte.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.altenor.reporte.constantes.ConstantesReportes;
import es.altenor.reporte.controlador.ControladorReportes;

import java.io.File;
import java.util.Arrays;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class ConfiguracionReportesTest {

	private File ficheroConfiguracion = new File(ConstantesReportes.STR_SWT_CFG_FOLDER_LINUX + ConstantesReportes.STR_CONFIG_FILE);

	@Test
	public void primeraCargaCopiaLosRecursosYLeeLaConfiguracion() throws Exception {
		// Deleting the whole data folder forces the first-load path, so the checks below only pass
		// if this call creates the files.
		FileUtils.deleteDirectory(new File(ConstantesReportes.STR_PATH_CARPETA_DATOS_LINUX));

		ControladorReportes.getInstancia().cargarConfiguracionReportes();

		assertTrue(ficheroConfiguracion.isFile());
		assertTrue(new File(ConstantesReportes.STR_PATH_CARPETA_REPORTES_LINUX_TMP).isDirectory());
		// Compiling the copied template with JasperReports proves it is a valid report. It must
		// declare REPORT_PATH, the parameter that generarReporte fills with the temporary folder.
		JRParameter[] parametros = JasperCompileManager.compileReport(ConstantesReportes.STR_PATH_REPORTE_PLANTILLA_LINUX).getParameters();
		assertTrue(Arrays.stream(parametros).anyMatch(parametro -> parametro.getName().equals(ConstantesReportes.STR_REPORT_PATH)));
		assertEquals(".jrxml", ConfiguracionReportes.JRXML_EXT);
		assertEquals(".jasper", ConfiguracionReportes.JASPER_EXT);
		// The URL keeps the {$dbServer} and {$dbName} placeholders, which are filled in when a
		// connection is opened.
		assertEquals("jdbc:postgresql://{$dbServer}:5432/{$dbName}", ConfiguracionReportes.DB_URL);
		assertEquals("/opt/jstudio/jstudio --clean --launcher.openFile", ConfiguracionReportes.REPORT_APP_PATH);
	}

	@Test
	public void rutaDeIReportLlevaElParametroOpen() throws Exception {
		// Loading first ensures the file exists, so this test does not rely on running after the
		// first one.
		ControladorReportes.getInstancia().cargarConfiguracionReportes();
		String configuracion = FileUtils.readFileToString(ficheroConfiguracion, "UTF-8");
		FileUtils.writeStringToFile(ficheroConfiguracion, configuracion.replace("/opt/jstudio/jstudio", "/opt/iReport/bin/ireport"), "UTF-8");

		ControladorReportes.getInstancia().cargarConfiguracionReportes();

		// With the iReport path, the reloaded value must carry "--open" instead of the "--clean
		// --launcher.openFile" arguments expected for the default editor path.
		assertEquals("/opt/iReport/bin/ireport --open", ConfiguracionReportes.REPORT_APP_PATH);
	}
}

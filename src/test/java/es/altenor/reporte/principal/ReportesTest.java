/*
 * Runs the command-line entry point Reportes.main in its modes. An unknown option must print
 * usage, and PARAMETROS writes a parameter XML for each zip in the reports folder. REPORTE fills
 * and exports a report end to end against an in-memory H2 database. The tests share the reports
 * folder and its temporary subfolder.
 */
package es.altenor.reporte.principal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.altenor.reporte.PaquetesPrueba;
import es.altenor.reporte.config.ConfiguracionReportes;
import es.altenor.reporte.constantes.ConstantesReportes;
import es.altenor.reporte.controlador.ControladorReportes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class ReportesTest {

	private ControladorReportes ctrlReportes = ControladorReportes.getInstancia();

	@Test
	public void argumentoDesconocidoMuestraElUso() throws Exception {
		// System.out is swapped to capture the usage text and restored in finally, so later tests
		// print normally even if main throws.
		PrintStream salidaOriginal = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida));
		try {
			Reportes.main(new String[] {"-x", "valor"});
		} finally {
			System.setOut(salidaOriginal);
		}
		assertTrue(salida.toString().contains("Argumentos invalidos"));
	}

	@Test
	public void modoParametrosEscribeLosParametrosDelReporte() throws Exception {
		String carpetaReportes = ctrlReportes.obtenerPathReportes();
		// The zip goes into the reports folder that PARAMETROS mode reads, and it is named after
		// its main document as obtenerNombreReportePrincipal requires.
		PaquetesPrueba.crearZip(new File(carpetaReportes + "ReporteAlbaranV2.zip"), "ReporteAlbaranV2.jrxml=Informe.jrxml", "logo.png");

		Reportes.main(new String[] {"-m", "PARAMETROS"});

		String parametros = FileUtils.readFileToString(new File(carpetaReportes + "ReporteAlbaranV2.xml"), "UTF-8");
		assertTrue(parametros, parametros.contains("descripcion=\"Nombre del cliente\" nombre=\"CLIENTE\" tipo=\"java.lang.String\""));
		// REPORT_PATH must also be listed among the written parameters.
		assertTrue(parametros, parametros.contains("nombre=\"REPORT_PATH\""));
	}

	@Test
	public void modoReporteExportaLasFilasDeLaConsultaConElParametro() throws Exception {
		// {$dbName} becomes "ventas" from the properties file, so filling the report connects to
		// the same in-memory database created below.
		ConfiguracionReportes.DB_URL = "jdbc:h2:mem:{$dbName};DB_CLOSE_DELAY=-1";
		// DB_CLOSE_DELAY=-1 keeps the in-memory data after a connection closes. This connection
		// also stays open until main returns.
		Connection conexion = DriverManager.getConnection("jdbc:h2:mem:ventas;DB_CLOSE_DELAY=-1", "sa", "");
		conexion.createStatement().execute("create table albaranes(numero varchar(20), cliente varchar(40));"
				+ "insert into albaranes values ('ALB-001', 'Ana'), ('ALB-002', 'Ana'), ('ALB-003', 'Luis')");

		// Emptying the temporary folder ensures the extracted and compiled files come from this
		// run only.
		FileUtils.cleanDirectory(new File(ConstantesReportes.STR_PATH_CARPETA_REPORTES_LINUX_TMP));
		File carpeta = PaquetesPrueba.CARPETA_PRUEBAS;
		// The jrxml rewrite keeps only the file name, so the report looks for logo.png directly
		// under the temporary folder, which the root entry provides.
		File zip = PaquetesPrueba.crearZip(new File(carpeta, "Informe.zip"), "imagenes/logo.png=logo.png", "Informe.jrxml", "Resumen.jrxml", "logo.png");
		File info = new File(carpeta, "info.xml");
		// The lowercase "html" is accepted because the format is uppercased before the check. The
		// PARAM element sets CLIENTE to Ana.
		FileUtils.writeStringToFile(info, "<infoReporte><formatoExportacion>html</formatoExportacion>"
				+ "<PARAM Nombre=\"CLIENTE\" Valor=\"Ana\" Tipo=\"java.lang.String\"/></infoReporte>", "UTF-8");
		File properties = new File(carpeta, "conexion.properties");
		// The keys match the four names that obtenerDatosConexion joins. The empty password suits
		// the H2 user "sa".
		FileUtils.writeStringToFile(properties, "DBName=ventas\nDBUser=sa\nDBServer=localhost\nDBPassword=\n", "UTF-8");
		File html = new File(carpeta, "Informe.html");

		Reportes.main(new String[] {"-m", "REPORTE", "-i", info.getPath(), "-r", zip.getPath(), "-f", html.getPath(), "-c", properties.getPath()});
		conexion.close();

		String reporte = FileUtils.readFileToString(html, "UTF-8");
		// Ana has two rows, ALB-001 and ALB-002, so ALB-003, which belongs to Luis, must be
		// filtered out by the CLIENTE parameter.
		assertTrue(reporte.contains("Albaranes de Ana"));
		assertTrue(reporte.contains("ALB-002"));
		assertFalse(reporte.contains("ALB-003"));
		// A total of 3 counts every row in the table, not only Ana's two, and is taken as proof
		// that the subreport was filled.
		assertTrue("el subreporte no se ha rellenado", reporte.contains("Total albaranes: 3"));
	}
}

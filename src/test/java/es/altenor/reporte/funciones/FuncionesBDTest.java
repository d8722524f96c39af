/*
 * Tests the database helpers. They cover picking the active connection from a connections XML,
 * rewriting and filtering SQL, and building a JDBC URL from the comma-separated "key:value" string
 * that FuncionesReporte.obtenerDatosConexion produces.
 */
package es.altenor.reporte.funciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.altenor.reporte.PaquetesPrueba;
import es.altenor.reporte.config.ConfiguracionReportes;
import es.altenor.reporte.controlador.ControladorReportes;
import es.altenor.reporte.modelo.ConexionBD;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class FuncionesBDTest {

	private FuncionesBD funcionesBD = new FuncionesBD();

	@Test
	public void cargarConfiguracionBDDevuelveLaConexionActiva() throws Exception {
		// Only the second connection element has activa="true", so the asserted user and
		// connection string must come from it and not from the first.
		File xml = new File(PaquetesPrueba.CARPETA_PRUEBAS, "conexiones.xml");
		FileUtils.writeStringToFile(xml, "<conexiones>"
				+ "<conexion activa=\"false\" servidor=\"viejo\" puerto=\"1433\" sistemaBD=\"sqlserver\" nombreBD=\"antigua\"/>"
				+ "<conexion activa=\"true\" servidor=\"erp\" puerto=\"5432\" sistemaBD=\"postgresql\" nombreBD=\"ventas\" usuario=\"ana\"/>"
				+ "</conexiones>", "UTF-8");

		ConexionBD conexion = ControladorReportes.getInstancia().cargarConfiguracionBD(xml.getPath());

		assertEquals("ana", conexion.getUsuario());
		// The expected string includes ";databaseName= " with the space before the name.
		assertEquals("jdbc:postgresql://erp:5432;databaseName= ventas", conexion.getCadenaConexion());
	}

	@Test
	public void procesarConsultaSQLRechazaComandosYPoneLaEmpresa() throws Exception {
		// With company "'01'", "dh__cli0" becomes "dh01cli0": the quotes are dropped and the two
		// underscores are replaced by the code.
		assertEquals("select * from dh01cli0", funcionesBD.procesarConsultaSQL("select * from dh__cli0", "'01'"));
		try {
			// A second statement after the semicolon, here a DELETE, must make the method throw
			// "Consulta NO Permitida".
			funcionesBD.procesarConsultaSQL("select 1; DELETE from dh__cli0", "01");
			fail("Se esperaba el rechazo de la consulta");
		} catch (Exception e) {
			assertEquals("Consulta NO Permitida", e.getMessage());
		}
	}

	@Test
	public void obtenerConexionTomaLaInstanciaTrasLaBarra() {
		ControladorReportes.getInstancia();
		// A URL prefix with no registered driver makes the connection fail, so the test reads the
		// built URL from the error message without needing a database.
		ConfiguracionReportes.DB_URL = "jdbc:ninguno://{$dbServer}/{$dbName}";
		try {
			funcionesBD.obtenerConexion("DBName:ventas,DBUser:ana,DBServer:127.0.0.1\\SQLEXPRESS,DBPassword:clave");
			fail("Se esperaba un error sin driver para la URL");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("jdbc:ninguno://127.0.0.1/ventas;instance=SQLEXPRESS"));
		}
	}
}

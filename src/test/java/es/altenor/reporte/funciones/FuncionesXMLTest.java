/*
 * Tests convertirReporteXML from FuncionesXML. A path-style query must become a SELECT, and fields
 * must be renamed by a dictionary in both declarations and $F{} references. Malformed XML must
 * fail.
 */
package es.altenor.reporte.funciones;

import static org.junit.Assert.assertTrue;

import es.altenor.reporte.PaquetesPrueba;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.xml.sax.SAXParseException;

public class FuncionesXMLTest {

	private File origen = new File(PaquetesPrueba.CARPETA_PRUEBAS, "Original.jrxml");
	private File destino = new File(PaquetesPrueba.CARPETA_PRUEBAS, "Convertido.jrxml");

	@Test
	public void convertirReporteXMLRenombraCamposDelDiccionario() throws Exception {
		FileUtils.writeStringToFile(origen, "<jasperReport><queryString>datos/albaranes</queryString>"
				+ "<field name=\"codigoCliente\" class=\"java.lang.String\"/>"
				+ "<detail><band><textField><textFieldExpression>$P{TITULO} + $F{codigoCliente} + $F{numeroDocumento}</textFieldExpression></textField></band></detail>"
				+ "</jasperReport>", "UTF-8");

		new FuncionesXML().convertirReporteXML(origen.getPath(), destino.getPath());

		String convertido = FileUtils.readFileToString(destino, "UTF-8");
		// The query text "datos/albaranes" must become "select * from albaranes".
		assertTrue(convertido, convertido.contains("<queryString>select * from albaranes</queryString>"));
		// The assertion matches attributes serialized in the order class, name, with codigoCliente
		// renamed to ticCliCod.
		assertTrue(convertido, convertido.contains("<field class=\"java.lang.String\" name=\"ticCliCod\"/>"));
		// $P{TITULO} stays unchanged. Both field references are renamed, including
		// numeroDocumento, which has no field declaration.
		assertTrue(convertido, convertido.contains("<textFieldExpression>$P{TITULO} + $F{ticCliCod} + $F{ticNumDoc}</textFieldExpression>"));
	}

	@Test(expected = SAXParseException.class)
	public void convertirReporteXMLIncompletoFalla() throws Exception {
		// The truncated element makes parsing throw SAXParseException, which the method must pass
		// on to the caller.
		FileUtils.writeStringToFile(origen, "<jasperReport><field name=\"codigoCliente\"", "UTF-8");

		new FuncionesXML().convertirReporteXML(origen.getPath(), destino.getPath());
	}
}

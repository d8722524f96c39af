package es.altenor.reporte.funciones;

import static org.junit.Assert.assertTrue;

import es.altenor.reporte.PaquetesPrueba;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class FuncionesXMLTest {

	@Test
	public void convertirReporteXMLRenombraCamposDelDiccionario() throws Exception {
		File origen = new File(PaquetesPrueba.CARPETA_PRUEBAS, "Original.jrxml");
		File destino = new File(PaquetesPrueba.CARPETA_PRUEBAS, "Convertido.jrxml");
		FileUtils.writeStringToFile(origen, "<jasperReport><field name=\"codigoCliente\" class=\"java.lang.String\"/>"
				+ "<detail><band><textField><textFieldExpression>$F{codigoCliente}</textFieldExpression></textField></band></detail>"
				+ "</jasperReport>", "UTF-8");

		new FuncionesXML().convertirReporteXML(origen.getPath(), destino.getPath());

		String convertido = FileUtils.readFileToString(destino, "UTF-8");
		assertTrue(convertido, convertido.contains("<field class=\"java.lang.String\" name=\"ticCliCod\"/>"));
		assertTrue(convertido, convertido.contains("<textFieldExpression>$F{ticCliCod}</textFieldExpression>"));
	}
}

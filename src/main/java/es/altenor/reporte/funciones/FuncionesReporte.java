package es.altenor.reporte.funciones;

import es.altenor.reporte.config.ConfiguracionReportes;
import es.altenor.reporte.constantes.ConstantesReportes;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import utils.LogDatisa;

public class FuncionesReporte {

	private FuncionesBD funcionesBD = new FuncionesBD();

	/**
	 * Obtiene la carpeta de trabajo de los reportes, segun sea Windows o Linux
	 * @return	ruta a la carpeta de reportes, terminada en separador
	 */
	public String obtenerPathReportes() {
		if(System.getProperty("os.name").toLowerCase().startsWith(ConstantesReportes.STR_WINDOWS)) {
			return ConstantesReportes.STR_PATH_CARPETA_REPORTES;
		} else {
			return ConstantesReportes.STR_PATH_CARPETA_REPORTES_LINUX;
		}
	}

	/**
	 * Obtiene el nombre del documento principal del reporte dentro del zip: el nombre del zip
	 * sin extension mas la extension jrxml
	 * @param strFicheroRecursos	fichero zip del reporte
	 * @return	nombre de la entrada del documento principal
	 * @throws Exception	si el zip no contiene el documento principal
	 */
	public String obtenerNombreReportePrincipal(String strFicheroRecursos) throws Exception {
		String nombreReporte = FuncionesFichero.obtenerNombreFicheroSinExtension(strFicheroRecursos) + ConfiguracionReportes.JRXML_EXT;

		if(!obtenerEntradasZip(strFicheroRecursos).contains(nombreReporte)) {
			throw new Exception("El fichero " + strFicheroRecursos + " no contiene el documento principal del reporte " + nombreReporte);
		}
		return nombreReporte;
	}

	/**
	 * Obtiene los nombres de los ficheros del zip que no son el documento principal
	 * @param ficheroReporte	fichero zip del reporte
	 * @param nombreReporte	nombre del documento principal
	 * @return	lista de recursos del reporte
	 * @throws Exception
	 */
	public ArrayList<String> obtenerListaRecursosReporte(String ficheroReporte, String nombreReporte) throws Exception {
		ArrayList<String> recursos = obtenerEntradasZip(ficheroReporte);
		recursos.remove(nombreReporte);
		return recursos;
	}

	/**
	 * Obtiene los parametros del documento del reporte: para cada nombre, su tipo y su descripcion
	 * @param strDocumentoReporte	nombre del documento dentro del zip
	 * @param strFicheroRecursos	fichero zip del reporte
	 * @return	parametros del reporte con sus atributos
	 */
	public HashMap<String, HashMap<String, String>> obtenerParametrosReporte(String strDocumentoReporte, String strFicheroRecursos) {
		HashMap<String, HashMap<String, String>> parametros = new HashMap<String, HashMap<String, String>>();

		try {
			File documento = FuncionesFichero.descomprimirFicheroDeZip(strFicheroRecursos, strDocumentoReporte);
			NodeList nodos = leerDocumentoXML(documento).getDocumentElement().getChildNodes();

			for(int i = 0; i < nodos.getLength(); i++) {
				Node nodo = nodos.item(i);

				if(nodo.getNodeType() == Node.ELEMENT_NODE && nodo.getNodeName().equals(ConstantesReportes.TAG_SRC_PARAMETRO)) {
					Element parametro = (Element) nodo;
					HashMap<String, String> atributos = new HashMap<String, String>();
					atributos.put(ConstantesReportes.TAG_TIPO, parametro.getAttribute(ConstantesReportes.TAG_SRC_TIPO));

					NodeList descripcion = parametro.getElementsByTagName(ConstantesReportes.TAG_SRC_DESCRIPCION);
					if(descripcion.getLength() > 0) {
						atributos.put(ConstantesReportes.TAG_DESCRIPCION, descripcion.item(0).getTextContent());
					}
					parametros.put(parametro.getAttribute(ConstantesReportes.TAG_SRC_NOMBRE), atributos);
				}
			}
		} catch (Exception e) {
			LogDatisa.getLoggerAplicacion().error("Error obteniendo los parametros del reporte " + strDocumentoReporte + "\t " + e.getMessage());
			LogDatisa.getLoggerAplicacion().error(e);
		}

		return parametros;
	}

	/**
	 * Genera el fichero XML con los parametros del reporte guardado en la carpeta de reportes
	 * @param nombreReporte	nombre del reporte, sin extension
	 * @return	ruta del fichero XML de parametros
	 * @throws Exception	si el zip no contiene el documento principal
	 */
	public String obtenerFicheroParametrosReporte(String nombreReporte) throws Exception {
		String ficheroZip = obtenerPathReportes() + nombreReporte + ConstantesReportes.STR_EXT_ZIP;
		String documento = obtenerNombreReportePrincipal(ficheroZip);

		return FuncionesXML.generarXMLParametros(obtenerParametrosReporte(documento, ficheroZip),
				obtenerPathReportes() + nombreReporte + ConstantesReportes.STR_EXT_XML).getPath();
	}

	/**
	 * Cambia las rutas fijas de imagenes y subreportes del fichero jrxml por rutas relativas al
	 * parametro REPORT_PATH
	 * @param ficheroReporte	fichero jrxml, que se sobrescribe
	 * @throws Exception
	 */
	public void formatearPathsParaServidor(String ficheroReporte) throws Exception {
		Document documento = leerDocumentoXML(new File(ficheroReporte));

		for(String etiqueta : new String[] {ConstantesReportes.TAG_IMAGE_EXPRESSION, ConstantesReportes.TAG_SUBREPORT_EXPRESSION}) {
			NodeList expresiones = documento.getElementsByTagName(etiqueta);

			for(int i = 0; i < expresiones.getLength(); i++) {
				String expresion = expresiones.item(i).getTextContent().trim();

				// Solo una cadena literal: una comilla al principio y otra al final
				if(expresion.length() > 1 && expresion.indexOf("\"", 1) == expresion.length() - 1 && expresion.startsWith("\"")) {
					int inicioNombre = Math.max(Math.max(expresion.lastIndexOf("/"), expresion.lastIndexOf("\\")), 0) + 1;
					expresiones.item(i).setTextContent(ConstantesReportes.TAG_PARAMS_PATH_TOKEN + expresion.substring(inicioNombre));
				}
			}
		}

		FuncionesXML.generarFicheroXML(documento, new File(ficheroReporte), false, true);
	}

	/**
	 * Genera el reporte: descomprime y compila sus documentos, lo rellena con los parametros del
	 * fichero de informacion y la conexion del fichero de properties, y lo exporta
	 * @param strFicheroInfoReporte	fichero XML con los parametros y el formato de exportacion
	 * @param strFicheroRecursosReporte	fichero zip con el documento principal y sus recursos
	 * @param strFicheroIntercambio	fichero donde se exporta el reporte
	 * @param strProperties	fichero de properties con los datos de conexion a la BD
	 * @return	ruta del fichero exportado
	 * @throws Exception
	 */
	public String generarReporte(String strFicheroInfoReporte, String strFicheroRecursosReporte, String strFicheroIntercambio, String strProperties) throws Exception {
		String formato = obtenerFormatoExportacion(strFicheroInfoReporte);
		String carpetaTemporal = obtenerPathReportes() + ConstantesReportes.STR_TMP + File.separator;
		String documentoPrincipal = carpetaTemporal + obtenerNombreReportePrincipal(strFicheroRecursosReporte);

		for(String fichero : FuncionesFichero.descomprimirFicheroZipEnRuta(strFicheroRecursosReporte, carpetaTemporal)) {
			if(fichero.endsWith(ConfiguracionReportes.JRXML_EXT)) {
				formatearPathsParaServidor(fichero);
				JasperCompileManager.compileReportToFile(fichero, obtenerFicheroCompilado(fichero));
			}
		}

		HashMap<String, Object> parametros = FuncionesXML.cargarParametrosXML(strFicheroInfoReporte);
		parametros.put(ConstantesReportes.STR_REPORT_PATH, carpetaTemporal);

		Connection conexion = funcionesBD.obtenerConexion(obtenerDatosConexion(strProperties));
		JasperPrint reporte;
		try {
			reporte = JasperFillManager.fillReport(obtenerFicheroCompilado(documentoPrincipal), parametros, conexion);
		} finally {
			conexion.close();
		}

		if(formato.equals(ConstantesReportes.STR_FORMATO_PDF)) {
			JasperExportManager.exportReportToPdfFile(reporte, strFicheroIntercambio);
		} else if(formato.equals(ConstantesReportes.STR_FORMATO_HTML)) {
			JasperExportManager.exportReportToHtmlFile(reporte, strFicheroIntercambio);
		} else {
			JasperExportManager.exportReportToXmlFile(reporte, strFicheroIntercambio, true);
		}

		return strFicheroIntercambio;
	}

	/**
	 * Obtiene los nombres de los ficheros que contiene el zip
	 */
	private ArrayList<String> obtenerEntradasZip(String ficheroZip) throws Exception {
		ArrayList<String> entradas = new ArrayList<String>();
		ZipFile zip = new ZipFile(ficheroZip);
		try {
			Enumeration<? extends ZipEntry> entradasZip = zip.entries();
			while(entradasZip.hasMoreElements()) {
				ZipEntry entrada = entradasZip.nextElement();
				if(!entrada.isDirectory()) {
					entradas.add(entrada.getName());
				}
			}
		} finally {
			zip.close();
		}
		return entradas;
	}

	/**
	 * Obtiene el formato de exportacion del fichero de informacion del reporte, en mayusculas
	 * @throws Exception	si el formato no es PDF, HTML ni XML
	 */
	private String obtenerFormatoExportacion(String strFicheroInfoReporte) throws Exception {
		NodeList nodos = leerDocumentoXML(new File(strFicheroInfoReporte)).getElementsByTagName(ConstantesReportes.TAG_FORMATO_EXP);
		String formato = nodos.getLength() > 0 ? nodos.item(0).getTextContent().trim().toUpperCase() : "";

		if(!Arrays.asList(ConstantesReportes.STR_FORMATO_PDF, ConstantesReportes.STR_FORMATO_HTML, ConstantesReportes.STR_FORMATO_XML).contains(formato)) {
			throw new Exception("Formato de exportacion no soportado: " + formato);
		}
		return formato;
	}

	/**
	 * Une los datos de conexion del fichero de properties en el formato que espera FuncionesBD
	 */
	private String obtenerDatosConexion(String strProperties) throws Exception {
		Properties propiedades = new Properties();
		InputStream inputStream = new FileInputStream(strProperties);
		try {
			propiedades.load(inputStream);
		} finally {
			inputStream.close();
		}

		ArrayList<String> datosConexion = new ArrayList<String>();
		for(String clave : new String[] {ConstantesReportes.STR_DB_NAME, ConstantesReportes.STR_DB_USER, ConstantesReportes.STR_DB_SERVER, ConstantesReportes.STR_DB_PASSWORD}) {
			datosConexion.add(clave + ":" + propiedades.getProperty(clave));
		}
		return String.join(",", datosConexion);
	}

	/**
	 * Obtiene la ruta del fichero compilado de un fichero jrxml
	 */
	private String obtenerFicheroCompilado(String ficheroReporte) {
		return ficheroReporte.substring(0, ficheroReporte.length() - ConfiguracionReportes.JRXML_EXT.length()) + ConfiguracionReportes.JASPER_EXT;
	}

	/**
	 * Lee un fichero XML sin resolver entidades externas
	 */
	private Document leerDocumentoXML(File fichero) throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
		return docBuilder.parse(fichero);
	}
}

/*
 * Reads and writes XML for connection configuration, report parameters and report templates.
 * cargarConfiguracionXML turns each child of a configuration root into an attribute map for
 * FuncionesBD. generarXMLParametros and cargarParametrosXML write and read a parameter file whose
 * entries carry a name, a value and a type. convertirReporteXML rewrites a report template's query
 * and field names through the Diccionario. Every parse disables external entities, and files are
 * written through generarFicheroXML. Most methods log or print errors and return what they have,
 * while convertirReporteXML rethrows.
 */
package es.altenor.reporte.funciones;

import es.altenor.reporte.constantes.ConstantesReportes;
import es.altenor.reporte.modelo.Diccionario;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import utils.LogDatisa;

public class FuncionesXML {

	static final String UTF8 = "UTF-8";

	/**
	 * Shared by every convertirReporteXML call on this instance; a null from traducir means the
	 * name has no translation, and the name is left as is.
	 */
	private Diccionario diccionario = new Diccionario();

	/**
	 * Builds one map per child node of the root, in document order. Text and comment nodes have no
	 * attributes, so they add empty maps. On a parse error the stack trace is printed and the list
	 * built so far is returned.
	 */
	public ArrayList<HashMap<String, String>> cargarConfiguracionXML(String ficheroXML) {

		ArrayList<HashMap<String, String>> confNodos = new ArrayList<HashMap<String, String>>();

		Document doc = null;
		try {
			File ficheroXml = new File(ficheroXML);

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// With external general and parameter entities off, the parser does not load files or
			// URLs that the document references.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			doc = docBuilder.parse(ficheroXml);
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getDocumentElement().getChildNodes();

			for (int i = 0; i < nList.getLength(); i++) {

				Node nodo = nList.item(i);
				NamedNodeMap atributos = nodo.getAttributes();
				HashMap<String, String> confAtributos = new HashMap<String, String>();

				if ((atributos != null) && (atributos.getLength() > 0)) {

					for (int j = 0; j < atributos.getLength(); j++) {
						Node atributo = atributos.item(j);
						confAtributos.put(atributo.getNodeName(), atributo.getNodeValue());
					}
				}

				confNodos.add(confAtributos);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return confNodos;
	}

	/**
	 * Builds a TAG_PARAMETROS element with one TAG_PARAMETRO child per map entry. Each child
	 * carries its name in the TAG_NOMBRE attribute and the inner map as further attributes; an
	 * inner key equal to TAG_NOMBRE overwrites the name. Child order follows HashMap iteration. On
	 * error the method logs and still returns the File, which may not have been written.
	 */
	public static File generarXMLParametros(HashMap<String, HashMap<String, String>> parametros, String pathFicheroDestino) {

		File ficheroDestino = null;
		
		try {

			Document documento = new DocumentImpl();
			Element reportesXMLTag = documento.createElement(ConstantesReportes.TAG_PARAMETROS);


			HashMap<String, String> atributos = null;
			
			Element xml;
			
			for (String nombreParametro : parametros.keySet()) {
				
				atributos = parametros.get(nombreParametro);
				xml = documento.createElement(ConstantesReportes.TAG_PARAMETRO);
				xml.setAttribute(ConstantesReportes.TAG_NOMBRE, nombreParametro);
				
				for (String atributo : atributos.keySet()) {
					xml.setAttribute(atributo, atributos.get(atributo));
				}
				
				reportesXMLTag.appendChild(xml);
			}
			
			ficheroDestino = new File(pathFicheroDestino);
			
			FuncionesXML.generarFicheroXML(reportesXMLTag, ficheroDestino, false, false);

		} catch (Exception e) {
			LogDatisa.getLoggerAplicacion().error("Error generando el fichero XML con las formulas" + " \t " + e.getMessage());
			LogDatisa.getLoggerAplicacion().error(e);
		}

		return ficheroDestino;
	}

	/**
	 * Reads PARAM children of the root into typed values. Tipo must be a fully qualified class
	 * name, compared case-insensitively: Nombre="dias" Valor="30" Tipo="java.lang.Integer" stores
	 * Integer 30. Types not listed are skipped silently, and a PARAM with a missing or empty
	 * attribute is logged and skipped. A value that fails to parse ends the loop, so only the
	 * entries read before it are returned.
	 */
	public static HashMap<String, Object> cargarParametrosXML(String nombreficheroXml) {

		HashMap<String, Object> parametrosResueltos = new HashMap<String, Object>();

		try {
			File ficheroXml = new File(nombreficheroXml);

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(ficheroXml);
			doc.getDocumentElement().normalize();
			// No pattern is given, so dates are parsed with the default pattern of the default
			// locale.
			SimpleDateFormat sdf = new SimpleDateFormat();
			NodeList nList = doc.getDocumentElement().getChildNodes();

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;

					if (eElement.getNodeName().equals("PARAM")) {

						String parametro = valorAtributo(eElement.getAttributes(), "Nombre");
						String valor = valorAtributo(eElement.getAttributes(), "Valor");
						String tipo = valorAtributo(eElement.getAttributes(), "Tipo");

						if ((validarAtributo(parametro)) && (validarAtributo(valor)) && (validarAtributo(tipo))) {

							if (tipo.equalsIgnoreCase(String.class.getName())) {
								parametrosResueltos.put(parametro, valor);
							} else if (tipo.equalsIgnoreCase(Date.class.getName())) {
								parametrosResueltos.put(parametro, sdf.parse(valor));
							} else if (tipo.equalsIgnoreCase(Float.class.getName())) {
								parametrosResueltos.put(parametro, Float.parseFloat(valor));
							} else if (tipo.equalsIgnoreCase(Double.class.getName())) {
								parametrosResueltos.put(parametro, Double.parseDouble(valor));
							} else if (tipo.equalsIgnoreCase(Integer.class.getName())) {
								parametrosResueltos.put(parametro, Integer.parseInt(valor));
							} else if (tipo.equalsIgnoreCase(BigDecimal.class.getName())) {
								parametrosResueltos.put(parametro, new BigDecimal(valor));
							}
						} else {
							LogDatisa.getLoggerAplicacion().error("Error cargando las formulas del fichero XML" + " " + nombreficheroXml + "\t ");
						}
					}
				}
			}
		} catch (Exception e) {
			LogDatisa.getLoggerAplicacion().error("Error cargando las formulas del fichero XML" + " " + nombreficheroXml + "\t " + e.getMessage());
			LogDatisa.getLoggerAplicacion().error(e);
		}

		return parametrosResueltos;
	}
	
	/**
	 * Serializes the node to a String and, when destino is not null, transforms it a second time
	 * into that file. With cabecera the declaration is kept with standalone="no"; without it the
	 * declaration is omitted. Returns null if the first transformation fails, and errors are
	 * printed, not thrown.
	 */
	public static String generarFicheroXML(Node documento, File destino, boolean indentar, boolean cabecera) {
		String textoXML = null;
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, FuncionesXML.UTF8);

			if (cabecera)
				transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
			else
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			if (indentar) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// Sets a four-space indent through the Apache serializer's indent-amount property.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			}

			StringWriter stw = new StringWriter();
			transformer.transform(new DOMSource(documento), new StreamResult(stw));
			textoXML = stw.toString();

			if (destino != null) {
				FileOutputStream file = new FileOutputStream(destino);
				transformer.transform(new DOMSource(documento), new StreamResult(file));
				file.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return textoXML;
	}

	private static String valorAtributo(NamedNodeMap lAtributo, String nombre) {

		Node node = lAtributo.getNamedItem(nombre);

		if (node != null) {
			return node.getNodeValue();
		} else {
			return null;
		}
	}

	/**
	 * True only for a non-null, non-empty string; whitespace-only text counts as valid.
	 */
	private static boolean validarAtributo(String atributo) {

		if ((atributo != null) && (!atributo.equals(""))) {
			return true;
		}

		return false;
	}

	/**
	 * Rewrites a report template into nombreFicheroDestinoXml, translating table and field names
	 * through the Diccionario. Only direct children of the root are matched by name, and nested
	 * textFieldExpression elements are reached through the last branch. The destination is created
	 * first, so it can remain empty if parsing then fails. Exceptions are printed and rethrown.
	 */
	public void convertirReporteXML(String nombreficheroXml, String nombreFicheroDestinoXml) throws Exception {

		Document doc = null;
		File ficheroDestino = new File(nombreFicheroDestinoXml);

		try {

			if (!ficheroDestino.exists()) {
				ficheroDestino.createNewFile();
			}

			File ficheroXml = new File(nombreficheroXml);

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			doc = docBuilder.parse(ficheroXml);
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getDocumentElement().getChildNodes();

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					if (eElement.getNodeName().equals(ConstantesReportes.TAG_SRC_QUERY)) {

						String nValue = eElement.getFirstChild().getNodeValue();

						// The query text after the last slash is taken as the table name:
						// "datos/clientes" gives "clientes", and text without a slash is used
						// whole, since -1 + 1 = 0.
						int indice = nValue.lastIndexOf("/") + 1;
						eElement.removeAttribute("language");

						// If "clientes" translates to "CLI_T" the query becomes "select * from
						// CLI_T"; otherwise it becomes "select * from clientes".
						String nuevoValor = diccionario.traducir(nValue.substring(indice, nValue.length()));

						if (nuevoValor != null) {
							nValue = nuevoValor;
							eElement.getFirstChild().setNodeValue("select * from " + nValue);
						} else {
							eElement.getFirstChild().setNodeValue("select * from " + nValue.substring(indice, nValue.length()));
						}

					}

					if (eElement.getNodeName().equals("field")) {
						Attr node = eElement.getAttributeNode("name");

						if (diccionario.traducir(node.getValue()) != null) {
							node.setValue(diccionario.traducir(node.getValue()));
						}

					} else if (eElement.getNodeName().equals("textFieldExpression")) {

						String nodeValue = eElement.getFirstChild().getNodeValue();
						// Only the first $F{...} in a direct-child expression is looked up,
						// although replace changes every occurrence of that same field.
						int indiceIni = nodeValue.indexOf("$F{") + 3;
						int indiceFin = nodeValue.indexOf("}", indiceIni);
						String fValue = nodeValue.substring(indiceIni, indiceFin);

						if (diccionario.traducir(fValue) != null) {
							eElement.getFirstChild().setNodeValue(nodeValue.replace("$F{" + fValue + "}", "$F{" + diccionario.traducir(fValue) + "}"));
						}

					} else if (eElement.getElementsByTagName("textFieldExpression") != null) {

						// Per DOM, getElementsByTagName returns a possibly empty list, never null,
						// so every other element takes this branch, the query element included.
						NodeList listaNodos = eElement.getElementsByTagName("textFieldExpression");

						for (int i = 0; i < listaNodos.getLength(); i++) {

							Node nodo = listaNodos.item(i);
							String nodeValue = nodo.getFirstChild().getNodeValue();

							// indexOf gives -1 when no further $F{ exists, so indiceIni becomes 2
							// and the loop ends. Example: "$F{a} + $F{b}" visits a and then b, and
							// each one that has a translation is replaced wherever it occurs.
							for (int indiceIni = nodeValue.indexOf("$F{") + 3; indiceIni > 2; indiceIni = nodeValue.indexOf("$F{", indiceIni) + 3) {

								int indiceFin = nodeValue.indexOf("}", indiceIni);
								String fValue = nodeValue.substring(indiceIni, indiceFin);

								if (diccionario.traducir(fValue) != null) {
									nodeValue = nodeValue.replace("$F{" + fValue + "}", "$F{" + diccionario.traducir(fValue) + "}");
									nodo.getFirstChild().setNodeValue(nodeValue);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		// Written with a declaration and without indentation, after every node has been rewritten
		// in memory.
		FuncionesXML.generarFicheroXML(doc, ficheroDestino, false, true);

	}

}

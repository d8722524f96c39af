/*
 * Holds the constants of the reports module: element names for the report schema and jrxml files,
 * property keys, export format names and the working paths under the user's home folder. Each path
 * is built once, when the class loads, by joining user.home, the folder name from obtenerRuta(),
 * "Datos", "Config" and "dReportes" with File.separator. Windows and Linux variants sit side by
 * side, and ConfiguracionReportes picks one by testing the lowercased os.name against STR_WINDOWS.
 */
package es.altenor.reporte.constantes;

import java.io.File;

import utils.Ruta;

public class ConstantesReportes {

	//-----------------------------------------------------------------
	// Constantes de etiquetas
	//-----------------------------------------------------------------
	
	//Constantes para el fichero esquema.xml del reporte
	public static final String TAG_INFO_REPORTE = "infoReporte";
	public static final String TAG_DESCRIPCION = "descripcion";
	public static final String TAG_FORMATO_EXP = "formatoExportacion";
	public static final String TAG_PARAMETROS = "parametros";
	public static final String TAG_PARAMETRO = "parametro";
	public static final String TAG_REPORTE = "reporte";
	public static final String TAG_NOMBRE = "nombre";
	public static final String TAG_VALOR = "valor";
	public static final String TAG_TIPO = "tipo";
	
	//Constantes para el fichero jrxml del reporte
	public static final String TAG_SRC_PARAMETRO = "parameter";
	public static final String TAG_SRC_NOMBRE = "name";
	public static final String TAG_SRC_QUERY = "queryString";
	public static final String TAG_SRC_TIPO = "class";
	public static final String TAG_SRC_DESCRIPCION = "parameterDescription";
	public static final String TAG_IMAGE_EXPRESSION = "imageExpression";
	public static final String TAG_SUBREPORT_EXPRESSION = "subreportExpression";
	/**
	 * The token ends with the opening double quote of the string literal that follows the
	 * REPORT_PATH parameter in an expression.
	 */
	public static final String TAG_PARAMS_PATH_TOKEN = "$P{REPORT_PATH} + \"";
	public static final String TAG_DB_SERVER = "{$dbServer}";
	public static final String TAG_DB_NAME = "{$dbName}";
	
	public static final String STR_ID_FICHERO_CLIENTE = "_c64";
	public static final String STR_TMP = "temp";
	
	//-----------------------------------------------------------------
	// Constantes generales
	//-----------------------------------------------------------------
	
	public static String STR_APP = obtenerRuta();
	/**
	 * Set by a second call to the same method, so it holds the same value as STR_APP; the final
	 * paths below are computed at class load, so reassigning either field later leaves them
	 * unchanged.
	 */
	public static String STR_APP_LINUX = obtenerRuta(); 
	public static final String STR_DATOS = "Datos";
	public static final String STR_CONFIG = "Config";
	public static final String STR_MODULO = "dReportes";
	/**
	 * Lowercase because callers lowercase os.name before startsWith, e.g. "Windows 10" becomes
	 * "windows 10" and matches.
	 */
	public static final String STR_WINDOWS = "windows";
	public static final String STR_REPORT_PATH = "REPORT_PATH";
	public static final String STR_CONFIG_FILE = "configReportes.properties";
	public static final String STR_REPORT_TEMPLATE = "BlankReport.jrxml";
	public static final String STR_EXT_ZIP = ".zip";
	public static final String STR_EXT_XML = ".xml";
	public static final String STR_EXT_JRXML = ".jrxml";
	public static final String STR_DB_NAME = "DBName";
	public static final String STR_DB_USER = "DBUser";
	public static final String STR_DB_SERVER = "DBServer";
	public static final String STR_DB_PASSWORD = "DBPassword";
	public static final String STR_FORMATO_PDF = "PDF";
	public static final String STR_FORMATO_HTML = "HTML";
	public static final String STR_FORMATO_XML = "XML";
	
	/**
	 * ConfiguracionReportes appends this after a space when the configured path contains
	 * "ireport", e.g. "/opt/ireport/bin/ireport" becomes "/opt/ireport/bin/ireport --open".
	 */
	public static final String IREPORT_INIT_PARAMS = "--open";
	/**
	 * ConfiguracionReportes adds this after a space to the jstudio path.
	 */
	public static final String JSTUDIO_INIT_PARAMS = "--clean --launcher.openFile";
	/**
	 * Both values are "Config" plus the separator of the running platform, so they are equal.
	 */
	public static final String CONFIG_WIN_FOLDER = STR_CONFIG + File.separator;
	public static final String CONFIG_LINUX_FOLDER = STR_CONFIG + File.separator;

	
	//-----------------------------------------------------------------
	// Constantes de paths
	//-----------------------------------------------------------------
	
	
	/**
	 *  Carpeta del usuario, mediante la variable del sistema 
	 *  - Windows: "C:\Usuarios\[usuario]" 
	 *  - Linux: "/home/[usuario]" 
	 */
	public static final String STR_PATH_CARPETA_USUARIO = System.getProperty("user.home"); 
	/**
	 *  Carpeta con los ficheros de datos: "user.home\[aplicacion]\Datos"
	 */
	public static final String STR_PATH_CARPETA_DATOS = STR_PATH_CARPETA_USUARIO + 
			File.separator + STR_APP + File.separator + STR_DATOS;
	
	/**
	 * Same recipe as the Windows data folder with STR_APP_LINUX; since both app names come from
	 * the same call, the two strings are equal on any one machine.
	 */
	public static final String STR_PATH_CARPETA_DATOS_LINUX = STR_PATH_CARPETA_USUARIO + 
			File.separator + STR_APP_LINUX + File.separator + STR_DATOS;
	
	/**
	 * Carpeta de trabajo para generar los reportes: "user.home\[aplicacion]\Datos\dReportes"
	 */
	public static final String STR_PATH_CARPETA_REPORTES = STR_PATH_CARPETA_DATOS + 
			File.separator + STR_MODULO + File.separator;
	
	/**
	 * Ends with a separator so file names can be appended directly, e.g. home /home/u and app X
	 * give /home/u/X/Datos/dReportes/temp/.
	 */
	public static final String STR_PATH_CARPETA_REPORTES_TMP = STR_PATH_CARPETA_DATOS + 
			File.separator + STR_MODULO + File.separator + STR_TMP + File.separator;
	
	/**
	 * Carpeta de trabajo para generar los reportes: "user.home/[aplicacion]/Datos/dReportes" (Linux)
	 */
	public static final String STR_PATH_CARPETA_REPORTES_LINUX = STR_PATH_CARPETA_DATOS_LINUX + 
			File.separator + STR_MODULO + File.separator;
	
	public static final String STR_PATH_CARPETA_REPORTES_LINUX_TMP = STR_PATH_CARPETA_DATOS_LINUX + 
			File.separator + STR_MODULO + File.separator + STR_TMP + File.separator;
	
	/**
	 * Path del fichero jrxml de la plantilla para reportes: "user.home\[aplicacion]\Datos\dReportes\BlankReport.jrxml"
	 */
	public static final String STR_PATH_REPORTE_PLANTILLA = STR_PATH_CARPETA_REPORTES + STR_REPORT_TEMPLATE;
	
	/**
	 * The file name matches the classpath resource STR_REPORT_TEMPLATE, which
	 * ConfiguracionReportes copies here when the file is absent.
	 */
	public static final String STR_PATH_REPORTE_PLANTILLA_LINUX = STR_PATH_CARPETA_REPORTES_LINUX + STR_REPORT_TEMPLATE;
	
	/**
	 * Lugar donde se colocan y guardan los ficheros de configuracion: 
	 * user.home\[aplicacion]\Datos\Config\dReportes
	 */
	public static final String STR_SWT_CFG_FOLDER_WIN = STR_PATH_CARPETA_USUARIO + 
			File.separator + STR_APP + File.separator + STR_DATOS + File.separator +
			STR_CONFIG + File.separator + STR_MODULO + File.separator;
	
	/**
	 * Kept apart from the reports folder (Datos/Config/dReportes/ rather than Datos/dReportes/);
	 * ConfiguracionReportes appends STR_CONFIG_FILE to it to locate the properties file.
	 */
	public static final String STR_SWT_CFG_FOLDER_LINUX = STR_PATH_CARPETA_USUARIO + 
			File.separator + STR_APP_LINUX + File.separator + STR_DATOS + File.separator +
			STR_CONFIG + File.separator + STR_MODULO + File.separator;
	
	/**
	 * Called during static initialization, before the path constants are built, so its result
	 * becomes part of every derived path.
	 */
	public static String obtenerRuta(){
		return Ruta.obtenerRuta();
	}
	
}

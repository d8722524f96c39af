package es.altenor.reporte.config;

import es.altenor.reporte.constantes.ConstantesReportes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

import utils.LogDatisa;

public class ConfiguracionReportes {

	//-----------------------------------------------------------------
	// Constantes
	//-----------------------------------------------------------------
	
	private final static String striReport = "ireport";
	private final static String strjStudio = "jstudio";
	
	//-----------------------------------------------------------------
	// Variables de objeto
	//-----------------------------------------------------------------
	
	public static String DB_URL;
	public static String JRXML_EXT;
	public static String JASPER_EXT;
	public static String REPORT_APP_PATH;
	
	
	
	/**
	 * Carga la configuracion del fichero de configuracion
	 */
	public static void cargarConfiguracion() {
		
		try {
			Properties prop = new Properties();
			InputStream inputStream = null;			
			
			// Must run before the FileInputStream is opened, so the user copy exists on first
			// start and the open does not fail.
			prepararFichero();
			inputStream = new FileInputStream(getConfigFile());
			
			prop.load(inputStream);
			// An empty properties object is treated as a missing file and reported through the
			// catch block, which also leaves the static fields unchanged.
			if(prop.isEmpty()) {
				throw new FileNotFoundException("No se encontr\ufffd el fichero de configuraci\ufffdn. (" + getConfigFile() + ")");
			} 
			JRXML_EXT = prop.getProperty("jrxml_extension");
			JASPER_EXT = prop.getProperty("jasper_extension");
			DB_URL = prop.getProperty("db_url");
			REPORT_APP_PATH = prop.getProperty("str_report_app");
			// Only the first match is applied: a path containing both "ireport" and "jstudio" gets
			// the iReport parameters, and one containing neither is used as read. Lowercasing
			// makes the match case-insensitive; a missing str_report_app key makes this line
			// throw, which the catch below logs.
			if(REPORT_APP_PATH.toLowerCase().contains(striReport)) {
				// The space separates the executable path from "--open", giving e.g. "<path>
				// --open".
				REPORT_APP_PATH = REPORT_APP_PATH.concat(" ");
				REPORT_APP_PATH = REPORT_APP_PATH.concat(ConstantesReportes.IREPORT_INIT_PARAMS);					
			} else if(REPORT_APP_PATH.toLowerCase().contains(strjStudio)) {
				// As in the iReport branch, a space separates the executable path from the
				// parameters.
				REPORT_APP_PATH = REPORT_APP_PATH.concat(" ");
				REPORT_APP_PATH = REPORT_APP_PATH.concat(ConstantesReportes.JSTUDIO_INIT_PARAMS);
			}
			
			//Se prepara la plantilla de reportes para la creación desde cero
			prepararPlantillaReportes();
			
			//Se obtiene el sistema operativo
			boolean esWindows = System.getProperty("os.name").toLowerCase().startsWith(ConstantesReportes.STR_WINDOWS);
			
			String path = "";
			if(esWindows){
				path = ConstantesReportes.STR_PATH_CARPETA_REPORTES; 
			}else{
				path = ConstantesReportes.STR_PATH_CARPETA_REPORTES_LINUX; 
			}
			
			//Crear carpetas
			File tmp=new File(path);
			// Only mkdir is used, so the folder is created only if its parent Datos folder already
			// exists; the config folder created in prepararFichero sits under Datos and normally
			// provides it.
			if(tmp!=null &&!tmp.exists()){
				tmp.mkdir();
			} 
			
			if(esWindows){
				path = ConstantesReportes.STR_PATH_CARPETA_REPORTES_TMP; 
			}else{
				path = ConstantesReportes.STR_PATH_CARPETA_REPORTES_LINUX_TMP; 
			}

			// The tmp folder lives inside the reports folder, so this must stay after the creation
			// above.
			tmp=new File(path);
			if(tmp!=null &&!tmp.exists()){
				tmp.mkdir();
			} 
		
			// Reached only when nothing above throws; on an exception the stream stays open.
			inputStream.close();
		} catch (Exception e) {
			LogDatisa.getLoggerAplicacion().error("Error cargando el fichero de configuracion" + e.getMessage());
			LogDatisa.getLoggerAplicacion().error(e);
		}
		
	}
	
	
	
	/**
	 * Obtiene la ruta al fichero de configuracion, segun sea Windows o Linux
	 * @return	ruta y nombre al fichero de configuracion
	 */
	private static String getConfigFile() {
		if(System.getProperty("os.name").toLowerCase().startsWith(ConstantesReportes.STR_WINDOWS)) {
			return ConstantesReportes.STR_SWT_CFG_FOLDER_WIN + ConstantesReportes.STR_CONFIG_FILE;
		} else {
			return ConstantesReportes.STR_SWT_CFG_FOLDER_LINUX + ConstantesReportes.STR_CONFIG_FILE;
		}
		
	}
	
	/**
	 * Verifica si en la carpeta de configuración del usuario se encuentra el fichero de configuración.
	 * Si no se encuentra el fichero de configuración, se copia el fichero desde los recursos 
	 * del propio modulo
	 * @throws Exception
	 */
	private static void prepararFichero() throws Exception {
		// The bundled resource is opened even when the user copy already exists, and it is closed
		// at the end either way.
		File ficheroCfg = null, pathFicheroCfg = null;
		InputStream inputStream = ConfiguracionReportes.class.getClassLoader()
		          .getResourceAsStream(ConstantesReportes.STR_CONFIG_FILE);
		
		if(System.getProperty("os.name").toLowerCase().startsWith(ConstantesReportes.STR_WINDOWS)) {
			pathFicheroCfg = new File(ConstantesReportes.STR_SWT_CFG_FOLDER_WIN);
			ficheroCfg = new File(ConstantesReportes.STR_SWT_CFG_FOLDER_WIN + ConstantesReportes.STR_CONFIG_FILE);
		} else {
			pathFicheroCfg = new File(ConstantesReportes.STR_SWT_CFG_FOLDER_LINUX);
			ficheroCfg = new File(ConstantesReportes.STR_SWT_CFG_FOLDER_LINUX + ConstantesReportes.STR_CONFIG_FILE);
		}
		
		if(!pathFicheroCfg.exists()) {
			pathFicheroCfg.mkdirs();
		}
		
		// An existing user file is never overwritten, so edits made by the user survive restarts.
		if(!ficheroCfg.exists()) {
			FileUtils.copyInputStreamToFile(inputStream, ficheroCfg);

		}
		
		if(inputStream != null) {
			inputStream.close();
		}
		
	}
	
	/**
	 * Verifica si existe, en la carpeta de reportes del usuario, la plantilla que se usa para crear reportes desde cero.
	 * Si no se encuentra la plantilla, se copia el fichero desde los recursos 
	 * del propio modulo
	 * @throws Exception
	 */
	private static void prepararPlantillaReportes() throws Exception {
		File plantillaReporte = null;
		InputStream inputStream = ConfiguracionReportes.class.getClassLoader()
		          .getResourceAsStream(ConstantesReportes.STR_REPORT_TEMPLATE);
		
		if(System.getProperty("os.name").toLowerCase().startsWith(ConstantesReportes.STR_WINDOWS)) {
			plantillaReporte = new File(ConstantesReportes.STR_PATH_REPORTE_PLANTILLA);
		} else {
			plantillaReporte = new File(ConstantesReportes.STR_PATH_REPORTE_PLANTILLA_LINUX);
		}
		
		// The template is copied only when missing. Its folder is the reports folder, whose
		// parents copyInputStreamToFile creates if needed.
		if(!plantillaReporte.exists()) {
			FileUtils.copyInputStreamToFile(inputStream, plantillaReporte);

		}
		
		// Throws if the template resource is absent from the classpath; the exception reaches
		// cargarConfiguracion's catch.
		inputStream.close();
		
	}
	
	
	private static boolean esMac(){
		return System.getProperty("os.name").toLowerCase().contains("mac");
	}
	
	
	/**
	 * str_report_app is not reset, so if loading fails the previous value stays.
	 */
	public static void recargarConfiguracion() {
		ConfiguracionReportes.JRXML_EXT = ""; 
		ConfiguracionReportes.JASPER_EXT = "";
		ConfiguracionReportes.DB_URL = "";
		cargarConfiguracion();
	}
}

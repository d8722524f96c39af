package es.altenor.reporte.controlador;

import es.altenor.reporte.config.ConfiguracionReportes;
import es.altenor.reporte.funciones.FuncionesBD;
import es.altenor.reporte.funciones.FuncionesReporte;
import es.altenor.reporte.modelo.ConexionBD;

import java.util.ArrayList;
import java.util.HashMap;

public class ControladorReportes {

	//-----------------------------------------------------------------
	// Variables globales
	//-----------------------------------------------------------------
	
	private FuncionesBD funcBD = new FuncionesBD();
	private FuncionesReporte funcReporte = new FuncionesReporte(); 
	private static ControladorReportes ctrlReportes = null;
	
	
	private ControladorReportes() {
		cargarConfiguracionReportes();
	}
	
	/**
	 * Lazy initialisation without synchronisation; concurrent first calls could create more than
	 * one instance.
	 */
	public static ControladorReportes getInstancia() {
		if(ctrlReportes == null) {
			ctrlReportes = new ControladorReportes();
		}		
		return ctrlReportes;
	}
	
	
	//-----------------------------------------------------------------
	// Metodos del Controlador
	//-----------------------------------------------------------------
	
	
	public String obtenerPathReportes() {
		return funcReporte.obtenerPathReportes();
	}
	
	/**
	 * Resets the extensions and DB URL, then reads the file again; on failure they stay as empty
	 * strings.
	 */
	public void cargarConfiguracionReportes() {
		ConfiguracionReportes.recargarConfiguracion();
	}
	
	/**
	 * Ejecuta el metodo de la clase de funcionalidad cargarConfiguracionBD
	 * @param ficheroXML
	 * @return
	 */
	public ConexionBD cargarConfiguracionBD(String ficheroXML) {
		return funcBD.cargarConfiguracionBD(ficheroXML);
	}

	/**
	 * Ejecuta el metodo de la clase de funcionalidad formatearPathsParaServidor 
	 * @param ficheroReporte
	 * @throws Exception
	 */
	public void formatearPathsParaServidor(String ficheroReporte) throws Exception {
		funcReporte.formatearPathsParaServidor(ficheroReporte);
	}
	
	/**
	 * Ejecuta el metodo de la clase de funcionalidad obtenerFicheroParametrosReporte
	 * @param nombreReporte
	 * @return
	 * @throws Exception
	 */
	public String obtenerFicheroParametrosReporte(String nombreReporte) throws Exception {
		return funcReporte.obtenerFicheroParametrosReporte(nombreReporte);
	}

	/**
	 * Ejecuta el metodo de la clase de funcionalidad obtenerNombreReportePrincipal
	 * @param strFicheroRecursos
	 * @return
	 * @throws Exception
	 */
	public String obtenerNombreReportePrincipal(String strFicheroRecursos) throws Exception {
		return funcReporte.obtenerNombreReportePrincipal(strFicheroRecursos);
	}
	
	/**
	 * Ejecuta el metodo de la clase de funcionalidad obtenerListaRecursosReporte
	 * @param ficheroReporte
	 * @param nombreReporte
	 * @return
	 * @throws Exception
	 */
	public ArrayList<String> obtenerListaRecursosReporte (String ficheroReporte, String nombreReporte) throws Exception {
		return funcReporte.obtenerListaRecursosReporte(ficheroReporte, nombreReporte);
	}
	
	/**
	 * Ejecuta el metodo de la clase de funcionalidad obtenerParametrosReporte
	 * @param strDocumentoReporte
	 * @param strFicheroRecursos
	 * @return
	 */
	public HashMap<String, HashMap<String, String>> obtenerParametrosReporte (String strDocumentoReporte, String strFicheroRecursos) {
		return funcReporte.obtenerParametrosReporte(strDocumentoReporte, strFicheroRecursos);
	}
	
	/**
	 * Ejecuta el metodo de la clase de funcionalidad generarReporte
	 * @param strFicheroInfoReporte
	 * @param strFicheroRecursosReporte
	 * @param strFicheroIntercambio
	 * @param strProperties
	 * @return
	 * @throws Exception
	 */
	public String generarReporte(String strFicheroInfoReporte, String strFicheroRecursosReporte, String strFicheroIntercambio, String strProperties) throws Exception {
		// Pure delegation. Exceptions from the helper reach the caller unchanged.
		return funcReporte.generarReporte(strFicheroInfoReporte, strFicheroRecursosReporte, strFicheroIntercambio, strProperties);
	} 
	
}

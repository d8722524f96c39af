/*
 * Command-line entry point: reads flag/value pairs, chooses between extracting report parameters
 * and generating a report, and hands the work to the shared ControladorReportes instance. Flags
 * are matched after lowercasing, while the -m value must be exactly PARAMETROS or REPORTE. Any
 * exception from the controller is logged with the -i file name and its message, then rethrown.
 */
package es.altenor.reporte.principal;

import es.altenor.reporte.controlador.ControladorReportes;

import utils.LogDatisa;

public class Reportes {
	
	private static final String PARAM_C = "-c";
    private static final String PARAM_F = "-f";
    private static final String PARAM_I = "-i";
    private static final String PARAM_M = "-m";
    private static final String PARAM_R = "-r";

    private static final String GENERAR_REPORTE = "REPORTE";
    private static final String OBTENER_PARAMETROS = "PARAMETROS";
	
	public static void main(String[] args) throws Exception {
		boolean generarReporte = false;
    	boolean obtenerParametros = false;
		
		boolean parametrosErroneos = false;
		
		String strProperties = null;
        String strFicheroIntercambio = null;
        String strFicheroInfoReporte = null;
        String strFicheroRecursosReporte = null;
        
        ControladorReportes ctrlReportes = ControladorReportes.getInstancia();
        // Fixed name passed only in PARAMETROS mode; no argument overrides it.
        String nombreReporte = "ReporteAlbaranV2";
        String argumento = "";
        String valor = "";
		
		// Log de los parámetros
		
        LogDatisa.getLoggerAplicacion().info("Los par\ufffdmetros recibidos s\ufffdn: ");
		// The i + 1 < args.length test stops before a trailing unpaired argument, so with five
		// arguments only the first four are logged.
		for(int i = 0; i + 1 < args.length; i +=2){  
			
			argumento = args[i].toLowerCase();
			valor = args[i+1];
			
			LogDatisa.getLoggerAplicacion().info(argumento + " : " + valor);
			System.out.println(argumento + " : " + valor);
		}			
		
		// An odd argument count skips all parsing and is reported with the usage text.
		if (args.length % 2 == 0){
			 
			for(int i = 0; i < args.length; i +=2){            			
				 
				 argumento = args[i].toLowerCase();
				 valor = args[i+1];
				 
				 // If -m appears twice, both mode flags can end up true; the if/else chain below
				 // then gives PARAMETROS precedence.
				 if(argumento.equals(PARAM_M)) {
					 if (valor.equals(OBTENER_PARAMETROS)) 
						 obtenerParametros = true;
					 	else if (valor.equals(GENERAR_REPORTE)) 
					 		generarReporte = true;						 			 	
						 else parametrosErroneos = true; 						 	
				 }						 
				 
				 else if(argumento.equals(PARAM_C)) {
					 strProperties = valor;					 
				 } 
				 
				 else if(argumento.equals(PARAM_F)) {
					 strFicheroIntercambio = valor;								 				 
				 } 
				 
				 else if(argumento.equals(PARAM_I)) {
					 strFicheroInfoReporte = valor;					
				 } 
				 
				 else if(argumento.equals(PARAM_R)) {
					 strFicheroRecursosReporte = valor;
					 
				 } 
				 
				 else parametrosErroneos = true;
				 
	         }				 
		} else parametrosErroneos = true;
		
		// Invalid arguments print the usage text and stop the program, even with a valid mode.
		if(parametrosErroneos) {
			String msj = "Argumentos invalidos: \n";
			
			msj += " Modo (OBTENER PARAMETROS | GENERAR REPORTE)\n";
			msj += "[-m] "+OBTENER_PARAMETROS+": Obtener informacion de los par\ufffdmetros del reporte - "+GENERAR_REPORTE+": Generar reporte\n";			
			msj += "[-c] "+"Fichero de properties para configurar conexion a BD\n";
			msj += "[-f] "+"Fichero de intercambio \n";
			msj += "[-i] "+"Fichero xml con la informacion del reporte\n";
			msj += "[-r] "+"//Fichero zip con el documento principal y recursos del reporte\n";
			
			System.out.println(msj);
			return;
		}
		
		try{
	        if(obtenerParametros) {
	        	ctrlReportes.obtenerFicheroParametrosReporte(nombreReporte);
                LogDatisa.getLoggerAplicacion().info("El proceso para obtener los parametros ha finalizado. \n");
	        } else if(generarReporte) {
		       
	        	// Any of the four files not supplied on the command line reaches the controller as
	        	// null.
	        	ctrlReportes.generarReporte(strFicheroInfoReporte, strFicheroRecursosReporte, strFicheroIntercambio, strProperties);
		        LogDatisa.getLoggerAplicacion().info("El proceso para generar el reporte ha finalizado. \n");
		        
	        }		                   
		}catch(Exception e){
            LogDatisa.getLoggerAplicacion().error("Error en el proceso sobre el reporte " + strFicheroInfoReporte + "\t "  + e.getMessage());
            LogDatisa.getLoggerAplicacion().error(e);
            throw e;
        } 
        
	}
	
	
}

/*
 * Sustituto de la clase utils.LogDatisa de la libreria externa del fabricante, que no se publica en
 * ningun registro: solo ofrece el logger de la aplicacion que usa el modulo, delegado en reload4j y
 * escrito en la consola.
 */
package utils;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LogDatisa {

	private static Logger loggerAplicacion = null;

	/**
	 * Obtiene el logger de la aplicacion, que escribe en la consola
	 * @return	logger de la aplicacion
	 */
	public static synchronized Logger getLoggerAplicacion() {
		if(loggerAplicacion == null) {
			loggerAplicacion = Logger.getLogger("dReportes");
			loggerAplicacion.addAppender(new ConsoleAppender(new PatternLayout("%d{ISO8601} %-5p %m%n")));
			loggerAplicacion.setAdditivity(false);
		}
		return loggerAplicacion;
	}
}

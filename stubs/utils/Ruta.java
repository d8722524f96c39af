/*
 * Sustituto de la clase utils.Ruta de la libreria externa del fabricante, que no se publica en
 * ningun registro: da el nombre fijo de la carpeta de la aplicacion bajo la carpeta del usuario.
 */
package utils;

public class Ruta {

	private static final String STR_CARPETA_APLICACION = "Reportes";

	/**
	 * Obtiene el nombre de la carpeta de la aplicacion dentro de la carpeta del usuario
	 * @return	nombre de la carpeta de la aplicacion
	 */
	public static String obtenerRuta() {
		return STR_CARPETA_APLICACION;
	}
}

package es.altenor.reporte;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Ayuda de las pruebas: crea paquetes de reporte con los ficheros de src/test/resources/reporte
 */
public class PaquetesPrueba {

	public static final File CARPETA_PRUEBAS = new File("target/pruebas");

	/**
	 * Crea el zip con los recursos de prueba indicados; una entrada "A.jrxml=B.jrxml" guarda el recurso B con el nombre A
	 */
	public static File crearZip(File zip, String... entradas) throws Exception {
		zip.getParentFile().mkdirs();
		ZipOutputStream salida = new ZipOutputStream(new FileOutputStream(zip));
		for(String entrada : entradas) {
			String[] nombres = entrada.split("=");
			salida.putNextEntry(new ZipEntry(nombres[0]));
			salida.write(IOUtils.toByteArray(PaquetesPrueba.class.getResourceAsStream("/reporte/" + nombres[nombres.length - 1])));
			salida.closeEntry();
		}
		salida.close();
		return zip;
	}
}

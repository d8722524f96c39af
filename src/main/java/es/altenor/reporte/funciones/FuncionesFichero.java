/*
 * Extracts ZIP archives and splits file paths into folder, name and extension. The three
 * extraction methods share one loop. It skips directory entries, builds the target path and skips
 * any entry whose canonical path falls outside the target folder, as checked by
 * estaDentroDeCarpeta. It then creates parent folders and copies the entry through a 1024-byte
 * buffer. The methods differ in the target folder (the ZIP's own folder, a given folder or an
 * OS-dependent temporary folder) and in whether they extract every entry or one named entry.
 * Errors are printed to standard error and never thrown.
 */
package es.altenor.reporte.funciones;

import es.altenor.reporte.constantes.ConstantesReportes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FuncionesFichero {

	/**
	 * Extracts every file entry into the ZIP's own folder and returns the written paths; on an
	 * error it returns the paths written so far.
	 */
	public static ArrayList<String> descomprimirFicheroZip(String nombreYRutaFicheroZip) {
		String rutaDescompresion = null;
		ArrayList<String> ficherosDescomprimidos = new ArrayList<String>();
		try {
			final int tamanoBuffer = 1024;
			ZipFile ficheroZip = new ZipFile(nombreYRutaFicheroZip);
			// Example: "/datos/rep.zip" gives "/datos/", which keeps its trailing separator before
			// another one is appended below.
			rutaDescompresion = obtenerPathFicheroSinNombreFichero(nombreYRutaFicheroZip);
			byte[] data = new byte[tamanoBuffer];
			Enumeration<? extends ZipEntry> entradasFicheroZip = ficheroZip.entries();
			while (entradasFicheroZip.hasMoreElements()) {
				ZipEntry entradaZip = entradasFicheroZip.nextElement();
				if (entradaZip.isDirectory())
					continue;
				// ZipEntry.toString returns the entry name, which may include subfolders or ".."
				// segments.
				String nombreRutaYFichero = rutaDescompresion + File.separator + entradaZip;
				// An entry such as "../x.txt" resolves outside the folder and is skipped, not
				// extracted.
				if (!estaDentroDeCarpeta(rutaDescompresion, nombreRutaYFichero))
					continue;
				BufferedInputStream bufferedeReader = new BufferedInputStream(ficheroZip.getInputStream(entradaZip));
				// Subfolders named in the entry path are created before the file is opened; an
				// existing file with that path is overwritten.
				new File(nombreRutaYFichero).getParentFile().mkdirs();
				FileOutputStream ficheroSalida = new FileOutputStream(nombreRutaYFichero);
				BufferedOutputStream streamSalida = new BufferedOutputStream(ficheroSalida, tamanoBuffer);
				int count;
				while ((count = bufferedeReader.read(data, 0, tamanoBuffer)) != -1) {
					streamSalida.write(data, 0, count);
				}
				streamSalida.flush();
				streamSalida.close();
				ficheroSalida.close();
				bufferedeReader.close();
				ficherosDescomprimidos.add(nombreRutaYFichero);
			}
			ficheroZip.close();
			return (ficherosDescomprimidos);
		} catch (Exception e) {
			String msj = "Error descomprimiendo: " + nombreYRutaFicheroZip + " Causa: " + e.getMessage();
			System.err.println(msj);
			return (ficherosDescomprimidos);
		}
	}

	/**
	 * Works like descomprimirFicheroZip but extracts into rutaDescompresion, which is used as
	 * given and may be relative.
	 */
	public static ArrayList<String> descomprimirFicheroZipEnRuta(String nombreYRutaFicheroZip,
			String rutaDescompresion) {

		ArrayList<String> ficherosDescomprimidos = new ArrayList<String>();
		try {
			final int tamanoBuffer = 1024;
			ZipFile ficheroZip = new ZipFile(nombreYRutaFicheroZip);
			byte[] data = new byte[tamanoBuffer];
			Enumeration<? extends ZipEntry> entradasFicheroZip = ficheroZip.entries();
			while (entradasFicheroZip.hasMoreElements()) {
				ZipEntry entradaZip = entradasFicheroZip.nextElement();
				if (entradaZip.isDirectory())
					continue;
				String nombreRutaYFichero = rutaDescompresion + File.separator + entradaZip;
				if (!estaDentroDeCarpeta(rutaDescompresion, nombreRutaYFichero))
					continue;
				BufferedInputStream bufferedeReader = new BufferedInputStream(ficheroZip.getInputStream(entradaZip));
				new File(nombreRutaYFichero).getParentFile().mkdirs();
				FileOutputStream ficheroSalida = new FileOutputStream(nombreRutaYFichero);
				BufferedOutputStream streamSalida = new BufferedOutputStream(ficheroSalida, tamanoBuffer);
				int count;
				while ((count = bufferedeReader.read(data, 0, tamanoBuffer)) != -1) {
					streamSalida.write(data, 0, count);
				}
				streamSalida.flush();
				streamSalida.close();
				ficheroSalida.close();
				bufferedeReader.close();
				ficherosDescomprimidos.add(nombreRutaYFichero);
			}
			ficheroZip.close();
			return (ficherosDescomprimidos);
		} catch (Exception e) {
			String msj = "Error descomprimiendo: " + nombreYRutaFicheroZip + " Causa: " + e.getMessage();
			System.err.println(msj);
			return (ficherosDescomprimidos);
		}
	}

	/**
	 * Extracts only the first entry whose full name inside the ZIP equals nombreFichero, such as
	 * "sub/informe.jrxml", into the temporary report folder. Returns null if no entry matches or
	 * extraction fails.
	 */
	public static File descomprimirFicheroDeZip(String nombreYRutaFicheroZip, String nombreFichero) {

		File ficheroBuscado = null;
		String carpetaReportesTmp;

		// The temporary folder is chosen by comparing the lower-cased os.name property against the
		// Windows constant.
		if (System.getProperty("os.name").toLowerCase().startsWith(ConstantesReportes.STR_WINDOWS)) {
			carpetaReportesTmp = ConstantesReportes.STR_PATH_CARPETA_REPORTES_TMP;
		} else {
			carpetaReportesTmp = ConstantesReportes.STR_PATH_CARPETA_REPORTES_LINUX_TMP;
		}

		try {
			final int tamanoBuffer = 1024;
			ZipFile ficheroZip = new ZipFile(nombreYRutaFicheroZip);

			byte[] data = new byte[tamanoBuffer];
			Enumeration<? extends ZipEntry> entradasFicheroZip = ficheroZip.entries();
			while (entradasFicheroZip.hasMoreElements()) {
				ZipEntry entradaZip = entradasFicheroZip.nextElement();
				if (entradaZip.isDirectory()) {
					continue;
				}
				if (entradaZip.getName().equals(nombreFichero)) {
					String nombreRutaYFichero = carpetaReportesTmp + File.separator + entradaZip;
					if (!estaDentroDeCarpeta(carpetaReportesTmp, nombreRutaYFichero)) {
						continue;
					}

					BufferedInputStream bufferedeReader = new BufferedInputStream(ficheroZip.getInputStream(entradaZip));
					new File(nombreRutaYFichero).getParentFile().mkdirs();
					FileOutputStream ficheroSalida = new FileOutputStream(nombreRutaYFichero);
					BufferedOutputStream streamSalida = new BufferedOutputStream(ficheroSalida, tamanoBuffer);
					int count;
					while ((count = bufferedeReader.read(data, 0, tamanoBuffer)) != -1) {
						streamSalida.write(data, 0, count);
					}
					streamSalida.flush();
					streamSalida.close();
					ficheroSalida.close();
					bufferedeReader.close();

					ficheroBuscado = new File(nombreRutaYFichero);
					break;
				}
			}
			ficheroZip.close();
			return (ficheroBuscado);
		} catch (Exception e) {
			String msj = "Error descomprimiendo: " + nombreYRutaFicheroZip + " Causa: " + e.getMessage();
			System.err.println(msj);
			return (ficheroBuscado);
		}
	}

	/**
	 * The trailing separator on the prefix stops a sibling folder from passing: with base
	 * "/tmp/rep", "/tmp/rep2/a.txt" does not start with "/tmp/rep/" and is rejected. Canonical
	 * paths also resolve ".." segments and symbolic links. An IOException here ends the caller's
	 * extraction through its catch.
	 */
	private static boolean estaDentroDeCarpeta(String carpeta, String rutaFichero) throws IOException {
		String base = new File(carpeta + File.separator).getCanonicalPath();
		String destino = new File(rutaFichero).getCanonicalPath();
		String prefijo = base.endsWith(File.separator) ? base : base + File.separator;
		return destino.startsWith(prefijo);
	}

	/**
	 * Removes the text after the last dot. "informe.v2.jrxml" has last token "jrxml" and len
	 * 16-5-1 = 10, giving "informe.v2". "informe" gives len -1 and is returned whole. ".bashrc"
	 * gives len 0 and starts with a dot, so it returns "".
	 */
	public static String obtenerNombreFicheroSinExtension(String rutaYNombre) {
		String tmp = new File(rutaYNombre).getName();
		String ret = "";
		StringTokenizer st = new StringTokenizer(tmp, ".");

		while (st.hasMoreTokens()) {
			ret = st.nextToken();
		}
		if (ret.length() != 0) {
			int len = tmp.length() - ret.length() - 1;
			if (len > 0)
				return tmp.substring(0, len);
			else if (tmp.startsWith("."))
				return "";
		}

		return tmp;
	}

	/**
	 * Returns the text after the last dot, or "" when there is no dot. "informe.jrxml" returns
	 * "jrxml". "informe" has one token as long as the name and returns "". ".bashrc" returns
	 * "bashrc".
	 */
	public static String obtenerExtensionFichero(String rutaYNombre) {
		String tmp = new File(rutaYNombre).getName();
		String ret = "";
		if (tmp.length() == 0)
			return ret;

		StringTokenizer st = new StringTokenizer(tmp, ".");

		while (st.hasMoreTokens()) {
			ret = st.nextToken();
		}
		if (ret.length() != tmp.length()) {
			return tmp.substring(tmp.length() - ret.length());
		} else
			return "";
	}

	public static String obtenerPathFichero(String rutaFichero) {
		File tmp = new File(rutaFichero);

		// getPath keeps the path relative or absolute as it was given, only normalized by File.
		return tmp.getPath();
	}

	/**
	 * Returns the absolute path cut before the first occurrence of the file name, keeping the
	 * trailing separator: "/datos/rep.zip" gives "/datos/". A null input returns null.
	 */
	public static String obtenerPathFicheroSinNombreFichero(String rutaFichero) {
		if (rutaFichero != null) {
			File tmp = new File(rutaFichero);
			String path = tmp.getAbsolutePath();
			String nombre = tmp.getName();
			return path.substring(0, path.indexOf(nombre));
		} else {
			return null;
		}
	}

}

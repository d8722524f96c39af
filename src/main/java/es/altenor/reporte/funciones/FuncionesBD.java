/*
 * Loads database connection settings, opens JDBC connections and prepares report SQL.
 * cargarConfiguracionBD reads the attribute maps that FuncionesXML.cargarConfiguracionXML builds
 * from a configuration file and keeps one active connection description. The two obtenerConexion
 * overloads open connections through DriverManager. One takes a ready URL. The other takes a
 * comma-separated key:value string and fills it into the ConfiguracionReportes.DB_URL template.
 * procesarConsultaSQL rejects queries that contain write or schema commands and puts the company
 * name in place of the double-underscore placeholder.
 */
package es.altenor.reporte.funciones;

import es.altenor.reporte.config.ConfiguracionReportes;
import es.altenor.reporte.constantes.ConstantesReportes;
import es.altenor.reporte.modelo.ConexionBD;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import utils.LogDatisa;

public class FuncionesBD {
    private FuncionesXML funcionesXML = new FuncionesXML();

    /**
     * Placeholder replaced with the company name in report SQL; it is used as a regex, but
     * underscores have no special meaning there.
     */
    private static final String PATRON_NOMBRE_TABLAS = "__";

    /**
     * Whole-word, case-insensitive match, so "deleted_at" does not match but "DELETE" does.
     */
    private static final String COMANDOS_SQL_PROHIBIDOS = "(\\bdelete\\b|\\bupdate\\b|\\btruncate\\b|\\bdrop\\b|\\binsert\\b|\\bcreate\\b)";

    private static final String IP_VALIDATION_REG_EX = "^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$";

    /**
     * Returns null when no node yields an accepted entry or reading fails; the stack trace is
     * printed, not thrown.
     */
    public ConexionBD cargarConfiguracionBD(String ficheroXML) {

        ConexionBD conexion = null;
        ConexionBD infoConexion = null;

        try {

            ArrayList<HashMap<String, String>> confConexiones = funcionesXML.cargarConfiguracionXML(ficheroXML);

            if ((confConexiones != null) && (!confConexiones.isEmpty())) {

                // Whitespace text nodes arrive as empty maps and are skipped by the check below,
                // so they never replace a connection already chosen.
                for (int i = 0; i < confConexiones.size(); i++) {
                    HashMap<String, String> atributos = confConexiones.get(i);
                    // A fresh object per node keeps fields read from a discarded inactive node out
                    // of the next one.
                    conexion = new ConexionBD();

                    if ((atributos != null) && (!atributos.isEmpty())) {
                        Iterator<String> iterator = atributos.keySet().iterator();

                        // Se queda con la última conexión cuyos atributos se han leído sin estar inactiva
                        while (true) {
                            if (!iterator.hasNext()) {
                                infoConexion = conexion;
                                break;
                            }
                            String atributo = iterator.next();
                            String valor = atributos.get(atributo);

                            // HashMap order is unspecified, so setters may already have run before
                            // "activa" is seen. Breaking here drops this object and leaves
                            // infoConexion on the previously accepted node. A node with no
                            // "activa" attribute is accepted.
                            if (atributo.equals("activa")) {
                                if (!Boolean.valueOf(valor)) {
                                    break;
                                }
                            } else if (atributo.equals("usuario")) {
                                conexion.setUsuario(valor);
                            } else if (atributo.equals("contrasenha")) {
                                conexion.setContrasenha(valor);
                            } else if (atributo.equals("servidor")) {
                                conexion.setServidor(valor);
                            } else if (atributo.equals("puerto")) {
                                conexion.setPuerto(valor);
                            } else if (atributo.equals("sistemaBD")) {
                                conexion.setSistemaBD(valor);
                            } else if (atributo.equals("nombreBD")) {
                                conexion.setNombreBD(valor);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called only on the chosen connection, after all its fields have been set.
        if (infoConexion != null) {
            infoConexion.setCadenaConexion();
        }

        return infoConexion;
    }

    /**
     * Returns null instead of throwing when the connection fails, so callers must check the
     * result.
     */
    public Connection obtenerConexion(String dbUrl, String dbUsuario, String dbContrasenha) {

        Connection conn = null;

        try {
            conn = DriverManager.getConnection(dbUrl, dbUsuario, dbContrasenha);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Expects comma-separated key:value entries whose keys match the ConstantesReportes STR_DB_*
     * names, compared case-insensitively. A value may contain colons, because only the first one
     * splits, but not commas. Unlike the other overload, any failure is logged with the URL and
     * user and then rethrown.
     */
    public Connection obtenerConexion(String strDatosConexion) throws Exception {

        Connection conexion = null;
        String dbName = null;
        String dbUser = null;
        String dbServer = null;
        String dbInstance = null;
        String dbPassword = null;
        String plantillaURL = ConfiguracionReportes.DB_URL;
        String[] datosConexion = strDatosConexion.split(",");
        int index;
        String llave;
        String valor;

        try {

            for (String data : datosConexion) {

                index = data.indexOf(":");
                // An entry without a colon gives index -1, so this substring throws, and the catch
                // logs and rethrows it.
                llave = data.substring(0, index);
                valor = data.substring(index + 1);

                if (llave.equalsIgnoreCase(ConstantesReportes.STR_DB_NAME)) {
                    dbName = valor;
                } else if (llave.equalsIgnoreCase(ConstantesReportes.STR_DB_USER)) {
                    dbUser = valor;
                } else if (llave.equalsIgnoreCase(ConstantesReportes.STR_DB_SERVER)) {

                    // A server written as host\instance is split at the first backslash:
                    // "srv01\SQLEXPRESS" gives server "srv01" and instance "SQLEXPRESS".
                    if (valor.contains("\\")) {
                        int indx = valor.indexOf("\\");
                        dbServer = valor.substring(0, indx);
                        dbInstance = valor.substring(indx + 1);
                    } else {
                        dbServer = valor;

                    }
                    // Names that are not dotted IPv4 are resolved to an IP address before they go
                    // into the URL; an unknown host throws.
                    if (!dbServer.matches(IP_VALIDATION_REG_EX)) {
                        InetAddress address = InetAddress.getByName(dbServer);
                        dbServer = address.getHostAddress().trim();
                    }
                } else if (llave.equalsIgnoreCase(ConstantesReportes.STR_DB_PASSWORD)) {
                    dbPassword = valor;
                }
            }

            // If the name or server entry was missing, the value is null and replace throws
            // NullPointerException, which is handled like any other failure.
            plantillaURL = plantillaURL.replace(ConstantesReportes.TAG_DB_NAME, dbName);
            plantillaURL = plantillaURL.replace(ConstantesReportes.TAG_DB_SERVER, dbServer);

            if (dbInstance != null) {
                // Example: instance "SQLEXPRESS" appends ";instance=SQLEXPRESS" to the filled
                // template.
                plantillaURL = plantillaURL.concat(";instance=" + dbInstance);
            }

            conexion = DriverManager.getConnection(plantillaURL, dbUser, dbPassword);

        } catch (final Exception e) {
            LogDatisa.getLoggerAplicacion().error("Error obteniendo la conexi\ufffdn a la base de datos con los datos:" + " \n"
                    + plantillaURL + " / " + dbUser + "\t " + e.getMessage());
            LogDatisa.getLoggerAplicacion().error(e);

            throw e;
        }

        return conexion;

    }

    /**
     * Throws if any listed command appears as a whole word. Otherwise it strips single quotes from
     * empresa and puts it in place of every "__". Example: "select * from __clientes" with empresa
     * "'E01'" becomes "select * from E01clientes".
     */
    public String procesarConsultaSQL(String consultaSQL, String empresa) throws Exception {

        if (Pattern.compile(COMANDOS_SQL_PROHIBIDOS, Pattern.CASE_INSENSITIVE).matcher(consultaSQL).find()) {
            throw new Exception("Consulta NO Permitida");
        } else {
            empresa = empresa.replace("'", "");
            return consultaSQL.replaceAll(FuncionesBD.PATRON_NOMBRE_TABLAS, empresa);
        }
    }
}

/*
 * Holds the settings for one database connection and assembles them into a JDBC-style URL kept in
 * cadenaConexion. The six-argument constructor builds that URL at once, but the field setters
 * leave it untouched, so after changing servidor, puerto, sistemaBD, nombreBD or protocol a caller
 * must call the no-argument setCadenaConexion() to rebuild it. Usuario and contrasenha are stored
 * apart and never enter the URL.
 */
package es.altenor.reporte.modelo;

public class ConexionBD {
	
	private String servidor;
	private String puerto;
	private String sistemaBD;
	private String nombreBD;	
	
	private String usuario;
	private String contrasenha;		
	private String protocol = "jdbc";
	
	private String cadenaConexion;	
	
	public ConexionBD() {		
	}

	public ConexionBD(String servidor, String puerto, String sistemaBD, String nombreBD, 
			String usuario, String contrasenha) {		
		this.servidor = servidor;
		this.puerto = puerto;
		this.sistemaBD = sistemaBD;
		this.nombreBD = nombreBD;
		this.usuario = usuario;
		this.contrasenha = contrasenha;
		this.cadenaConexion = this.protocol + ":" + this.sistemaBD + "://" + this.servidor + ":" + this.puerto + ";databaseName= "+this.nombreBD;
	}

	public String getServidor() {
		return servidor;
	}

	public void setServidor(String servidor) {
		this.servidor = servidor;
	}

	public String getPuerto() {
		return puerto;
	}

	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}

	public String getSistemaBD() {
		return sistemaBD;
	}

	public void setSistemaBD(String sistemaBD) {
		this.sistemaBD = sistemaBD;
	}

	public String getNombreBD() {
		return nombreBD;
	}

	public void setNombreBD(String nombreBD) {
		this.nombreBD = nombreBD;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	
	public String getContrasenha() {
		return contrasenha;
	}

	public void setContrasenha(String contrasenha) {
		this.contrasenha = contrasenha;
	}	
	
	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	
	public String getCadenaConexion() {
		return cadenaConexion;
	}

	public void setCadenaConexion(String cadenaConexion) {
		this.cadenaConexion = cadenaConexion;
	}
	
	/**
	 * Rebuilds the URL from the current fields in the same format as the constructor, replacing
	 * any string set through the one-argument overload.
	 */
	public void setCadenaConexion() {
		this.cadenaConexion = protocol + ":" + sistemaBD + "://" + this.servidor + ":" + this.puerto + ";databaseName= " + this.nombreBD;
	}

	@Override
	public String toString() {
		return "ConexionBD [cadenaConexion=" + cadenaConexion + "]";
	}
	
	

}

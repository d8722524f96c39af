/*
 * Maps fixed lookup words to other identifiers through traducir, which returns null for any word
 * not listed.
 */
package es.altenor.reporte.modelo;

import java.util.HashMap;

public class Diccionario {
	
	/**
	 * Static, so every instance shares it; each constructor call puts the same ten pairs again,
	 * overwriting rather than duplicating, and two keys map to "ticCliCod".
	 */
	private static final HashMap<String, String> DICCIONARIO = new HashMap<String, String>();
	
	
	public Diccionario() {		
		DICCIONARIO.put("ticket", "dhtptc01");
		DICCIONARIO.put("total", "ticTotal1");
		DICCIONARIO.put("order by", "order_by");
		DICCIONARIO.put("group by", "group_by");		
		DICCIONARIO.put("dh__alc0", "dhtpalc0");		
		DICCIONARIO.put("dh__cli0", "dhtpcli0");
		DICCIONARIO.put("dh__alb1", "dhtpalb1");
		DICCIONARIO.put("ticketCliCod", "ticCliCod");
		DICCIONARIO.put("codigoCliente", "ticCliCod");
		DICCIONARIO.put("numeroDocumento", "ticNumDoc");			
	}
	
	public String traducir(String palabra){
		return DICCIONARIO.get(palabra);
	}

}

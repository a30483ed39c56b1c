/*
 * Holds one appointment slot: an interval code with its description, an option id and a date
 * string, plus a helper that rewrites the stored date in day-first form for display.
 */
package py.com.personal.asteriscopdv.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CitasDetalle {

	private String intervaloTiempo;
	private String fechaCita;
	private String descripcionIntervaloTiempo;
	private int opcionId;


	public String getIntervaloTiempo() {
		return intervaloTiempo;
	}

	public void setIntervaloTiempo(String intervaloTiempo) {
		this.intervaloTiempo = intervaloTiempo;
	}

	public String getFechaCita() {

		return fechaCita;

	}

	/**
	 * Parses fechaCita as year-month-day and formats it as day-month-year, using the default
	 * locale and time zone. If parsing fails, the stack trace is printed and date keeps its
	 * initial value, the current moment, so the method returns today's date instead of throwing.
	 */
	public String getFechaCitaFormatter() {
		Date date = new Date();
		try{
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = inputFormat.parse(fechaCita);
		}catch (ParseException e){
			e.printStackTrace();
		}

		SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
		return outputFormat.format(date);
	}

	public void setFechaCita(String fechaCita) {
		this.fechaCita = fechaCita;
	}

	public String getDescripcionIntervaloTiempo() {
		return descripcionIntervaloTiempo;
	}

	public void setDescripcionIntervaloTiempo(String descripcionIntervaloTiempo) {
		this.descripcionIntervaloTiempo = descripcionIntervaloTiempo;
	}

	public int getOpcionId() {
		return opcionId;
	}

	public void setOpcionId(int opcionId) {
		this.opcionId = opcionId;
	}
}

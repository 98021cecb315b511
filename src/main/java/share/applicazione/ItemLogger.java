/*
 * Holds one panel log event as plain public fields, filled unchanged from the constructor's
 * arguments in the same order.
 */
package share.applicazione;

/**
 * One event of the panel's event log, with the names of the areas it concerns
 * ("" where none).
 */
public class ItemLogger {

	/**
	 * numero is stored as passed; nothing here keeps it unique.
	 */
	public int numero;
	public String Descrizione;
	public String Data;
	public String Locazione;
	public String Agente;
	/**
	 * Fifteen area slots, Area1 to Area15, taken by position; a caller that swaps two arguments
	 * moves names between slots without any error.
	 */
	public String Area1;
	public String Area2;
	public String Area3;
	public String Area4;
	public String Area5;
	public String Area6;
	public String Area7;
	public String Area8;
	public String Area9;
	public String Area10;
	public String Area11;
	public String Area12;
	public String Area13;
	public String Area14;
	public String Area15;

	/**
	 * No argument is checked, so null and empty strings are stored as given.
	 */
	public ItemLogger(int numero, String Descrizione, String Data, String Locazione, String Agente, String Area1, String Area2, String Area3, String Area4, String Area5, String Area6, String Area7, String Area8, String Area9, String Area10, String Area11, String Area12, String Area13, String Area14, String Area15) {
		this.numero = numero;
		this.Descrizione = Descrizione;
		this.Data = Data;
		this.Locazione = Locazione;
		this.Agente = Agente;
		this.Area1 = Area1;
		this.Area2 = Area2;
		this.Area3 = Area3;
		this.Area4 = Area4;
		this.Area5 = Area5;
		this.Area6 = Area6;
		this.Area7 = Area7;
		this.Area8 = Area8;
		this.Area9 = Area9;
		this.Area10 = Area10;
		this.Area11 = Area11;
		this.Area12 = Area12;
		this.Area13 = Area13;
		this.Area14 = Area14;
		this.Area15 = Area15;
	}
}

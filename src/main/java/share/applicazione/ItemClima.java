package share.applicazione;

/**
 * One thermostat (keypad) row of the thermostat list.
 * Stagione the season flag, Stato the mode 0..4 (off, manual, daily, weekly, antifreeze),
 * Temp the reading in tenths of a degree, termostato 1 = heating/cooling on,
 * temperatura_manuale the manual setpoint.
 */
public class ItemClima {

	public int numeroTastiera;
	public boolean Stagione;
	public int Stato;
	public int Temp;
	public String nome;
	public int termostato;
	public int temperatura_manuale;

	public ItemClima(int numeroTastiera, boolean Stagione, int Stato, int Temp, String nome, int termostato, int temperatura_manuale) {
		this.numeroTastiera = numeroTastiera;
		this.Stagione = Stagione;
		this.Stato = Stato;
		this.Temp = Temp;
		this.nome = nome;
		this.termostato = termostato;
		this.temperatura_manuale = temperatura_manuale;
	}
}

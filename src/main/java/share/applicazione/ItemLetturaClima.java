package share.applicazione;

/**
 * The active preset of a cloud thermostat with its settings, in the same form as
 * Comm.Clima: tipo_regolazione the mode, estate_inverno the season, temp_manuale the manual
 * setpoint, temp_giornaliera the 24 hour profile and temp_settimanale the 168 hour one.
 */
public class ItemLetturaClima {

	public int PresetId;
	public String Nome;
	public int Attivo;
	public byte tipo_regolazione;
	public byte estate_inverno;
	public byte temp_manuale;
	public byte[] temp_giornaliera;
	public byte[] temp_settimanale;

	public ItemLetturaClima(int PresetId, String Nome, int Attivo, byte tipo_regolazione, byte estate_inverno, byte temp_manuale, byte[] temp_giornaliera, byte[] temp_settimanale) {
		this.PresetId = PresetId;
		this.Nome = Nome;
		this.Attivo = Attivo;
		this.tipo_regolazione = tipo_regolazione;
		this.estate_inverno = estate_inverno;
		this.temp_manuale = temp_manuale;
		this.temp_giornaliera = temp_giornaliera;
		this.temp_settimanale = temp_settimanale;
	}
}

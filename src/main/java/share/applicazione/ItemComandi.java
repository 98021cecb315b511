package share.applicazione;

/**
 * One output row of the commands list.
 * fisico is the terminal the command goes to, logico the logical terminal (the cloud zone Id),
 * attivo 1 = on; tensione, potenza, cosphi and dimm are the readings/level shown by type (tipo).
 */
public class ItemComandi {

	public int numerocom;
	public String comando;
	public int image;
	public int fisico;
	public byte attivo;
	public byte tensione;
	public byte potenza;
	public byte cosphi;
	public byte dimm;
	public byte tipo;
	public int logico;

	public ItemComandi(int numerocom, String comando, int image, int fisico, byte attivo, byte tensione, byte potenza, byte cosphi, byte dimm, byte tipo, int logico) {
		this.numerocom = numerocom;
		this.comando = comando;
		this.image = image;
		this.fisico = fisico;
		this.attivo = attivo;
		this.tensione = tensione;
		this.potenza = potenza;
		this.cosphi = cosphi;
		this.dimm = dimm;
		this.tipo = tipo;
		this.logico = logico;
	}
}

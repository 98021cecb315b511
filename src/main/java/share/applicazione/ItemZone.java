package share.applicazione;

/**
 * One zone row of the zones list.
 * fisico is the zone address the commands use, isdouble 1 for a zone of a double terminal;
 * stato 0..3 (fault, rest, alarm, fault), esclusione the bypass flag (its polarity depends on
 * the panel, see ItemZoneAdapter), memalla 1 = alarm memory.
 * Only the values the app reads are kept.
 */
public class ItemZone {

	public int numeroZona;
	public String zona;
	public byte fisico;
	public byte stato;
	public byte esclusione;
	public byte memalla;
	public int isdouble;

	public ItemZone(int numeroZona, String zona, int image, byte fisico, byte stato, byte esclusione, byte memalla, int isdouble, int logico) {
		this.numeroZona = numeroZona;
		this.zona = zona;
		this.fisico = fisico;
		this.stato = stato;
		this.esclusione = esclusione;
		this.memalla = memalla;
		this.isdouble = isdouble;
	}
}

package share.applicazione;

/**
 * One area row of the areas list (direct or cloud panel).
 * stato is the arming state (the byte areedettaglio reads back with getByteExtra),
 * memallarme 1 = alarm/tamper memory, statoallarme and sabotaggio 0 = at rest.
 */
public class ItemAree {

	public int numeroArea;
	public String area;
	public byte stato;
	public byte memallarme;
	public byte statoallarme;
	public byte sabotaggio;

	public ItemAree(int numeroArea, String area, byte stato, byte memallarme, byte statoallarme, byte sabotaggio) {
		this.numeroArea = numeroArea;
		this.area = area;
		this.stato = stato;
		this.memallarme = memallarme;
		this.statoallarme = statoallarme;
		this.sabotaggio = sabotaggio;
	}
}

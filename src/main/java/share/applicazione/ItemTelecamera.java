package share.applicazione;

/**
 * One camera row: its slot number and name.
 */
public class ItemTelecamera {

	public int numeroTelecamera;
	public String Telecamera;

	public ItemTelecamera(int numeroTelecamera, String Telecamera) {
		this.numeroTelecamera = numeroTelecamera;
		this.Telecamera = Telecamera;
	}
}

package share.applicazione;

/**
 * One fault text of the faults list.
 */
public class ItemGuasti {

	public String guasto;

	public ItemGuasti(String guasto) {
		this.guasto = guasto;
	}
}

package share.applicazione;

/**
 * One entry of the help list.
 */
public class ItemAiuto {

	public String aiuto;

	public ItemAiuto(String aiuto) {
		this.aiuto = aiuto;
	}
}

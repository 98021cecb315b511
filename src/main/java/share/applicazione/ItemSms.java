package share.applicazione;

/**
 * One stored SMS: numeroSms is the slot (key suffix of Testo/Desc), sms its label.
 */
public class ItemSms {

	public int numeroSms;
	public String sms;

	public ItemSms(int numeroSms, String sms) {
		this.numeroSms = numeroSms;
		this.sms = sms;
	}
}

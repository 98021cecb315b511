package share.applicazione;

/**
 * One row of a notification list: the cloud event Id, the text shown, the icon state
 * ("0" = not acknowledged, for alarms and faults; the read state for plain messages), the kind
 * of list ("Allarme", "Guasti" or the event type) and the read state ("0" = unread).
 */
public class RowItem {

	private String eventId;
	private String title;
	private String icon;
	private String tipo;
	private String letto;

	public RowItem(String eventId, String title, String icon, String tipo, String letto) {
		this.eventId = eventId;
		this.title = title;
		this.icon = icon;
		this.tipo = tipo;
		this.letto = letto;
	}

	public String getEventId() {
		return eventId;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTipo() {
		return tipo;
	}

	public String getLetto() {
		return letto;
	}

	public void setLetto(String letto) {
		this.letto = letto;
	}
}

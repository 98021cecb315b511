package share.applicazione;

/**
 * One event of a cloud panel's event log, as the cloud sends it (all text).
 * Id is the StdEventId, EventDate the panel's local date (glob turns it into the display
 * format), FormattedDescription the event's description text.
 * Only the values the app reads are kept.
 */
public class ItemEventiCentrali {

	public String Id;
	public String EventDate;
	public String IsRestore;
	public String Agent;
	public String FormattedDescription;

	public ItemEventiCentrali(String Id, String Channel, String EventDate, String Type, String Category, String Data, String IsRestore, String Info, String AreaMask, String AreaNames, String Agent, String AgentName, String Location, String LocationName, String Description) {
		this.Id = Id;
		this.EventDate = EventDate;
		this.IsRestore = IsRestore;
		this.Agent = Agent;
		FormattedDescription = Description;
	}
}

package share.applicazione;

/**
 * One event of the cloud's notification history, as the cloud sends it (all text);
 * EventDate is already formatted for display (null if it could not be read).
 * The cloud's Acknowledged is kept as Acknowledge, its Type as type.
 * Only the values the app reads are kept.
 */
public class ItemEventiCloud {

	public String Id;
	public String EventDate;
	public String type;
	public String IsRestore;
	public String Description;
	public String ReadStatus;
	public String Acknowledge;

	public ItemEventiCloud(String Id, String Channel, String EventDate, String type, String Category, String Data, String IsRestore, String Info, String AreaMask, String AreaNames, String Agent, String AgentName, String Location, String LocationName, String Description, String Class, String ReadStatus, String ArchivedStatus, String HasAlert, String Acknowledge) {
		this.Id = Id;
		this.EventDate = EventDate;
		this.type = type;
		this.IsRestore = IsRestore;
		this.Description = Description;
		this.ReadStatus = ReadStatus;
		this.Acknowledge = Acknowledge;
	}
}

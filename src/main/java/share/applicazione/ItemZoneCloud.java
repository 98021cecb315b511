package share.applicazione;

/**
 * One zone or output of a cloud panel (TamperMemory -1 when the cloud has none).
 * The cloud's TerminalId is kept as TerminaleId.
 * Only the values the app reads are kept.
 */
public class ItemZoneCloud {

	public int Id;
	public String Name;
	public int Type;
	public int TerminaleId;
	public int Areas;
	public int Status;
	public int AlarmMemory;
	public int Bypassed;
	public int OutputOn;
	public int OutputValue;
	public int Voltage;
	public int Power;
	public int CosPhi;

	public ItemZoneCloud(int Id, String Name, int Type, int TerminalId, int Areas, int Status, int AlarmMemory, int Bypassed, int OutputOn, int OutputValue, int Voltage, int Power, int CosPhi, int TamperMemory) {
		this.Id = Id;
		this.Name = Name;
		this.Type = Type;
		TerminaleId = TerminalId;
		this.Areas = Areas;
		this.Status = Status;
		this.AlarmMemory = AlarmMemory;
		this.Bypassed = Bypassed;
		this.OutputOn = OutputOn;
		this.OutputValue = OutputValue;
		this.Voltage = Voltage;
		this.Power = Power;
		this.CosPhi = CosPhi;
	}
}

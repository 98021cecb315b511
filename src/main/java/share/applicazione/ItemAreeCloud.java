package share.applicazione;

/**
 * One area of a cloud panel (AlarmMemory -1 when the cloud has none).
 * Only the values the app reads are kept.
 */
public class ItemAreeCloud {

	public int Id;
	public String Name;
	public int Armed;
	public int Alarm;
	public int Tamper;
	public int TamperMemory;
	public int AlarmMemory;

	public ItemAreeCloud(int Id, String Name, int Armed, int Alarm, int Tamper, int TamperMemory, int AutoInsert, int AlarmMemory) {
		this.Id = Id;
		this.Name = Name;
		this.Armed = Armed;
		this.Alarm = Alarm;
		this.Tamper = Tamper;
		this.TamperMemory = TamperMemory;
		this.AlarmMemory = AlarmMemory;
	}
}

package share.applicazione;

/**
 * What the cloud says of the user code on one panel (CodeInfo): the panel index,
 * the code's index, area mask and installer flag, the active scenario(s), output masks and
 * relay mask. "-1"/-1 when the cloud has no data.
 */
public class ItemDatiCentraleCloud {

	public int IndiceCentrale;
	public int CodeIndex;
	public int AreaMask;
	public int IsInstaller;
	public String ActiveScenario;
	public String ActiveScenarios;
	public String OutputMask0;
	public String OutputMask1;
	public String OutputMask2;
	public String OutputMask3;
	public int ReleMask;

	public ItemDatiCentraleCloud(int IndiceCentrale, int CodeIndex, int AreaMask, int IsInstaller, String ActiveScenario, String ActiveScenarios, String OutputMask0, String OutputMask1, String OutputMask2, String OutputMask3, int ReleMask) {
		this.IndiceCentrale = IndiceCentrale;
		this.CodeIndex = CodeIndex;
		this.AreaMask = AreaMask;
		this.IsInstaller = IsInstaller;
		this.ActiveScenario = ActiveScenario;
		this.ActiveScenarios = ActiveScenarios;
		this.OutputMask0 = OutputMask0;
		this.OutputMask1 = OutputMask1;
		this.OutputMask2 = OutputMask2;
		this.OutputMask3 = OutputMask3;
		this.ReleMask = ReleMask;
	}
}

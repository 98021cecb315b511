package share.applicazione;

import java.util.Locale;

/**
 * Sorts a push's "EventCategory" into the classes the notification code knows: "Allarme"
 * (alarms and tampers), "Inserimento" (arming), "Disinserimento" (disarming), "Guasto" (faults),
 * else "Messaggio". The result names the icon, the notification channel (the same names Cloud
 * deletes when the sound changes) and the first tab of the history. Italian and English names
 * are accepted, in any case.
 */
public class EventiCategorie {

	public String classificazione_categoria(String categoria) {
		if (categoria == null)
			return "Messaggio";
		String c = categoria.trim().toLowerCase(Locale.ROOT);
		if (c.contains("allarm") || c.contains("alarm") || c.contains("sabot") || c.contains("tamper")
				|| c.contains("panic") || c.contains("rapina"))
			return "Allarme";
		// Disarming first: "disinserimento" contains "inserimento", "disarm" contains "arm".
		if (c.contains("disinser") || c.contains("disarm"))
			return "Disinserimento";
		if (c.contains("inser") || c.startsWith("arm"))
			return "Inserimento";
		if (c.contains("guast") || c.contains("fault") || c.contains("trouble"))
			return "Guasto";
		return "Messaggio";
	}
}

package share.applicazione;

/**
 * Protocol constants of the direct (Nexus family) panel, kept as an object because the callers
 * do "new Map()" and read its fields. Not java.util.Map.
 */
public class Map {
    // Output command (see Comm.EseguiComando) and its "quale": 0 = off, 1 = on (the other
    // family's path passes these as the 0/1 state too)
    public static final byte CMD_USCITA_ATTDIS = 0x04;
    public static final byte CMD_COMANDO_USCITA_DISATTIVAZIONE = 0x00;
    public static final byte CMD_COMANDO_USCITA_ATTIVAZIONE = 0x01;
    // Raw memory addresses (cloud RawRead): fault block and first SMS slot (slots 38 bytes apart)
    public static final int CMD_LEGGI_GUASTI = 0x2C00;
    public static final int Leggi_sms = 0x3000;
    // SMS text bytes per slot (the text field of a 38-byte slot)
    public static final int MAX_CARATTERI = 16;
}

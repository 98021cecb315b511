package share.applicazione;
import android.support.multidex.MultiDexApplication;

public class glob extends MultiDexApplication {

    /**
     * Gregorian rule: divisible by 4 and not by 100, unless also by 400. So 1900 gives false and
     * 2000 gives true. A fractional y is never leap.
     */
    boolean isleap(double y)
    {
        return ((y % 4) == 0) && (!((y % 100) == 0) || ((y % 400) == 0));
    }

    /**
     * Throws UnsatisfiedLinkError if no loaded native library provides it when called.
     */
    public native int [] leggielementologger (int i);


    private enum E_TERMINALS_T
    {
        INPUT_T,
        OUTPUT_T,
        IN_OUT,
        TERM_DOUBLE,
        TERM_NULLO,
        OUT_DIMMING,
        OUT_DAC,
        OUT_ANALOG,
        OUT_NOT_ENABLED
    };

    /**
     * The trailing numbers match each constant's ordinal(). Inserting or reordering entries shifts
     * every later value.
     */
    enum OUT_LOGGER_TIPI_T
    {
        LOG_DESCR_ZONA, 			//0
        LOG_DESCR_AREA,				//1
        LOG_DESCR_CODE, 			//2
        LOG_DESCR_KEY, 				//3
        LOG_DESCR_TEL,			    //4
        LOG_DESCR_TIME_T,           //5
        LOG_DESCR_SUPT,             //6
        LOG_DESCR_EXP,              //7
        LOG_DESCR_TAST,             //8
        LOG_DESCR_PROX,             //9
        LOG_DESCR_SIRE,             //10
        LOG_DESCR_TERM,             //11
        LOG_DESCR_SCEN,             //12
        LOG_DESCR_EVEP,             //13
        LOG_DESCR_PANI,             //14
        LOG_DESCR_PERT,             //15
        LOG_DESCR_DISPONIBILE_1,    //16
        LOG_DESCR_DISPONIBILE_2,    //17
        LOG_DESCR_DISPONIBILE_3,    //18
        LOG_DESCR_DISPONIBILE_4,    //19
        LOG_DESCR_ATT_RIP,          //20
        LOG_DESCR_TIPO_EVENTO,      //21
        LOG_DESCR_NUMERO,           //22
        LOG_DESCR_DATETIME,         //23
        LOG_DESCR_NUM_EVENTO,       //24
        LOG_DESCR_NULL,             //25
    };

    private enum SEGMENTI_PROT
    {
        MODE_GET_ZONE,
        MODE_GET_OUT
    };



}

/*
 * Int icon codes. Many share both name and number with SchoolFunctionalities, but the two classes
 * are independent, so a change in one is not reflected in the other.
 */
package br.com.welronor.agendatellme.entities;

public class SchoolIcons
{
    public static final int Site        = 0;
    public static final int Facebook    = 1;
    public static final int Instagram   = 2;
    public static final int Routine     = 3;
    public static final int Teacher     = 4;
    public static final int Coord       = 5;
    public static final int Absence     = 6;
    public static final int Media       = 7;
    public static final int Entradasaida = 8;
    public static final int Notas = 9;
    public static final int Simulado = 10;
    public static final int Financial = 11;
    /**
     * There is one FilhoSemFila code, 12, whereas SchoolFunctionalities splits 12 and 13; 13 has
     * no constant here.
     */
    public static final int FilhoSemFila = 12;
    public static final int Calendario = 14;
    public static final int OpinionPoll = 15;
    public static final int Favorite = 16;
    public static final int Unicef = 17;
    public static final int BusCarMe = 18;
    /**
     * Here 19 is Matricula, while in SchoolFunctionalities 19 is Contract, so equal numbers do not
     * always carry the same name.
     */
    public static final int Matricula = 19;
    public static final int ActiveSoft = 20;
    public static final int Talkative = 21;
    public static final int DailyPoll = 22;
    public static final int SiteAbelhuda = 23;
    public static final int GoAbelhuda = 24;
    public static final int Cashless = 25;
    public static final int Pagamento = 26;

    public static final int GeneralNotice = 29;
    public static final int Pedagogical = 28;
    public static final int Documents = 30;
    public static final int ServiceChannel = 31;
    /**
     * Named Occurrences here, plural, with the same value 33 as SchoolFunctionalities.Occurrence.
     */
    public static final int Occurrences = 33;
    public static final int InfirmaryHealth = 34;

    public static final int Configuracao    = 1000;
}

/*
 * Int codes from 0 to 5, with no gaps, named for how much of a portion was eaten.
 */
package br.com.welronor.agendatellme.entities;

public class PortionEaten
{
    public static final int DontAte         = 0;
    public static final int AteLittle       = 1;
    public static final int AteEnough       = 2;
    public static final int AteAll          = 3;
    public static final int RepeatAte       = 4;
    public static final int Experimented    = 5;
}

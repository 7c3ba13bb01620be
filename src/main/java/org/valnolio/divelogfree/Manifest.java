package org.valnolio.divelogfree;

/**
 * Add in manifest permissions not defined by R 
 *
 */
public final class Manifest 
{
    public static final class permission 
    {
        public static final String MAPS_RECEIVE = "org.valnolio.divelogfree.permission.MAPS_RECEIVE";
    }
}

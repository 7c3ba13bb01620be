package org.valnolio.divelogfree;

import org.valnolio.library.LibConstants;

/**
 * Checks typed coordinates.
 */
public class CoordDialog {

	/**
	 * True when sInput is in one of the forms DiveMap reads (dd.dddddd, dd.mm.ss or dd,mm.mmm, with
	 * a leading "-" for south or west, minutes and seconds below 60) and lies within the limits of
	 * a latitude (iType 0, -90 to 90) or a longitude (iType 1, -180 to 180). Blank or placeholder
	 * text is false.
	 */
	public static boolean ValidateLatLong(String sInput, int iType) {
		if (sInput == null) {
			return false;
		}
		String s = sInput.trim();
		if (!s.matches("-?\\d{1,3}\\.\\d*") && !s.matches("-?\\d{1,3}\\.[0-5]?\\d\\.[0-5]?\\d")
				&& !s.matches("-?\\d{1,3},[0-5]?\\d\\.\\d*")) {
			return false;
		}
		double d = DiveMap.convertToGeoPoint(s);
		if (iType == LibConstants.COORD_LATITUDE) {
			return d >= LibConstants.iLatMin && d <= LibConstants.iLatMax;
		}
		return d >= LibConstants.iLongMin && d <= LibConstants.iLongMax;
	}
}

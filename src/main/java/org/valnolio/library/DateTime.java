/*
 * Builds date and time strings from the system clock or from given parts, checks whether a given
 * date or time is no later than now, and adds or subtracts hour-and-minute amounts. Every method
 * is static and stands alone: a switch over the format codes chooses how the zero-padded parts are
 * joined, and a code with no matching case yields an empty string. Date codes and time codes share
 * the values 1 to 5, so a code's meaning depends on which family of method receives it. Both
 * calcTime forms pass their result through formatTime with the colon hour-minute layout, so they
 * return only hours and minutes.
 */
package org.valnolio.library;

import java.util.Calendar;

public class DateTime
{
	/**
	 * Date layout codes for getSysDate and both formatDate forms; for example, day 5 and month 9
	 * are written as "05" and "09" in every layout.
	 */
	public static final int YYYYMMDD_FMT = 1;
	public static final int DDMMYYYY_SLASH_FMT = 2;
	public static final int DDMMYYYY_FMT = 3;
	public static final int MMDDYYYY_SLASH_FMT = 4;
	public static final int MMDDYYYY_FMT = 5;

	/**
	 * Time layout codes for getSysTime and formatTime. Codes 1 to 4 give plain hours, while 5 to 8
	 * append a space and an AM/PM marker.
	 */
	public static final int HHMM_COLON_FMT = 1;
	public static final int HHMMSS_COLON_FMT = 2;
	public static final int HHMM_FMT = 3;
	public static final int HHMMSS_FMT = 4;
	public static final int HHMM_COLON_AMPM_FMT = 5;
	public static final int HHMMSS_COLON_AMPM_FMT = 6;
	public static final int HHMM_AMPM_FMT = 7;
	public static final int HHMMSS_AMPM_FMT= 8;


	public static String getSysDate(int iFmt)
	{
		String strRtnDate = "";

		// One Calendar instance, in the default time zone, supplies every field, so day, month and
		// year all come from the same instant.
		Calendar c = Calendar.getInstance();

		String strDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		if (strDay.length() < 2)
		{
			strDay = "0" + strDay;
		}
		
		// Calendar.MONTH counts from 0, hence the +1; index 8 becomes "09".
		String strMonth = String.valueOf(c.get(Calendar.MONTH)+1);
		if (strMonth.length() < 2)
		{
			strMonth = "0" + strMonth;
		}

		String strYear = String.valueOf(c.get(Calendar.YEAR));
		// Padding adds one zero only to a single-digit value and never trims, so the fixed-width
		// layouts line up only for four-digit years.
		if (strYear.length() < 2)
		{
			strYear = "0" + strYear;
		}

		// No default case, so an unknown code returns "".
		switch (iFmt)
		{
		  case YYYYMMDD_FMT:
			strRtnDate = strYear + strMonth + strDay;
			break;
		  case DDMMYYYY_SLASH_FMT:
			strRtnDate = strDay + "/" + strMonth + "/" + strYear;
			break;
		  case DDMMYYYY_FMT:
			strRtnDate = strDay + strMonth + strYear;
			break;
		  case MMDDYYYY_SLASH_FMT:
			strRtnDate = strMonth + "/" + strDay + "/" + strYear;
			break;
		  case MMDDYYYY_FMT:
			strRtnDate = strMonth + strDay + strYear;
			break;
		}
		
		return strRtnDate;
	}

    public static String formatDate(int iDay,int iMonth,int iYr,int iFmt)
    {
		String strRtnDate = "";

		// Parts are padded to at least two characters but not range-checked or cut: 123 stays
		// "123", and -5 stays "-5" because it already has two characters.
		String strDay = String.valueOf(iDay);
		if (strDay.length() < 2)
		{
			strDay = "0" + strDay;
		}
		
		String strMonth = String.valueOf(iMonth);
		if (strMonth.length() < 2)
		{
			strMonth = "0" + strMonth;
		}

		String strYear = String.valueOf(iYr);
		if (strYear.length() < 2)
		{
			strYear = "0" + strYear;
		}

		switch (iFmt)
		{
		  case YYYYMMDD_FMT:
			strRtnDate = strYear + strMonth + strDay;
			break;
		  case DDMMYYYY_SLASH_FMT:
			strRtnDate = strDay + "/" + strMonth + "/" + strYear;
			break;
		  case DDMMYYYY_FMT:
			strRtnDate = strDay + strMonth + strYear;
			break;
		  case MMDDYYYY_SLASH_FMT:
			strRtnDate = strMonth + "/" + strDay + "/" + strYear;
			break;
		  case MMDDYYYY_FMT:
			strRtnDate = strMonth + strDay + strYear;
			break;
		}

		return strRtnDate;
	}

    public static String formatDate(String sInpDate,int iFmt)
    {
		String strRtnDate = "";

		// Input is read as YYYYMMDD with no validation: "12345678" gives year "1234", month "56"
		// and day "78", so DDMMYYYY_SLASH_FMT returns "78/56/1234". Input shorter than six
		// characters makes substring throw.
		String strDay = sInpDate.substring(6,sInpDate.length());

		String strMonth = sInpDate.substring(4,6);

		String strYear = sInpDate.substring(0,4);

		switch (iFmt)
		{
		  case YYYYMMDD_FMT:
			strRtnDate = strYear + strMonth + strDay;
			break;

		  case DDMMYYYY_SLASH_FMT:
			strRtnDate = strDay + "/" + strMonth + "/" + strYear;
			break;

		  case DDMMYYYY_FMT:
			strRtnDate = strDay + strMonth + strYear;
			break;

		  case MMDDYYYY_SLASH_FMT:
			strRtnDate = strMonth + "/" + strDay + "/" + strYear;
			break;

		  case MMDDYYYY_FMT:
			strRtnDate = strMonth + strDay + strYear;
			break;
		}
		
		return strRtnDate;
	}
	
	public static boolean checkSysDate(String sInpDate)
	{
		boolean bValidDate;

		// Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
		// throws NumberFormatException.
		String [] strDate = sInpDate.split("/"); // DD/MM/YYYY format

		int iDay = Integer.parseInt(strDate[0]);
		int iMonth = Integer.parseInt(strDate[1]);
		int iYear = Integer.parseInt(strDate[2]);

		Calendar c = Calendar.getInstance();

		int iSysDay = c.get(Calendar.DAY_OF_MONTH);
		
		int iSysMonth = c.get(Calendar.MONTH)+1;

		int iSysYear = c.get(Calendar.YEAR);

		// True when the date is today or earlier. Month counts only when the years match, and day
		// only when year and month match; with today at day 15 of month 6 in year Y, 20/05/Y
		// passes and 16/06/Y fails.
		if ((iYear <= iSysYear) && ((iYear != iSysYear) || (iMonth <= iSysMonth)) && ((iYear != iSysYear) || (iMonth != iSysMonth) || (iDay <= iSysDay)))
		{
			bValidDate = true;
		}
		else
		{
			bValidDate = false;
		}
	
		return bValidDate;
	}


	public static String getSysTime(int iFmt)
	{
		String strRtnTime = "";

		Calendar c = Calendar.getInstance();

		// HOUR_OF_DAY runs 0 to 23 and feeds only the four 24-hour layouts.
		String str24Hr = String.valueOf(c.get(Calendar.HOUR_OF_DAY)); // 24 Hr format
		if (str24Hr.length() < 2)
		{
			str24Hr = "0" + str24Hr;
		}

		// Calendar.HOUR is the 12-hour field, 0 to 11, shown as 12 for 0; AM_PM gives the half.
		String strHr = String.valueOf((c.get(Calendar.HOUR) == 0) ? 12 : c.get(Calendar.HOUR));
		if (strHr.length() < 2)
		{
			strHr = "0" + strHr;
		}
		
		String strMin = String.valueOf(c.get(Calendar.MINUTE));
		if (strMin.length() < 2)
		{
			strMin = "0" + strMin;
		}

		String strSec = String.valueOf(c.get(Calendar.SECOND));
		if (strSec.length() < 2)
		{
			strSec = "0" + strSec;
		}

		String strAmPm; 
		// AM_PM is 0 (Calendar.AM) before noon.
		if (c.get(Calendar.AM_PM) == 0) 
		{
			strAmPm = "AM";
		} 
		else 
		{
			strAmPm = "PM";
		}

		switch (iFmt)
		{
		  case HHMM_COLON_FMT:
			strRtnTime = str24Hr + ":" + strMin;
			break;
		  case HHMMSS_COLON_FMT:
			strRtnTime = str24Hr + ":" + strMin + ":" + strSec;
			break;
		  case HHMM_FMT:
			strRtnTime = str24Hr + strMin;
			break;
		  case HHMMSS_FMT:
			strRtnTime = str24Hr + strMin + strSec;
			break;
		  case HHMM_COLON_AMPM_FMT:
			strRtnTime = strHr + ":" + strMin + " " + strAmPm;
			break;
		  case HHMMSS_COLON_AMPM_FMT:
			strRtnTime = strHr + ":" + strMin + ":" + strSec + " " + strAmPm;
			break;
		  case HHMM_AMPM_FMT:
			strRtnTime = strHr + strMin + " " + strAmPm;
			break;
		  case HHMMSS_AMPM_FMT:
			strRtnTime = strHr + strMin + strSec + " " + strAmPm;
			break;
		}

		return strRtnTime;
	}

    /**
     * The hour is used as given, with no 12/24 conversion, and sAmPm appears only in codes 5 to 8.
     */
    public static String formatTime(int iHr,int iMin,int iSec,String sAmPm,int iFmt)
    {
		String strRtnTime = "";

		String strHr = String.valueOf(iHr);
		if (strHr.length() < 2)
		{
			strHr = "0" + strHr;
		}

		String strMin = String.valueOf(iMin);
		if (strMin.length() < 2)
		{
			strMin = "0" + strMin;
		}

		String strSec = String.valueOf(iSec);
		if (strSec.length() < 2)
		{
			strSec = "0" + strSec;
		}

		switch (iFmt)
		{
		  case HHMM_COLON_FMT:
			strRtnTime = strHr + ":" + strMin;
			break;
		  case HHMMSS_COLON_FMT:
			strRtnTime = strHr + ":" + strMin + ":" + strSec;
			break;
		  case HHMM_FMT:
			strRtnTime = strHr + strMin;
			break;
		  case HHMMSS_FMT:
			strRtnTime = strHr + strMin + strSec;
			break;
		  case HHMM_COLON_AMPM_FMT:
			strRtnTime = strHr + ":" + strMin + " " + sAmPm;
			break;
		  case HHMMSS_COLON_AMPM_FMT:
			strRtnTime = strHr + ":" + strMin + ":" + strSec + " " + sAmPm;
			break;
		  case HHMM_AMPM_FMT:
			strRtnTime = strHr + strMin + " " + sAmPm;
			break;
		  case HHMMSS_AMPM_FMT:
			strRtnTime = strHr + strMin + strSec + " " + sAmPm;
			break;
		}

		return strRtnTime;
	}
	
    /**
     * Any cOp other than '+' or '-' returns "".
     */
    public static String calcTime(int iHr1, int iMin1, int iSec1, int iHr2, int iMin2,int iSec2, char cOp)
    {
		String sRtnTime = "";

		switch(cOp)
		{
			case '+':
				int iHr = iHr1 + iHr2;

				int iMin = iMin1 + iMin2;

				// Minutes of 60 or more carry into hours, so 40+35=75 becomes 1 hour 15 minutes.
				// Hours never wrap at 24, so 20+10 prints "30".
				if (iMin >= 60)
				{
					 int x = iMin/60; 

					 iHr = iHr + x;

					 iMin = iMin - (x * 60);
				 }

				 int iSec = iSec1 + iSec2;

				 if (iSec >= 60)
				 {
					 int x = iSec/60; 

					 iMin = iMin + x;

					 iSec = iSec - (x * 60);
				 }

				 // the seconds carry may push the minutes to 60 again
				 if (iMin >= 60)
				 {
					 int x = iMin/60;

					 iHr = iHr + x;

					 iMin = iMin - (x * 60);
				 }

				 // Seconds are computed but HHMM_COLON_FMT drops them.
				 sRtnTime = formatTime(iHr,iMin,iSec,"",HHMM_COLON_FMT);
				 
				 break;

			 case '-':
				    // iHr, iMin and iSec were declared in the '+' case and share the switch
				    // block's scope, so they are only assigned here. Example: 3:10:05 minus
				    // 1:20:10 gives hour 2; minutes borrow to hour 1, minute 50; seconds borrow to
				    // minute 49, second 55, printed as "01:49".
				    iHr = (iHr1 > iHr2)?iHr1 - iHr2:0;

					if (iMin1 >= iMin2)
					{
						iMin = iMin1 - iMin2;
					}
					else
					{
						iHr--;

						int x = iMin2 - iMin1;

						iMin = 60 - x;
					}

					if (iSec1 >= iSec2)
					{
						iSec = iSec1 - iSec2;
					}
					else
					{
						iMin--;

						int x = iSec2 - iSec1;

						iSec = 60 - x;
					}

					// the seconds borrow may leave the minutes negative
					if (iMin < 0)
					{
						iHr--;

						iMin = iMin + 60;
					}

					sRtnTime = formatTime(iHr,iMin,iSec,"",HHMM_COLON_FMT);
				  break;


		}

		return sRtnTime;
    }

    public static String calcTime(String sTime1, String sTime2, char cOp)
    {
		String sRtnTime = "";

		String [] arrTime1 = new String [3];
		String [] arrTime2 = new String [3];

		// A value with no colon is taken as whole hours with "00" minutes. Parts after the second
		// colon, such as seconds, are ignored.
		int idx = sTime1.indexOf(":");

		if (idx < 0)
		{
			arrTime1[0] = sTime1;

			arrTime1[1] = "00";
		}
		else
		{
			arrTime1 = sTime1.split(":");
		}

		if (sTime2.indexOf(":") < 0) 
		{
			 arrTime2[0] = sTime2;

			 arrTime2[1] = "00";

		 }
		 else
		 {
			 arrTime2 = sTime2.split(":");
		 }
		 
		// convert time from string to integer format
		int iHr1 = Integer.parseInt(arrTime1[0]);
		// "5:" splits into a single part because split drops trailing empty strings, so reading
		// index 1 throws.
		int iMin1 = Integer.parseInt(arrTime1[1]);
			  
		int iHr2 = Integer.parseInt(arrTime2[0]);
		int iMin2 = Integer.parseInt(arrTime2[1]);

		switch(cOp)
		{
			case '+':
					int iHr = iHr1 + iHr2;

				    int iMin = iMin1 + iMin2;
				  
					if (iMin >= 60)
					{
						 int x = iMin/60; 

						 iHr = iHr + x;

						 iMin = iMin - (x * 60);
					 }

					sRtnTime = formatTime(iHr,iMin,0,"",HHMM_COLON_FMT);
					 
					 break;

			 case '-':
				    // Uses the same borrowing as the numeric form: "2:15" minus "0:45" gives hour
				    // 2, then 15<45 borrows to hour 1, minute 30, printed as "01:30".
				    iHr = (iHr1 > iHr2)?iHr1 - iHr2:0;

					if (iMin1 >= iMin2)
					{
						iMin = iMin1 - iMin2;
					}
					else
					{
						iHr--;

						int x = iMin2 - iMin1;

						iMin = 60 - x;
					}

					sRtnTime = formatTime(iHr,iMin,0,"",HHMM_COLON_FMT);
					break;


		}

		return sRtnTime;
    }

	public static boolean checkSysTime(String sInpTime)
	{
		boolean bValidTime = false;

		String [] strTime = sInpTime.split(":");

		int iHr = Integer.parseInt(strTime[0]);
		int iMin = Integer.parseInt(strTime[1]);

		Calendar c = Calendar.getInstance();

		int iSysHr = c.get(Calendar.HOUR_OF_DAY);
		
		int iSysMin = c.get(Calendar.MINUTE);

		// Compares against the current 24-hour clock only, ignoring date and seconds, so any time
		// at or before the current minute passes.
		if ((iHr <= iSysHr) && ((iHr != iSysHr) || (iMin <= iSysMin)))
		{
			bValidTime = true;
		}
		else
		{
			bValidTime = false;
		}
	
		return bValidTime;
	}

   public static boolean checkTimes(String sTime1, String sTime2)
   {
		boolean bValidTime = false;

		String [] strTime1 = sTime1.split(":");

		int iHr1 = Integer.parseInt(strTime1[0]);
		int iMin1 = Integer.parseInt(strTime1[1]);

		String [] strTime2 = sTime2.split(":");

		int iHr2 = Integer.parseInt(strTime2[0]);
		int iMin2 = Integer.parseInt(strTime2[1]);

		// True when the first time is not later than the second, equal times included: "09:30"
		// against "09:30" is true, and "10:05" against "09:59" is false.
		if ((iHr1 <= iHr2) && ((iHr1 != iHr2) || (iMin1 <= iMin2)))
		{
			bValidTime = true;
		}
		else
		{
			bValidTime = false;
		}
	
		return bValidTime;
    }
}

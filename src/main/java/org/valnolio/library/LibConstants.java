/*
 * Shared constants for the library: Intent extra keys for dialogs, the file browser and coordinate
 * input, along with coordinate bounds, file filter and type codes, return modes, and OAuth
 * callback and endpoint strings. Activities use the key strings to put and read extras, so both
 * sides must use the same constant.
 */
package org.valnolio.library;

public class LibConstants
{
	public static final String dlgDecimals= "DlgDecimals";
	public static final String dlgWholeNo= "WholeNo";
	public static final String dlgNegativeFlag= "DlgNegativeFlag";
	/**
	 * This separator and the next one are not key names like their neighbours.
	 */
	public static final String dlgDecimalSeperator= "£";
	public static final String dlgFeetSeperator= "#";
	public static final String dlgValue= "DlgValue";
	public static final String dlgTitle= "DlgTitle";
	public static final String dlgMaxLen= "DlgMaxLen";
	public static final String dlgSeperator= "DlgSeperator";
	public static final String dlgItems= "DlgItems";
	public static final String dlgArrIdx= "DlgArrIdx";
	public static final String dlgLines= "DlgLines";
	public static final String dlgSelectAll= "DlgSelectAll";
	//
	public static final String prevPath= "PREV_PATH";
	public static final String selPath= "SELECTED_PATH";
	//
	public static final String COORD_INPTYPE= "InpType";
	/**
	 * Values for the COORD_INPTYPE extra, selecting which kind of coordinate is entered.
	 */
	public static final int COORD_LATITUDE= 0;
	public static final int COORD_LONGITUDE= 1;
	//
	public static final int iLatMin= -90;
	public static final int iLatMax= 90;
	public static final int iLongMin= -180;
	public static final int iLongMax= 180;
	//
	public static final String fileFilter= "FILE_FILTER";
	/**
	 * Filter codes passed under fileFilter. FileBrowser checks only FILE_ALL and the six
	 * type-specific codes, so any other value shows folders alone.
	 */
	public static final int FILE_ALL= 0;
	public static final int FILE_DIR_ONLY= 1;
	public static final int FILE_IMAGE_ONLY= 2;
	public static final int FILE_WEB_ONLY= 3;
	public static final int FILE_PKG_ONLY= 4;
	public static final int FILE_AUDIO_ONLY= 5;
	public static final int FILE_TEXT_ONLY= 6;
	public static final int FILE_VIDEO_ONLY= 7;
	public static final int FILE_GEOPOS_ONLY= 8;
	/**
	 * Type codes FileBrowser gives each entry. They use a different numbering from the filter
	 * codes (for example FILE_AUDIO_ONLY is 5 but FILE_IS_AUDIO is 4), so a filter must be matched
	 * to a type through explicit pairs, never by comparing the numbers directly.
	 */
	public static final int FILE_IS_UNKNOWN= 7;
	public static final int FILE_IS_VIDEO= 6;
	public static final int FILE_IS_TEXT= 5;
	public static final int FILE_IS_AUDIO= 4;
	public static final int FILE_IS_PKG= 3;
	public static final int FILE_IS_WEB= 2;
	public static final int FILE_IS_IMAGE= 1;
	public static final int FILE_IS_DIR= 0;
	//
	public static final String fileRtnType= "FILE_RTNTYPE";
	/**
	 * Return modes under fileRtnType: none, the containing folder, or the selected entry's full
	 * path.
	 */
	public static final int FILE_RTN_NO= 0;
	public static final int FILE_RTN_PATH= 1;
	public static final int FILE_RTN_FILE= 2;
	//
	//	(multiple) File endings with ".ext"
	//
	public static final String[] arrImageFilter= { ".png", ".gif", ".jpg", ".jpeg", ".bmp"};
	//
	public static final String appType= "APP_TYPE";
	//
	public static final String twConsKey= "twKey";
	public static final String twConsSecret= "twSecret";
	//
	public static final String fbAppId= "fbAppId";
	public static final String fbMessage= "fbMessage";
	//
	//- - - - - - - - - - - - - - - - - - - - - -
	//	Used for twitter authentication between the twitter-API and your App
	//
	public static final String OAUTH_CALLBACK_SCHEME= "x-oauthflow-twitter";
	public static final String OAUTH_CALLBACK_HOST= "callback";
	/**
	 * Joined as scheme "://" host; the callback an app registers must match this string.
	 */
	public static final String OAUTH_CALLBACK_URL= OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;
	//
	// Twitter URLs used for external Login
	//
	public static final String REQUEST_URL = "http://api.twitter.com/oauth/request_token";
	public static final String ACCESS_URL = "http://api.twitter.com/oauth/access_token";
	public static final String AUTHORIZE_URL = "http://api.twitter.com/oauth/authorize";
}

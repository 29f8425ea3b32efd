/*
 * Holds shared values for the nearby-hospital portlet: directory keys for the location service,
 * parameter codes read at render time, distance limits, hospital category codes, icon paths and
 * the HTML template for a map info bubble. The portlet's render method and the maps resource read
 * these values, and every field is static final, so nothing here changes at runtime.
 */
package web.amfscp.nearbyhospital.constants;

public class NearbyHospitalConstant {
	public static final String DEF_AJAX_ERROR = "RXJyb3Igb2NjdXJlZCB3aGlsZSBwcm9jZXNzaW5nIHlvdXIgcmVxdWVzdA==";
	public static final String DIRECTORY_CATEGORY_HOSPITAL = "DIRECTORY_CATEGORY_HOSPITAL"; //Directory
	/**
	 * Directory key passed to the location service for the province filter, the city filter and
	 * the hospital query.
	 */
	public static final String DIRECTORY_HOSPITAL = "DTY_HOSPITAL"; //Hospital
	public static final String DOC_CATEGORY_RS_MAGI = "RS_MAGI"; //RS Magi
	
	/**
	 * Rows per page; the maps resource derives its start and end offsets from it.
	 */
	public static final int DISPLAY_ITEM = 5;
	/**
	 * Category type codes compared case-insensitively against a location's category type; any
	 * other value gets the corporate label.
	 */
	public static final String HOSPITAL_CORPORATE = "1";
	public static final String HOSPITAL_INDIVIDU = "2";
	public static final String HOSPITAL_BOTH = "3";
	
	/**
	 * Parameter group whose rows are scanned at render time for the GMAPS_KEY and
	 * ACTIVATE_PLACE_API codes.
	 */
	public static final String GMAPS = "GOOGLE_MAPS";
	public static final String GMAPS_KEY = "GMAPS_KEY";
	public static final String ACTIVATE_PLACE_API = "ACTIVATE_PLACE_API";
	/**
	 * The maps result drops locations farther than this many kilometres from the user.
	 */
	public static final double NEARBY_RADIUS = 50.0; //KM
	/**
	 * Sentinel distance for locations with no computed distance; they are kept even though it
	 * exceeds NEARBY_RADIUS, and they sort after every real distance.
	 */
	public static final double UNKNOWN_RADIUS = 999999.0; 
	public static final String QUERY_SEARCH = "search";
	public static final String QUERY_PAGINATION = "pagination";
	
	public static final String ICON_POSITION = "/images/position.png";
	public static final String ICON_HOSPITAL = "/images/marker/1x/Variant4.png";
	public static final String ICON_CLUSTER = "/images/gmaps/m";
	
	/**
	 * The $name, $address, $telp, $urlDirection and $getDirection placeholders are filled with
	 * plain String.replace for each location.
	 */
	public static final String BUBBLE_BOX = "<div class=\"bubble-address\">"
												+"<div class=\"bubble-content\">"
													+ "<div class=\"title\"><b>$name</b></div>"
													+"<div class=\"address\">$address</div>"
													+"<div class=\"telp\">Phone: $telp</div>"
													+"<a href='$urlDirection' target=\"_blank\" class=\"view-more\">"
														+"$getDirection"
													+"</a>"
												+ "</div>"
											+"</div>";         
	
	//Permission Setup
	public static final String ROLE_VIEW = "VIEW";
    public static final String PERMISSION_RESOURCES_NAME = "nearby.hospital";

}

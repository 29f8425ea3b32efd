/*
 * Defines the resource command names and the default JSP path that the portlet and its resource
 * commands register under.
 */
package web.amfscp.nearbyhospital.constants;

public class MVCCommandNames {
	public static final String FETCH_MAPS_RESOURCE = "/fetchMaps";
	public static final String FETCH_CITY_RESOURCE = "/fetchCity";
	public static final String DETAIL_RENDER = "/detail";
	public static final String JSP_VIEW = "/view.jsp";
	public static final String VALIDATE_LOCATION_RESOURCE = "/validateLocation";
}

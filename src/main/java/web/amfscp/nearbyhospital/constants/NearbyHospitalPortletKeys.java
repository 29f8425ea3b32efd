/*
 * Identifies the portlet: its widget category, its display name and the name that binds the
 * resource commands to it.
 */
package web.amfscp.nearbyhospital.constants;

public class NearbyHospitalPortletKeys {

	public static final String CATEGORY = "AMFSCP Nearby Hospital";

	public static final String NEARBY_HOSPITAL_PORTLET = "amfscp_nearby_hospital_portlet";

	public static final String NEARBY_HOSPITAL_DISPLAY_NAME = "Nearby Hospital Web";
}

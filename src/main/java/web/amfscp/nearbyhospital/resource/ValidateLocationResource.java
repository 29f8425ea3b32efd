/*
 * Stores new coordinates on a directory location and answers a portlet resource request with JSON
 * marker data for a map. The handler runs a security check, reads the location id and coordinates
 * from request parameters, updates the stored location, then builds a JSON object with the id,
 * coordinates, an icon path and an HTML info bubble that holds a Google Maps directions link.
 * Exceptions inside the try block become a status 500 JSON body with a localized or raw message,
 * and the finally block flushes and closes the writer.
 */
package web.amfscp.nearbyhospital.resource;

import api.common.amfscp.exception.SecurityCheckException;
import api.common.amfscp.util.SecurityHandlerUtil;

import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCResourceCommand;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.PrintWriter;
import java.util.Locale;

import javax.portlet.PortletException;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfs.directory.model.Location;
import svc.amfs.directory.service.LocationLocalServiceUtil;

import web.amfscp.nearbyhospital.constants.MVCCommandNames;
import web.amfscp.nearbyhospital.constants.NearbyHospitalConstant;
import web.amfscp.nearbyhospital.constants.NearbyHospitalPortletKeys;
import web.amfscp.nearbyhospital.util.NearbyHospitalUtil;

@Component(
	immediate = true,
	property = {
		"javax.portlet.name="+NearbyHospitalPortletKeys.NEARBY_HOSPITAL_PORTLET,
		"mvc.command.name="+MVCCommandNames.VALIDATE_LOCATION_RESOURCE
	},
	service = MVCResourceCommand.class
)
public class ValidateLocationResource implements MVCResourceCommand {
	private static Log log = LogFactoryUtil.getLog(ValidateLocationResource.class);

	// Returns true after writing an error body and false after a successful write; the locale is
	// read before the try block, so it is available to the error handler.
	public boolean serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws PortletException {
		PrintWriter pw = null;
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		Locale locale = themeDisplay.getLocale();
		try {
			resourceResponse.setContentType("application/json");
			pw = resourceResponse.getWriter();
			// The security check runs before any parameter is read, and the catch block returns
			// its SecurityCheckException message as is instead of looking it up as a language key.
			SecurityHandlerUtil.check(resourceRequest, resourceResponse, false);
			long locationId = ParamUtil.getLong(resourceRequest, "loc", 0);
			double latitude = ParamUtil.getDouble(resourceRequest, "lat", 0);
			double longitude = ParamUtil.getDouble(resourceRequest, "lon", 0);
			String currLat = ParamUtil.getString(resourceRequest, "currLat");
			String currLng = ParamUtil.getString(resourceRequest, "currLng");
			
			JSONObject jsonResponse = JSONFactoryUtil.createJSONObject();
			// A missing or unparsable parameter reads as 0, so it raises "not-valid"; a latitude
			// or longitude of exactly 0 is rejected the same way.
			if (locationId == 0 || latitude == 0 || longitude == 0) {
				throw new Exception("not-valid");
			}
			Location location = LocationLocalServiceUtil.getLocation(locationId);
			// A null location becomes "not-found", which the catch block also uses as a message
			// key.
			if (!Validator.isNotNull(location)) {
				throw new Exception("not-found");
			}
			// Coordinates are stored as strings, for example 3.5 becomes "3.5", and the entity
			// returned by updateLocation supplies the response values.
			location.setLatitude(Double.toString(latitude));
			location.setLongitude(Double.toString(longitude));
			location = LocationLocalServiceUtil.updateLocation(location);
			
			//prepare JSON LocationData
			JSONObject jsonBranch = JSONFactoryUtil.createJSONObject();
			jsonBranch.put("locationId", location.getLocationId());
			jsonBranch.put("lat", location.getLatitude());
			jsonBranch.put("lon", location.getLongitude());
			String urlIcon = resourceRequest.getContextPath().concat(NearbyHospitalConstant.ICON_HOSPITAL);
			jsonBranch.put("icon", urlIcon);
			// Unless both currLat and currLng are non-empty, the directions start point is the
			// literal "My+Location"; with currLat "1.2" and currLng "3.4" it becomes "1.2,3.4".
			String myLocation = "My+Location";
			if(Validator.isNotNull(currLat) && Validator.isNotNull(currLng)) {
				myLocation = currLat.concat(",").concat(currLng);
			}
			String urlDirection = "https://www.google.com/maps?saddr="+myLocation+"&daddr="+location.getLatitude()+","+location.getLongitude();
			String getDirection = NearbyHospitalUtil.getMessage("get-direction", null, locale);
			// Name, address and telephone are escaped as HTML text and the URL as an attribute,
			// while the localized get-direction text is inserted unescaped.
			String bubble = NearbyHospitalConstant.BUBBLE_BOX
				.replace("$name", HtmlUtil.escape(location.getName()))
				.replace("$address", HtmlUtil.escape(location.getAddress()))
				.replace("$telp", HtmlUtil.escape(location.getTelp()))
				.replace("$urlDirection", HtmlUtil.escapeAttribute(urlDirection))
				.replace("$getDirection", getDirection);
			jsonBranch.put("info", bubble);
			jsonResponse.put("location", jsonBranch);
			
			jsonResponse.put("status", 200);
			if (Validator.isNotNull(pw)) {
				pw.println(jsonResponse.toString());
			}
		} catch (Exception e) {
			log.error("Error while validate location data : " + e.getMessage());
			JSONObject jsonResponse = JSONFactoryUtil.createJSONObject();
			jsonResponse.put("status", 500);
			if (e instanceof SecurityCheckException) {
				jsonResponse.put("errorMessage", e.getMessage());
			} else {
				// Other exception messages serve as language keys, such as "not-valid" or
				// "not-found".
				jsonResponse.put("errorMessage", NearbyHospitalUtil.getMessage(e.getMessage(), null, locale));
			}

			if (Validator.isNotNull(resourceResponse)) {
				try {
					// The writer is fetched again because pw is still null if the failure came
					// before the first getWriter call; any error while writing is ignored.
					pw = resourceResponse.getWriter();
					pw.println(jsonResponse.toString());
				} catch (Exception ee) {}
			}
			return true;
		} finally {
			// Runs after the success path and also after the catch block's return.
			if (Validator.isNotNull(pw)) {
				pw.flush();
				pw.close();
			}
		}
		return false;
	}
	
}

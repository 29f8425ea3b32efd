/*
 * Builds the JSON for the hospital map. It reads the user's position and the province, city and
 * name filters, and it queries hospital locations ordered by name only when at least one filter is
 * set. It then computes each location's Haversine distance from the user and keeps those within
 * NEARBY_RADIUS or with no distance. The kept locations are sorted by distance and turned into
 * marker objects, each with an HTML info bubble and a directions link. Errors produce a status 500
 * JSON body, handled the same way as in the city resource.
 */
package web.amfscp.nearbyhospital.resource;

import api.common.amfscp.exception.SecurityCheckException;
import api.common.amfscp.util.SecurityHandlerUtil;

import com.liferay.portal.kernel.dao.orm.Order;
import com.liferay.portal.kernel.dao.orm.OrderFactoryUtil;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCResourceCommand;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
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
import web.amfscp.nearbyhospital.dto.LocationDistanceDto;
import web.amfscp.nearbyhospital.util.NearbyHospitalUtil;

@Component(
		immediate = true,
		property = {
				"javax.portlet.name="+NearbyHospitalPortletKeys.NEARBY_HOSPITAL_PORTLET,
				"mvc.command.name="+MVCCommandNames.FETCH_MAPS_RESOURCE
		},
		service = MVCResourceCommand.class
)
public class NearbyHospitalGmapsResource implements MVCResourceCommand {
	private static Log log = LogFactoryUtil.getLog(NearbyHospitalGmapsResource.class);
	@Override
	public boolean serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws PortletException {
		PrintWriter pw = null;
		
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		Locale locale = themeDisplay.getLocale();
		
		try {
			resourceResponse.setContentType("application/json");
			pw = resourceResponse.getWriter();
			SecurityHandlerUtil.check(resourceRequest, resourceResponse, false);
			
			String currentLat = ParamUtil.getString(resourceRequest, "currentLat");
			String currentLong = ParamUtil.getString(resourceRequest, "currentLong");
			String provinceSearch = ParamUtil.getString(resourceRequest, "provinceSearch");
			String citySearch = ParamUtil.getString(resourceRequest, "citySearch");
			String nameSearch = ParamUtil.getString(resourceRequest, "nameSearch");
			
			// Icon paths are prefixed with the portlet context path so they resolve under the
			// deployed module.
			String urlIcon = resourceRequest.getContextPath().concat(NearbyHospitalConstant.ICON_HOSPITAL);
			String urlIconCluster = resourceRequest.getContextPath().concat(NearbyHospitalConstant.ICON_CLUSTER);
	
			int number = 1;
			// A missing or non-positive page becomes 1; start and end bound that page, so page 3
			// with DISPLAY_ITEM 5 gives 10 and 15.
			int page = ParamUtil.getInteger(resourceRequest, "page");
			page = (page <= 0) ? 1 : page;
			int start = (page - 1) * NearbyHospitalConstant.DISPLAY_ITEM;
			int end = start + NearbyHospitalConstant.DISPLAY_ITEM;
			
			// Directions start from "My+Location" unless both coordinates are given, in which case
			// they start from text such as "-6.2,106.8".
			String saddr = "My+Location";
	
			if(Validator.isNotNull(currentLat) && Validator.isNotNull(currentLong)) {
				saddr = currentLat.concat(",").concat(currentLong); 
			}
			
			// An origin of 0,0 means no position. Double.valueOf throws on non-numeric input,
			// which leads to the 500 response.
			Double _lat = 0d, _long = 0d;
	
			if(Validator.isNotNull(currentLat) && Validator.isNotNull(currentLong)) {
				_lat = Double.valueOf(currentLat);
				_long = Double.valueOf(currentLong);
			}
			
			Order order = OrderFactoryUtil.asc("name");

			List<Location> locations = new ArrayList<>();
			// With no filter at all the list stays empty and mapsData is an empty array.
			if(Validator.isNotNull(provinceSearch) || Validator.isNotNull(citySearch) || Validator.isNotNull(nameSearch)) {
				locations = LocationLocalServiceUtil.getLocations(-1, -1, order, 0l, NearbyHospitalConstant.DIRECTORY_HOSPITAL, null, provinceSearch, citySearch, nameSearch);
			}
			
			List<LocationDistanceDto> locdisList =  new ArrayList<LocationDistanceDto>();
			for (Location data : locations) {
				double dist = NearbyHospitalConstant.UNKNOWN_RADIUS; //999999 km
				// A distance is computed only when both origin coordinates are non-zero and the
				// location has both coordinates, so an origin with a latitude of exactly 0 counts
				// as no position.
				if(_lat!=0 && _long!=0 && Validator.isNotNull(data.getLatitude()) && Validator.isNotNull(data.getLongitude())) {
					Double _lat2 = Double.valueOf(data.getLatitude());
					Double _long2 = Double.valueOf(data.getLongitude());
	
					dist = NearbyHospitalUtil.calcDistanceByHaversineFormula(_lat, _long, _lat2, _long2, 'K');
					
				}
				
				// For example, a hospital 60 km away is dropped, one 12 km away is kept, and one
				// without coordinates is kept at 999999 km.
				if(dist <= NearbyHospitalConstant.NEARBY_RADIUS || dist==NearbyHospitalConstant.UNKNOWN_RADIUS) {
					locdisList.add(new LocationDistanceDto(data, dist));
				}
			}
			
			if(ListUtil.isNotEmpty(locdisList)){
				// List.sort is stable, so equal distances, such as all sentinels when no position
				// is given, keep the order the name-ascending query returned.
				locdisList.sort(Comparator.comparing(LocationDistanceDto::getDistance));
			}
			
			JSONArray branchJsonArray = JSONFactoryUtil.createJSONArray();
			
			for (LocationDistanceDto dto : locdisList) {
				JSONObject jsonBranch = JSONFactoryUtil.createJSONObject();
				Location data = dto.getLocation();
				
				jsonBranch.put("locationId", data.getLocationId());
				
				String nameCity = data.getName();
				// The city is appended only if the name does not already contain it, so "RS Sehat"
				// in "Bandung" becomes "RS Sehat Bandung".
				if(Validator.isNotNull(data.getCity()) && nameCity.indexOf(data.getCity()) == -1) {
					nameCity = nameCity.concat(" ").concat(data.getCity());
				}
				
				// The primary phone is the first piece after splitting on "/", or on "," when
				// there is no slash, so "021-111/021-222" gives "021-111". Pieces are not trimmed,
				// and a single number is kept whole.
				String primaryPhone = data.getTelp();
				if(Validator.isNotNull(data.getTelp())) {
					String[] phones = null;
					if(data.getTelp().contains("/")) {
						phones = data.getTelp().split("/");
					}else if(data.getTelp().contains(",")) {
						phones = data.getTelp().split(",");
					}
					
					if(ArrayUtil.isNotEmpty(phones)) {
						primaryPhone = phones[0];
					}
				}
				
				String locLat = Validator.isNotNull(data.getLatitude()) ? data.getLatitude() : "";
				String locLng = Validator.isNotNull(data.getLongitude()) ? data.getLongitude() : "";
	
				// Without both coordinates, latLon stays "0,0" and the directions target falls
				// back to the name-and-city text.
				String latLon = "0,0";
				String daddr = nameCity;
				if(Validator.isNotNull(locLat) && Validator.isNotNull(locLng)) {
					latLon = locLat.concat(",").concat(locLng);
					daddr = latLon;
				}
				
				// no is the 1-based position in the distance-sorted list.
				jsonBranch.put("no", number);
				jsonBranch.put("name", data.getName());
				jsonBranch.put("address", data.getAddress());
				jsonBranch.put("telp", data.getTelp());
				jsonBranch.put("primaryPhone", primaryPhone);
				jsonBranch.put("latLon", latLon);
				jsonBranch.put("nameCity", nameCity);
				jsonBranch.put("lat", locLat);
				jsonBranch.put("lon", locLng);
				jsonBranch.put("icon", urlIcon);
				// Locations without a distance report the 999999 sentinel.
				jsonBranch.put("distance", dto.getDistance());
				
				//Additional info
				String amfs = data.getAmfs() ? "AXA Mandiri Financial Services" : "";
				// The amfs and magi flags each become a fixed label string or an empty string.
				String magi = data.getMagi() ? "Mandiri AXA General Insurance" : "";
				// Category type "2" gets the individual label, "3" gets the corporate label with
				// bothFlag set, and anything else gets the corporate label; category2 is always
				// the individual label.
				String category = "Corporate Solution";
				String category2 = "Individu Solution";
				Boolean bothFlag = false;
				if(data.getCategoryType().equalsIgnoreCase(NearbyHospitalConstant.HOSPITAL_INDIVIDU)) {
					category = "Individu Solution";
				}else if(data.getCategoryType().equalsIgnoreCase(NearbyHospitalConstant.HOSPITAL_BOTH)) {
					category = "Corporate Solution";
					bothFlag = true;
				}
				
				jsonBranch.put("amfs", amfs);
				jsonBranch.put("magi", magi);
				jsonBranch.put("category", category);
				jsonBranch.put("category2", category2);
				jsonBranch.put("bothFlag", bothFlag);
				
				// For example, saddr "-6.2,106.8" and daddr "-6.9,107.6" give a Google Maps link
				// with those two points as its start and end.
				String urlDirection = "https://www.google.com/maps?saddr="+saddr+"&daddr="+daddr; 
				String getDirection = NearbyHospitalUtil.getMessage("get-direction", null, locale);
				// Name, address and phone are HTML-escaped and the URL is attribute-escaped before
				// substitution; the direction label goes in as getMessage returned it.
				String bubble = NearbyHospitalConstant.BUBBLE_BOX
				.replace("$name", HtmlUtil.escape(data.getName()))
				.replace("$address", HtmlUtil.escape(data.getAddress()))
				.replace("$telp", HtmlUtil.escape(data.getTelp()))
				.replace("$urlDirection", HtmlUtil.escapeAttribute(urlDirection))
				.replace("$getDirection", getDirection);
					
				jsonBranch.put("info", bubble);
				branchJsonArray.put(jsonBranch);
				number++;
			}
			
			JSONObject jsonResponse = JSONFactoryUtil.createJSONObject();
			
			jsonResponse.put("status", 200);
			jsonResponse.put("mapsData", branchJsonArray);
			jsonResponse.put("urlIcon", urlIconCluster);
			
			if(Validator.isNotNull(pw)){
				pw.println(jsonResponse.toString());
			}
			return false;
		} catch (Exception e) {
			// Unlike the city resource, the full stack trace is logged here as well.
			log.error("Error while get gmaps data: " + e.getMessage(),e);
			JSONObject jsonResponse = JSONFactoryUtil.createJSONObject();
			jsonResponse.put("status", 500);
			
			if(e instanceof SecurityCheckException) {
				jsonResponse.put("errorMessage", e.getMessage());
			}else {
				jsonResponse.put("errorMessage", NearbyHospitalUtil.getMessage(e.getMessage(), null, locale));
			}
			
			if(Validator.isNotNull(resourceResponse)){
			    try {
			    	// Fetched again because the failure may come before the first getWriter call;
			    	// errors while writing are ignored.
			    	pw = resourceResponse.getWriter();
			        pw.println(jsonResponse.toString());
			    } catch (Exception except) { 
			    } 
			}
            
			return true;
		}finally {
			// Flushes and closes the writer after either return path.
			if(Validator.isNotNull(pw)){
				pw.flush();
				pw.close();
			}
		}
	}
}

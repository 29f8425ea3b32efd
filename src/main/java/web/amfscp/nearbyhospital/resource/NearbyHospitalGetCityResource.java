/*
 * Answers the province-to-city lookup with JSON. After the security check it reads provinceSearch,
 * asks the location service for the cities of hospital entries in that province and writes
 * cityList with status 200. Any exception becomes status 500 with an errorMessage. Security
 * failures send their own message, and other errors send a localized one. The writer is flushed
 * and closed in finally on both paths.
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
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.portlet.PortletException;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfs.directory.service.LocationLocalServiceUtil;

import web.amfscp.nearbyhospital.constants.MVCCommandNames;
import web.amfscp.nearbyhospital.constants.NearbyHospitalConstant;
import web.amfscp.nearbyhospital.constants.NearbyHospitalPortletKeys;
import web.amfscp.nearbyhospital.util.NearbyHospitalUtil;

@Component(
		immediate = true,
		property = {
				"javax.portlet.name="+NearbyHospitalPortletKeys.NEARBY_HOSPITAL_PORTLET,
				"mvc.command.name="+MVCCommandNames.FETCH_CITY_RESOURCE
		},
		service = MVCResourceCommand.class
)
public class NearbyHospitalGetCityResource implements MVCResourceCommand {
	private static Log log = LogFactoryUtil.getLog(NearbyHospitalGetCityResource.class);
	@Override
	public boolean serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws PortletException {
		PrintWriter pw = null;
		
		// The locale is read before the try so the error branch can localize its message.
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		Locale locale = themeDisplay.getLocale();
		
		try {
			resourceResponse.setContentType("application/json");
			// The writer is taken before the security check so a rejected request still gets a
			// JSON error body.
			pw = resourceResponse.getWriter();
			SecurityHandlerUtil.check(resourceRequest, resourceResponse, false);
			
			String provinceSearch = ParamUtil.getString(resourceRequest, "provinceSearch");
			List<String> cityListHospital = null;
			// A blank province skips the lookup and leaves cityList null.
			if(Validator.isNotNull(provinceSearch))
				cityListHospital = LocationLocalServiceUtil.getDataFilterCity(NearbyHospitalConstant.DIRECTORY_HOSPITAL, provinceSearch);
			
			JSONObject jsonResponse = JSONFactoryUtil.createJSONObject();
			jsonResponse.put("cityList", cityListHospital);
			jsonResponse.put("status", 200);	
			
			if(Validator.isNotNull(pw)){
				pw.println(jsonResponse.toString());
			}
			// Success returns false; the error path returns true.
			return false;
		} catch (Exception e) {
			log.error("Error while fetch city resource data : "+e.getMessage());
			JSONObject jsonResponse = JSONFactoryUtil.createJSONObject();
			jsonResponse.put("status", 500);
			
			if(e instanceof SecurityCheckException) {
				jsonResponse.put("errorMessage", e.getMessage());
			}else {
				// Other exceptions pass their message to NearbyHospitalUtil.getMessage along with
				// the request locale.
				jsonResponse.put("errorMessage", NearbyHospitalUtil.getMessage(e.getMessage(), null, locale));
			}
			
			if(Validator.isNotNull(resourceResponse)){
			    try {
			    	// The writer is fetched again because the failure may have come before pw was
			    	// set; errors while writing this body are swallowed.
			    	pw = resourceResponse.getWriter();
			        pw.println(jsonResponse.toString());
			    } catch (Exception except) { 
			    } 
			}
            
			return true;
		}finally {
			// Runs after either return, so any writer that was obtained gets flushed and closed
			// here.
			if(Validator.isNotNull(pw)){
				pw.flush();
				pw.close();
			}
		}
	}
}

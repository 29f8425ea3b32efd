/*
 * Renders the nearby-hospital page. render runs the shared security check, then puts a CSRF token,
 * the provinces that have hospitals and the map settings into request attributes for the JSP.
 * Failures are only logged and the default render still follows, so the view must cope with
 * missing attributes. doView picks the JSP to include and lets a request attribute override the
 * configured template.
 */
package web.amfscp.nearbyhospital.portlet;

import api.common.amfscp.exception.SecurityCheckException;
import api.common.amfscp.util.CSRFValidationUtil;
import api.common.amfscp.util.CommonUtil;
import api.common.amfscp.util.SecurityHandlerUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.List;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfs.directory.service.LocationLocalServiceUtil;
import svc.amfs.parameter.maintenance.model.ParameterMaintenance;

import web.amfscp.nearbyhospital.constants.NearbyHospitalConstant;
import web.amfscp.nearbyhospital.constants.NearbyHospitalPortletKeys;
import web.amfscp.nearbyhospital.util.NearbyHospitalUtil;

/**
 * Registers the portlet under the name its resource commands target; instanceable=false means a
 * page holds at most one copy of it.
 */
@Component(
	immediate = true,
	property = {
	"com.liferay.portlet.display-category="+NearbyHospitalPortletKeys.CATEGORY,
	"com.liferay.portlet.instanceable=false",
	"javax.portlet.display-name="+NearbyHospitalPortletKeys.NEARBY_HOSPITAL_DISPLAY_NAME,
	"javax.portlet.init-param.template-path=/",
	"javax.portlet.init-param.view-template=/view.jsp",
	"javax.portlet.name="+ NearbyHospitalPortletKeys.NEARBY_HOSPITAL_PORTLET,
	"javax.portlet.resource-bundle=content.Language",
	"javax.portlet.security-role-ref=power-user,user",
	"javax.portlet.version=3.0"
	},
	service = Portlet.class
)
public class NearbyHospitalPortlet extends MVCPortlet {
	private static Log log = LogFactoryUtil.getLog(NearbyHospitalPortlet.class);
	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {
		try {
			// Runs before any data loading; if the check throws, no attributes are set and control
			// goes to the catch below.
			SecurityHandlerUtil.check(renderRequest, renderResponse, true);
			
			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
			
			// Exposed to the view under the attribute name authToken.
			String authToken = CSRFValidationUtil.authToken(renderRequest);
			renderRequest.setAttribute("authToken", authToken);
			
			List<String> provinceList = LocationLocalServiceUtil.getDataFilterProvince(NearbyHospitalConstant.DIRECTORY_HOSPITAL);
			
			// Settings arrive as code/value rows. Codes other than the two known ones are ignored,
			// and when a code repeats, the last row wins.
			List<ParameterMaintenance> gmapParamList = NearbyHospitalUtil.getListParameter(NearbyHospitalConstant.GMAPS);
			
			String gmapsKey = null;
			// Defaults used when the GMAPS group is empty or lacks a code: no key and the Place
			// API turned off.
			boolean usePlaceApi = false;
			if(ListUtil.isNotEmpty(gmapParamList)){
				for (ParameterMaintenance pm : gmapParamList) {
					// The Place API value is trimmed and lower-cased before Boolean.valueOf, so "
					// TRUE " turns it on, while "yes" or "1" leaves it off.
					if(pm.getParamCode().equals(NearbyHospitalConstant.GMAPS_KEY))
						gmapsKey = pm.getParamValue();
					else if(pm.getParamCode().equals(NearbyHospitalConstant.ACTIVATE_PLACE_API))
						usePlaceApi = Boolean.valueOf(pm.getParamValue().trim().toLowerCase());
				}
			}
			
			renderRequest.setAttribute("provinceHospitalList", provinceList);
			renderRequest.setAttribute("gmapsKey", gmapsKey);
			renderRequest.setAttribute("usePlaceApi", usePlaceApi);
			// Development-mode flag from CommonUtil, passed through for the view.
			renderRequest.setAttribute("isDev", CommonUtil.isDev(renderRequest));
		}catch(Exception e){
			log.error("Failed while render nearby hospital, error:" + e.getMessage());
			if(e instanceof SecurityCheckException) {
			}
		}
		// Runs even after a failure, so the page still renders, possibly without the province list
		// or the map key.
		super.render(renderRequest, renderResponse);
	}


	// Uses the view-template init parameter, /view.jsp in the component properties, unless an
	// mvcPath request attribute is set; that attribute is cast to String.
	@Override
	public void doView(RenderRequest renderRequest, RenderResponse renderResponse)
			throws IOException, PortletException {
		String mvcPath = getInitParameter("view-template");
		
		Object newMvcPath = renderRequest.getAttribute("mvcPath");
		
		if (newMvcPath != null) {
			mvcPath = (String) newMvcPath;
		}
		
		super.include(mvcPath, renderRequest, renderResponse);
	}	
}

/*
 * Helpers for the nearby-hospital portlet: message lookup scoped to the portlet, parameter lookup
 * by group code, and great-circle distance between two latitude/longitude points in degrees.
 * getMessage passes the portlet name to CommonUtil. Distance comes in a deprecated law-of-cosines
 * form and a haversine form.
 */
package web.amfscp.nearbyhospital.util;

import api.common.amfscp.util.CommonUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import svc.amfs.parameter.maintenance.model.ParameterMaintenance;
import svc.amfs.parameter.maintenance.model.ParameterMaintenanceGroup;
import svc.amfs.parameter.maintenance.service.ParameterMaintenanceGroupLocalServiceUtil;
import svc.amfs.parameter.maintenance.service.ParameterMaintenanceLocalServiceUtil;

import web.amfscp.nearbyhospital.constants.NearbyHospitalPortletKeys;

public class NearbyHospitalUtil {
	private static final Log LOG = LogFactoryUtil.getLog(NearbyHospitalUtil.class);

	public static String getMessage(String key, String[] arguments, Locale locale) {
		return CommonUtil.getMessage(key, arguments, locale, NearbyHospitalPortletKeys.NEARBY_HOSPITAL_PORTLET);
	}

	/**
	 * Returns an empty list when no group matches the code or when any lookup throws; the error is
	 * only logged.
	 */
	public static List<ParameterMaintenance>  getListParameter(String groupCode) {
		List<ParameterMaintenance> list = new ArrayList<ParameterMaintenance>();
		try {
			ParameterMaintenanceGroup pg = ParameterMaintenanceGroupLocalServiceUtil.findByCode(groupCode);
			if(Validator.isNotNull(pg)) {
				list = ParameterMaintenanceLocalServiceUtil.findByParameterMaintenanceGroupId(pg.getParameterMaintenanceGroupId());
			}
		}catch (Exception e) {
			LOG.error("Error get list parameter : " + e.getMessage());
		}
		return list;
	}
	
	@Deprecated
	public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
		double theta = lon1 - lon2;
		// Spherical law of cosines, giving the cosine of the central angle between the two points.
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		// One degree of arc is 60 nautical miles times 1.1515 statute miles each, so 1 degree
		// gives about 69.09 miles.
		dist = dist * 60 * 1.1515;
		// 'K' converts miles to kilometres and 'N' to nautical miles; any other character leaves
		// statute miles.
		if (unit == 'K') {
			dist = dist * 1.609344;
		} else if (unit == 'N') {
			dist = dist * 0.8684;
		}
		return (dist);
	}

	/*:::	This function converts decimal degrees to radians						 :*/
	@Deprecated
	public static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	/*:::	This function converts radians to decimal degrees						 :*/
	@Deprecated
	public static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	public static double calcDistanceByHaversineFormula(double lat1, double lon1, double lat2, double lon2, char unit) {
		double  r = 0.0, d = 0.0;
		double rlat1 = 0.0, rlat2 = 0.0, difflat = 0.0, difflon = 0.0;
		// Earth radius is in kilometres for 'K' and miles for 'M'; any other unit leaves r at 0,
		// so the result is 0.
		if (unit == 'K') {
			r = 6371.071;
		} else if (unit == 'M') {
			r = 3958.8;
		}
		rlat1 = (lat1 * (Math.PI/180));
		rlat2 = (lat2 * (Math.PI/180));
		difflat = (rlat2-rlat1);
		difflon = ((lon2 - lon1) * (Math.PI/180));
		// For lat 0, lon 0 to lat 0, lon 1 in 'K', difflon is 0.017453, the root is about
		// 0.0087265, and d is 12742.142 times 0.0087266, about 111.2 km.
		d = 2 * r * Math.asin(Math.sqrt(Math.sin(difflat/2)*Math.sin(difflat/2)
				+ Math.cos(rlat1) * Math.cos(rlat2)
				* Math.sin(difflon/2) * Math.sin(difflon/2)));
		return(d);
	}
}

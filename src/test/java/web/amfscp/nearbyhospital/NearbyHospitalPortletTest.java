/*
 * Drives the nearby-hospital portlet end to end through PortalHost, which renders once per test
 * and then serves resource calls written as URL strings in the same session, with the replies
 * parsed as JSON. The assertions cover Haversine distances in two units, city lists by province,
 * map data filtered by province, city and name, nearest-first ordering from a current position,
 * the render attributes, the session token check, and storing a hospital's corrected coordinates.
 */
package web.amfscp.nearbyhospital;

import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import portal.PortalHost;

import svc.amfs.directory.model.Location;
import svc.amfs.directory.service.LocationLocalServiceUtil;

import web.amfscp.nearbyhospital.util.NearbyHospitalUtil;

public class NearbyHospitalPortletTest {

	/**
	 * The render must run before any resource call, because it stores the session's authToken that
	 * serveResource attaches to every later call.
	 */
	@Before
	public void setUp() throws Exception {
		_portalHost = new PortalHost();

		_renderResponse = _portalHost.render(_renderRequest);
	}

	@Test
	public void testCalcDistanceByHaversineFormula() {
		// The two points are one degree of longitude apart on the equator; 'K' and 'M' select
		// kilometres and miles, and 111.196 / 69.094 is about 1.609, so both units must agree
		// within 0.001.
		Assert.assertEquals(
			111.196,
			NearbyHospitalUtil.calcDistanceByHaversineFormula(0, 0, 0, 1, 'K'),
			0.001);
		Assert.assertEquals(
			69.094,
			NearbyHospitalUtil.calcDistanceByHaversineFormula(0, 0, 0, 1, 'M'),
			0.001);
	}

	@Test
	public void testFetchCity() throws Exception {
		Assert.assertEquals(
			"[\"Bandung\",\"Bogor\",\"Cimahi\",\"Garut\"]",
			String.valueOf(
				_serve(
					"/fetchCity?provinceSearch=Jawa%20Barat"
				).get(
					"cityList"
				)));
		// Without provinceSearch, the reply has no cityList key at all rather than an empty list.
		Assert.assertFalse(_serve("/fetchCity").has("cityList"));
	}

	@Test
	public void testFetchMapsFilters() throws Exception {
		JSONArray mapsData = _mapsData("provinceSearch=DKI%20Jakarta");

		// Names, phones and categories are read from the same objects in array order, so each
		// index describes one hospital.
		Assert.assertEquals(
			Arrays.asList("RS Medika Kebayoran", "RS Sehat Menteng"),
			_values(mapsData, "name"));
		Assert.assertEquals(
			Arrays.asList("021-7250001", "021-3140001"),
			_values(mapsData, "primaryPhone"));
		Assert.assertEquals(
			Arrays.asList("Corporate Solution", "Individu Solution"),
			_values(mapsData, "category"));

		mapsData = _mapsData("citySearch=Bandung");

		Assert.assertEquals(
			Arrays.asList("RS Harapan Bandung"), _values(mapsData, "name"));
		// The info field holds HTML, and the ampersand from the address appears as &amp;, so the
		// text is escaped before it is placed in the markup.
		Assert.assertTrue(
			mapsData.getJSONObject(
				0
			).getString(
				"info"
			).contains(
				"<div class=\"address\">Jl. Dago No. 3 &amp; 5</div>"
			));
		// The name filter ignores case: "MEDIKA" still matches "RS Medika Kebayoran", and it
		// narrows the city filter further.
		Assert.assertEquals(
			Arrays.asList("RS Medika Kebayoran"),
			_values(
				_mapsData("nameSearch=MEDIKA&citySearch=Jakarta%20Selatan"),
				"name"));
		// An empty query gives an empty mapsData array rather than an error reply.
		Assert.assertEquals(0, _mapsData("").length());
	}

	@Test
	public void testFetchMapsNearbyFirst() throws Exception {
		// With a current position given, the expected list runs from the nearest hospital to the
		// farthest.
		JSONArray mapsData = _mapsData(
			"provinceSearch=Jawa%20Barat&currentLat=-6.9&currentLong=107.6");

		Assert.assertEquals(
			Arrays.asList(
				"RS Harapan Bandung", "RS Kasih Cimahi", "RS Garut Sejahtera"),
			_values(mapsData, "name"));
		// The delta of 0 allows no rounding: the third entry must carry exactly 999999, and since
		// nearest comes first it stays last.
		Assert.assertEquals(
			999999, mapsData.getJSONObject(2).getDouble("distance"), 0);
		Assert.assertEquals(
			Arrays.asList(true, false, true), _values(mapsData, "bothFlag"));
		Assert.assertEquals(
			Arrays.asList(
				"Corporate Solution", "Corporate Solution",
				"Corporate Solution"),
			_values(mapsData, "category"));
	}

	@Test
	public void testRender() {
		Assert.assertEquals(
			Arrays.asList("DKI Jakarta", "Jawa Barat"),
			_renderRequest.getAttribute("provinceHospitalList"));
		Assert.assertEquals(
			"gmaps-sample-key", _renderRequest.getAttribute("gmapsKey"));
		Assert.assertEquals(true, _renderRequest.getAttribute("usePlaceApi"));
		// Only non-null is checked, because the token is generated randomly for each session.
		Assert.assertNotNull(_renderRequest.getAttribute("authToken"));
		// The included page comes from the view-template init parameter that PortalHost sets on
		// the portlet config.
		Assert.assertEquals("/view.jsp", _renderResponse.getIncludedUrl());
	}

	@Test
	public void testResourceWithoutSessionToken() throws Exception {
		// The forged value replaces the session token that serveResource set first, so the
		// security check fails before any city lookup takes place.
		JSONObject jsonObject = _serve(
			"/fetchCity?provinceSearch=Jawa%20Barat&authToken=forged");

		Assert.assertEquals(500, jsonObject.getInt("status"));
		Assert.assertEquals(
			"Your request failed the security check: reload the page",
			jsonObject.getString("errorMessage"));
		Assert.assertFalse(jsonObject.has("cityList"));
	}

	@Test
	public void testValidateLocation() throws Exception {
		// The reply's info must hold a directions link running from the current position (saddr)
		// to the new hospital position (daddr), with & escaped as &amp;.
		JSONObject jsonObject = _serve(
			"/validateLocation?loc=6&lat=-7.2&lon=107.9&currLat=-6.2&" +
				"currLng=106.8");

		Assert.assertTrue(
			jsonObject.getJSONObject(
				"location"
			).getString(
				"info"
			).contains(
				"saddr=-6.2,106.8&amp;daddr=-7.2,107.9"
			));

		// Reading location 6 back through the service shows that the new coordinates were stored
		// as text.
		Location location = LocationLocalServiceUtil.getLocation(6);

		Assert.assertEquals("-7.2", location.getLatitude());
		Assert.assertEquals("107.9", location.getLongitude());

		// A missing lat value is rejected with status 500 and the validation message.
		jsonObject = _serve("/validateLocation?loc=6&lon=107.9");

		Assert.assertEquals(500, jsonObject.getInt("status"));
		Assert.assertEquals(
			"The hospital or its position is not valid.",
			jsonObject.getString("errorMessage"));
		// An id with no matching location also yields status 500.
		Assert.assertEquals(
			500,
			_serve(
				"/validateLocation?loc=99&lat=1&lon=2"
			).getInt(
				"status"
			));
	}

	private JSONArray _mapsData(String query) throws Exception {
		return _serve(
			"/fetchMaps?" + query
		).getJSONArray(
			"mapsData"
		);
	}

	/**
	 * Parses the reply text, which PortalHost trims, as an org.json object.
	 */
	private JSONObject _serve(String call) throws Exception {
		return new JSONObject(_portalHost.serveResource(call));
	}

	/**
	 * Collects one key's value from each element in array order; org.json's get throws
	 * JSONException if an element lacks the key.
	 */
	private List<Object> _values(JSONArray jsonArray, String key) {
		List<Object> values = new ArrayList<>();

		for (int i = 0; i < jsonArray.length(); i++) {
			values.add(jsonArray.getJSONObject(i).get(key));
		}

		return values;
	}

	private PortalHost _portalHost;
	/**
	 * JUnit builds a new test instance for each test method, so every test starts with a fresh
	 * render request.
	 */
	private final MockRenderRequest _renderRequest = new MockRenderRequest();
	private MockRenderResponse _renderResponse;

}

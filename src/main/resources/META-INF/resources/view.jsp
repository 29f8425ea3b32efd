<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://liferay.com/tld/ui" prefix="liferay-ui" %>

<%@ page import="web.amfscp.nearbyhospital.constants.MVCCommandNames" %>
<%@ page import="web.amfscp.nearbyhospital.constants.NearbyHospitalConstant" %>

<portlet:defineObjects />

<portlet:resourceURL escapeXml="false" id="<%= MVCCommandNames.FETCH_CITY_RESOURCE %>" var="fetchCityURL" />
<portlet:resourceURL escapeXml="false" id="<%= MVCCommandNames.FETCH_MAPS_RESOURCE %>" var="fetchMapsURL" />
<portlet:resourceURL escapeXml="false" id="<%= MVCCommandNames.VALIDATE_LOCATION_RESOURCE %>" var="validateLocationURL" />

<div class="nearby-hospital">
	<div class="alert alert-danger hide" id="<portlet:namespace />error"></div>

	<select id="<portlet:namespace />provinceSearch">
		<option value=""><liferay-ui:message key="province" /></option>

		<c:forEach items="${provinceHospitalList}" var="province">
			<option value="<c:out value="${province}" />"><c:out value="${province}" /></option>
		</c:forEach>
	</select>

	<select id="<portlet:namespace />citySearch">
		<option value=""><liferay-ui:message key="city" /></option>
	</select>

	<input id="<portlet:namespace />nameSearch" placeholder="<liferay-ui:message key="hospital-name" />" type="text" />

	<button id="<portlet:namespace />search" type="button"><liferay-ui:message key="search" /></button>

	<div id="<portlet:namespace />map" style="height: 400px;"></div>

	<ul id="<portlet:namespace />list"></ul>

	<button disabled id="<portlet:namespace />previous" type="button"><liferay-ui:message key="previous" /></button>
	<button disabled id="<portlet:namespace />next" type="button"><liferay-ui:message key="next" /></button>
</div>

<script src="https://maps.googleapis.com/maps/api/js?key=<c:out value="${gmapsKey}" /><c:if test="${usePlaceApi}">&libraries=places</c:if>"></script>

<script>
	(function() {
		var ns = '<portlet:namespace />';
		var authToken = '<c:out value="${authToken}" />';
		var isDev = ${isDev == true};
		var usePlaceApi = ${usePlaceApi == true};
		var displayItem = <%= NearbyHospitalConstant.DISPLAY_ITEM %>;

		var hospitals = [];
		var infoWindow = new google.maps.InfoWindow();
		var map = new google.maps.Map(byId('map'), {center: {lat: -6.2, lng: 106.8}, zoom: 11});
		var markers = [];
		var page = 0;
		var position = null;

		function addMarker(lat, lng, icon, info) {
			var marker = new google.maps.Marker({icon: icon, map: map, position: {lat: Number(lat), lng: Number(lng)}});

			marker.addListener('click', function() {
				infoWindow.setContent(info);
				infoWindow.open(map, marker);
			});

			markers.push(marker);
		}

		function byId(id) {
			return document.getElementById(ns + id);
		}

		function call(url, parameters, callback) {
			var formData = new FormData();

			parameters.authToken = authToken;

			Object.keys(parameters).forEach(function(key) {
				formData.append(ns + key, parameters[key]);
			});

			fetch(url, {body: formData, credentials: 'include', method: 'POST'}).then(function(response) {
				return response.json();
			}).then(function(json) {
				if (isDev) {
					console.log(url, parameters, json);
				}

				byId('error').classList.toggle('hide', json.status != 500);
				byId('error').textContent = json.errorMessage || '';

				if (json.status == 200) {
					callback(json);
				}
			});
		}

		function findPlace(hospital) {
			new google.maps.places.PlacesService(map).findPlaceFromQuery({fields: ['geometry'], query: hospital.nameCity}, function(results, status) {
				if (status != google.maps.places.PlacesServiceStatus.OK) {
					return;
				}

				var location = results[0].geometry.location;
				var parameters = {lat: location.lat(), loc: hospital.locationId, lon: location.lng()};

				if (position) {
					parameters.currLat = position.lat;
					parameters.currLng = position.lng;
				}

				call('${validateLocationURL}', parameters, function(json) {
					addMarker(json.location.lat, json.location.lon, json.location.icon, json.location.info);
				});
			});
		}

		function showPage() {
			var list = byId('list');

			list.innerHTML = hospitals.length ? '' : '<li><liferay-ui:message key="no-hospital-found" /></li>';

			hospitals.slice(page * displayItem, (page + 1) * displayItem).forEach(function(hospital) {
				var item = document.createElement('li');
				var distance = (hospital.distance < <%= NearbyHospitalConstant.UNKNOWN_RADIUS %>) ? hospital.distance.toFixed(1) + ' km - ' : '';

				item.textContent = [hospital.name, hospital.address, '<liferay-ui:message key="phone" />: ' + hospital.primaryPhone, distance + hospital.category + (hospital.bothFlag ? ', ' + hospital.category2 : '')].join(' - ');

				list.appendChild(item);
			});

			byId('previous').disabled = (page == 0);
			byId('next').disabled = ((page + 1) * displayItem >= hospitals.length);
		}

		byId('next').addEventListener('click', function() {
			page++;
			showPage();
		});

		byId('previous').addEventListener('click', function() {
			page--;
			showPage();
		});

		byId('provinceSearch').addEventListener('change', function() {
			call('${fetchCityURL}', {provinceSearch: this.value}, function(json) {
				var citySearch = byId('citySearch');

				citySearch.length = 1;

				(json.cityList || []).forEach(function(city) {
					citySearch.add(new Option(city, city));
				});
			});
		});

		byId('search').addEventListener('click', function() {
			var parameters = {citySearch: byId('citySearch').value, nameSearch: byId('nameSearch').value, provinceSearch: byId('provinceSearch').value};

			if (position) {
				parameters.currentLat = position.lat;
				parameters.currentLong = position.lng;
			}

			call('${fetchMapsURL}', parameters, function(json) {
				markers.forEach(function(marker) {
					marker.setMap(null);
				});

				hospitals = json.mapsData;
				markers = [];
				page = 0;

				hospitals.forEach(function(hospital) {
					if (hospital.lat && hospital.lon) {
						addMarker(hospital.lat, hospital.lon, hospital.icon, hospital.info);
					}
					else if (usePlaceApi) {
						findPlace(hospital);
					}
				});

				showPage();
			});
		});

		if (navigator.geolocation) {
			navigator.geolocation.getCurrentPosition(function(geolocationPosition) {
				position = {lat: geolocationPosition.coords.latitude, lng: geolocationPosition.coords.longitude};

				map.setCenter(position);

				new google.maps.Marker({icon: '<%= request.getContextPath() + NearbyHospitalConstant.ICON_POSITION %>', map: map, position: position, title: '<liferay-ui:message key="your-position" />'});
			});
		}
	})();
</script>

/**
 * Stand-in for the maker's directory service module (svc.amfs.directory),
 * which can't be had: the locations in the table LOCATION.
 */
package svc.amfs.directory.service;

import com.liferay.portal.kernel.dao.orm.Order;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.Validator;

import java.sql.SQLException;

import java.util.ArrayList;
import java.util.List;

import svc.amfs.StandInDatabase;
import svc.amfs.directory.model.Location;

public class LocationLocalServiceUtil {

	public static List<String> getDataFilterCity(
			String directoryCode, String province)
		throws SQLException {

		return StandInDatabase.execute(
			"SELECT DISTINCT CITY FROM LOCATION WHERE DIRECTORY_CODE = ? AND " +
				"PROVINCE = ? ORDER BY CITY",
			resultSet -> resultSet.getString(1), directoryCode, province);
	}

	public static List<String> getDataFilterProvince(String directoryCode)
		throws SQLException {

		return StandInDatabase.execute(
			"SELECT DISTINCT PROVINCE FROM LOCATION WHERE DIRECTORY_CODE = ? " +
				"ORDER BY PROVINCE",
			resultSet -> resultSet.getString(1), directoryCode);
	}

	public static Location getLocation(long locationId)
		throws PortalException, SQLException {

		List<Location> locations = StandInDatabase.execute(
			"SELECT * FROM LOCATION WHERE LOCATION_ID = ?", Location::new,
			locationId);

		if (locations.isEmpty()) {
			throw new PortalException(
				"No Location exists with the primary key " + locationId);
		}

		return locations.get(0);
	}

	public static List<Location> getLocations(
			int start, int end, Order order, long groupId, String directoryCode,
			String docCategory, String province, String city, String name)
		throws SQLException {

		StringBuilder sb = new StringBuilder(
			"SELECT * FROM LOCATION WHERE DIRECTORY_CODE = ?");
		List<Object> parameters = new ArrayList<>();

		parameters.add(directoryCode);

		if (groupId != 0) {
			sb.append(" AND GROUP_ID = ?");
			parameters.add(groupId);
		}

		if (Validator.isNotNull(docCategory)) {
			sb.append(" AND DOC_CATEGORY = ?");
			parameters.add(docCategory);
		}

		if (Validator.isNotNull(province)) {
			sb.append(" AND PROVINCE = ?");
			parameters.add(province);
		}

		if (Validator.isNotNull(city)) {
			sb.append(" AND CITY = ?");
			parameters.add(city);
		}

		if (Validator.isNotNull(name)) {
			sb.append(" AND LOWER(NAME) LIKE ?");
			parameters.add("%" + name.toLowerCase() + "%");
		}

		if (order != null) {
			sb.append(" ORDER BY ");
			sb.append(order);
		}

		return ListUtil.subList(
			StandInDatabase.execute(
				sb.toString(), Location::new, parameters.toArray()),
			start, end);
	}

	public static Location updateLocation(Location location)
		throws SQLException {

		StandInDatabase.execute(
			"UPDATE LOCATION SET LATITUDE = ?, LONGITUDE = ? WHERE " +
				"LOCATION_ID = ?",
			null, location.getLatitude(), location.getLongitude(),
			location.getLocationId());

		return location;
	}

}

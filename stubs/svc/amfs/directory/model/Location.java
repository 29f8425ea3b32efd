/**
 * Stand-in for the maker's directory service module (svc.amfs.directory),
 * which can't be had: a row of the table LOCATION.
 */
package svc.amfs.directory.model;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Location {

	public Location(ResultSet resultSet) throws SQLException {
		_locationId = resultSet.getLong("LOCATION_ID");
		_name = resultSet.getString("NAME");
		_address = resultSet.getString("ADDRESS");
		_telp = resultSet.getString("TELP");
		_city = resultSet.getString("CITY");
		_latitude = resultSet.getString("LATITUDE");
		_longitude = resultSet.getString("LONGITUDE");
		_amfs = resultSet.getBoolean("AMFS");
		_magi = resultSet.getBoolean("MAGI");
		_categoryType = resultSet.getString("CATEGORY_TYPE");
	}

	public String getAddress() {
		return _address;
	}

	public boolean getAmfs() {
		return _amfs;
	}

	public String getCategoryType() {
		return _categoryType;
	}

	public String getCity() {
		return _city;
	}

	public String getLatitude() {
		return _latitude;
	}

	public long getLocationId() {
		return _locationId;
	}

	public String getLongitude() {
		return _longitude;
	}

	public boolean getMagi() {
		return _magi;
	}

	public String getName() {
		return _name;
	}

	public String getTelp() {
		return _telp;
	}

	public void setLatitude(String latitude) {
		_latitude = latitude;
	}

	public void setLongitude(String longitude) {
		_longitude = longitude;
	}

	private final String _address;
	private final boolean _amfs;
	private final String _categoryType;
	private final String _city;
	private String _latitude;
	private final long _locationId;
	private String _longitude;
	private final boolean _magi;
	private final String _name;
	private final String _telp;

}

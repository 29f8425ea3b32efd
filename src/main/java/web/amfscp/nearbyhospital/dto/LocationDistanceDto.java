/*
 * Holds a Location together with a distance value; both are set once in the constructor and only
 * read through getters afterwards.
 */
package web.amfscp.nearbyhospital.dto;

import svc.amfs.directory.model.Location;

public class LocationDistanceDto {
	private Location location;
	private double distance;

	public LocationDistanceDto(Location location, double distance) {
		this.location = location;
		this.distance = distance;
	}

	public Location getLocation() {
		return location;
	}

	public double getDistance() {
		return distance;
	}
}

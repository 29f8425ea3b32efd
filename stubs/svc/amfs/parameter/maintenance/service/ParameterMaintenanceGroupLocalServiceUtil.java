/**
 * Stand-in for the maker's parameter maintenance service module
 * (svc.amfs.parameter.maintenance), which can't be had: the groups in the
 * table PARAMETER_MAINTENANCE_GROUP.
 */
package svc.amfs.parameter.maintenance.service;

import java.sql.SQLException;

import java.util.List;

import svc.amfs.StandInDatabase;
import svc.amfs.parameter.maintenance.model.ParameterMaintenanceGroup;

public class ParameterMaintenanceGroupLocalServiceUtil {

	public static ParameterMaintenanceGroup findByCode(String code)
		throws SQLException {

		List<ParameterMaintenanceGroup> groups = StandInDatabase.execute(
			"SELECT ID FROM PARAMETER_MAINTENANCE_GROUP WHERE CODE = ?",
			resultSet -> new ParameterMaintenanceGroup(resultSet.getLong(1)),
			code);

		if (groups.isEmpty()) {
			return null;
		}

		return groups.get(0);
	}

}

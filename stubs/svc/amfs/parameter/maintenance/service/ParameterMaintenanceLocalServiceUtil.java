/**
 * Stand-in for the maker's parameter maintenance service module
 * (svc.amfs.parameter.maintenance), which can't be had: the parameters in the
 * table PARAMETER_MAINTENANCE.
 */
package svc.amfs.parameter.maintenance.service;

import java.sql.SQLException;

import java.util.List;

import svc.amfs.StandInDatabase;
import svc.amfs.parameter.maintenance.model.ParameterMaintenance;

public class ParameterMaintenanceLocalServiceUtil {

	public static List<ParameterMaintenance> findByParameterMaintenanceGroupId(
			long parameterMaintenanceGroupId)
		throws SQLException {

		return StandInDatabase.execute(
			"SELECT PARAM_CODE, PARAM_VALUE FROM PARAMETER_MAINTENANCE WHERE " +
				"GROUP_ID = ?",
			resultSet -> new ParameterMaintenance(
				resultSet.getString(1), resultSet.getString(2)),
			parameterMaintenanceGroupId);
	}

}

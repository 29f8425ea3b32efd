/**
 * Stand-in for the maker's parameter maintenance service module
 * (svc.amfs.parameter.maintenance), which can't be had: a row of the table
 * PARAMETER_MAINTENANCE_GROUP.
 */
package svc.amfs.parameter.maintenance.model;

public class ParameterMaintenanceGroup {

	public ParameterMaintenanceGroup(long parameterMaintenanceGroupId) {
		_parameterMaintenanceGroupId = parameterMaintenanceGroupId;
	}

	public long getParameterMaintenanceGroupId() {
		return _parameterMaintenanceGroupId;
	}

	private final long _parameterMaintenanceGroupId;

}

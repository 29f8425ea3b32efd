/**
 * Stand-in for the maker's parameter maintenance service module
 * (svc.amfs.parameter.maintenance), which can't be had: a row of the table
 * PARAMETER_MAINTENANCE.
 */
package svc.amfs.parameter.maintenance.model;

public class ParameterMaintenance {

	public ParameterMaintenance(String paramCode, String paramValue) {
		_paramCode = paramCode;
		_paramValue = paramValue;
	}

	public String getParamCode() {
		return _paramCode;
	}

	public String getParamValue() {
		return _paramValue;
	}

	private final String _paramCode;
	private final String _paramValue;

}

/**
 * Stand-in for the maker's common library (api.common.amfscp), which can't be
 * had: a failed security check, whose message reaches the user as it is.
 */
package api.common.amfscp.exception;

public class SecurityCheckException extends Exception {

	public SecurityCheckException(String message) {
		super(message);
	}

}

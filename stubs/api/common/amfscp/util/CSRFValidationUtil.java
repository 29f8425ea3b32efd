/**
 * Stand-in for the maker's common library (api.common.amfscp), which can't be
 * had: issues the token that a portlet session's resource calls must carry.
 */
package api.common.amfscp.util;

import java.util.UUID;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

public class CSRFValidationUtil {

	public static final String AUTH_TOKEN = "authToken";

	public static String authToken(PortletRequest portletRequest) {
		PortletSession portletSession = portletRequest.getPortletSession();

		String authToken = (String)portletSession.getAttribute(AUTH_TOKEN);

		if (authToken == null) {
			authToken = UUID.randomUUID().toString();

			portletSession.setAttribute(AUTH_TOKEN, authToken);
		}

		return authToken;
	}

}

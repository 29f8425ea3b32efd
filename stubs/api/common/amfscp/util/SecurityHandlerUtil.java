/**
 * Stand-in for the maker's common library (api.common.amfscp), which can't be
 * had: a render passes; any other call must carry its session's token in the
 * parameter authToken.
 */
package api.common.amfscp.util;

import api.common.amfscp.exception.SecurityCheckException;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

public class SecurityHandlerUtil {

	public static void check(
			PortletRequest portletRequest, PortletResponse portletResponse,
			boolean render)
		throws SecurityCheckException {

		if (render) {
			return;
		}

		Object authToken = portletRequest.getPortletSession().getAttribute(
			CSRFValidationUtil.AUTH_TOKEN);

		if ((authToken == null) ||
			!authToken.equals(
				portletRequest.getParameter(CSRFValidationUtil.AUTH_TOKEN))) {

			throw new SecurityCheckException(
				"Your request failed the security check: reload the page");
		}
	}

}

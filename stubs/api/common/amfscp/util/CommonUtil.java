/**
 * Stand-in for the maker's common library (api.common.amfscp), which can't be
 * had: messages from the portlet's content.Language, and the setting
 * amfscp.dev (a system property, false by default).
 */
package api.common.amfscp.util;

import com.liferay.portal.kernel.util.ResourceBundleUtil;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.portlet.PortletRequest;

public class CommonUtil {

	public static String getMessage(
		String key, String[] arguments, Locale locale, String portletName) {

		if (key == null) {
			return null;
		}

		String message = ResourceBundleUtil.getString(
			ResourceBundle.getBundle("content.Language", locale), key,
			(Object[])arguments);

		if (message == null) {
			return key;
		}

		return message;
	}

	public static boolean isDev(PortletRequest portletRequest) {
		return Boolean.getBoolean("amfscp.dev");
	}

}

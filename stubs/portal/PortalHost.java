/**
 * Stand-in for the Liferay portal, the host that can't be had, and the
 * program's start. It hands the kernel's *Util classes what the portal gives
 * them (large interfaces as proxies that answer only what is called), gives
 * the service stand-ins their DataSource (the setting nearbyhospital.jdbc.url,
 * H2 in memory by default) filled by stubs/amfs-sample.sql, starts the
 * portlet and its resource commands as their @Component say, and acts as one
 * browser session: main renders the portlet, then serves each argument, such
 * as /fetchCity?provinceSearch=Jawa%20Barat, as a resource call carrying the
 * render's authToken.
 */
package portal;

import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.dao.orm.Order;
import com.liferay.portal.kernel.dao.orm.OrderFactory;
import com.liferay.portal.kernel.dao.orm.OrderFactoryUtil;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactory;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.model.PortletApp;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCResourceCommand;
import com.liferay.portal.kernel.service.PortletLocalService;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.Html;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletConfig;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletContext;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletSession;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderResponse;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockResourceRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockResourceResponse;
import com.liferay.registry.collections.ServiceTrackerMap;
import com.liferay.registry.collections.ServiceTrackerMapFactory;
import com.liferay.registry.collections.ServiceTrackerMapFactoryUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import java.net.URLDecoder;

import java.sql.Connection;
import java.sql.Statement;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.h2.jdbcx.JdbcDataSource;

import org.json.JSONString;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.util.HtmlUtils;

import web.amfscp.nearbyhospital.constants.MVCCommandNames;
import web.amfscp.nearbyhospital.constants.NearbyHospitalPortletKeys;
import web.amfscp.nearbyhospital.portlet.NearbyHospitalPortlet;
import web.amfscp.nearbyhospital.resource.NearbyHospitalGetCityResource;
import web.amfscp.nearbyhospital.resource.NearbyHospitalGmapsResource;
import web.amfscp.nearbyhospital.resource.ValidateLocationResource;

public class PortalHost {

	public static void main(String[] arguments) throws Exception {
		PortalHost portalHost = new PortalHost();

		MockRenderRequest renderRequest = new MockRenderRequest();

		MockRenderResponse renderResponse = portalHost.render(renderRequest);

		System.out.println("title: " + renderResponse.getTitle());

		for (String name :
				Collections.list(renderRequest.getAttributeNames())) {

			if (!name.equals(WebKeys.THEME_DISPLAY) &&
				!name.startsWith("javax.portlet.")) {

				System.out.println(
					name + ": " + renderRequest.getAttribute(name));
			}
		}

		System.out.println("view: " + renderResponse.getIncludedUrl());

		for (String argument : arguments) {
			System.out.println(
				argument + " -> " + portalHost.serveResource(argument));
		}
	}

	public PortalHost() throws Exception {
		// Every property lookup returns null here, whereas Liferay's PropsUtil answers from the
		// portal's configured properties.
		PropsUtil.setProps(
			_proxy(Props.class, (proxy, method, arguments) -> null));

		// Calls without arguments give an empty org.json-backed object (an array for
		// createJSONArray); any call with arguments throws, whereas Liferay's JSONFactory also
		// parses text.
		new JSONFactoryUtil().setJSONFactory(
			_proxy(
				JSONFactory.class,
				(proxy, method, arguments) -> {
					if (arguments != null) {
						throw _unsupported(method);
					}
					else if (method.getName().equals("createJSONArray")) {
						return _toJSON(new org.json.JSONArray());
					}

					return _toJSON(new org.json.JSONObject());
				}));

		new HtmlUtil().setHtml(
			_proxy(
				Html.class,
				(proxy, method, arguments) -> {
					// Every one-argument escape method maps to the same Spring HTML escaping,
					// whereas Liferay's Html gives escapeJS, escapeURL and escapeAttribute their
					// own rules; all other methods throw.
					if (!method.getName().startsWith("escape") ||
						(arguments.length != 1)) {

						throw _unsupported(method);
					}

					return HtmlUtils.htmlEscape((String)arguments[0]);
				}));

		new OrderFactoryUtil().setOrderFactory(
			_proxy(
				OrderFactory.class,
				(proxy, method, arguments) -> new Order() {

					@Override
					public String toString() {
						return arguments[0] + " " +
							method.getName().toUpperCase();
					}

				}));

		ResourceBundle resourceBundle = ResourceBundle.getBundle(
			"content.Language", _LOCALE);

		new PortalUtil().setPortal(
			_wrap(
				Portal.class, null, "getHttpServletRequest",
				_httpServletRequest, "getOriginalServletRequest",
				_httpServletRequest, "getLiferayPortletRequest",
				_wrap(
					LiferayPortletRequest.class, null, "getPlid", 0L,
					"getPortletName", _PORTLET_NAME),
				"getPortletTitle",
				resourceBundle.getString(
					"javax.portlet.title." + _PORTLET_NAME)));

		PortalBeanLocatorUtil.setBeanLocator(
			_wrap(
				BeanLocator.class, null, "getClassLoader",
				PortalHost.class.getClassLoader(), "locate",
				_wrap(
					PortletLocalService.class, null, "getPortletApp",
					_wrap(PortletApp.class, null, "isWARFile", true))));

		_mvcResourceCommands.put(
			MVCCommandNames.FETCH_CITY_RESOURCE,
			new NearbyHospitalGetCityResource());
		_mvcResourceCommands.put(
			MVCCommandNames.FETCH_MAPS_RESOURCE,
			new NearbyHospitalGmapsResource());
		_mvcResourceCommands.put(
			MVCCommandNames.VALIDATE_LOCATION_RESOURCE,
			new ValidateLocationResource());

		ServiceTrackerMapFactoryUtil.setServiceTrackerMapFactory(
			_proxy(
				ServiceTrackerMapFactory.class,
				(proxy, method, arguments) -> _proxy(
					ServiceTrackerMap.class,
					(mapProxy, mapMethod, mapArguments) -> {
						if (mapMethod.getName().equals("close")) {
							return null;
						}
						else if (mapMethod.getName().equals("getService")) {
							// Only maps over MVCResourceCommand answer, and only from the three
							// commands registered above; other maps give null, and any method but
							// close and getService throws, while Liferay's map tracks registered
							// OSGi services.
							if (arguments[0] != MVCResourceCommand.class) {
								return null;
							}

							return _mvcResourceCommands.get(mapArguments[0]);
						}

						throw _unsupported(mapMethod);
					})));

		JdbcDataSource jdbcDataSource = new JdbcDataSource();

		jdbcDataSource.setURL(
			System.getProperty(
				"nearbyhospital.jdbc.url",
				"jdbc:h2:mem:amfs;DB_CLOSE_DELAY=-1"));

		new InfrastructureUtil().setDataSource(jdbcDataSource);

		try (Connection connection = DataAccess.getConnection();
			Statement statement = connection.createStatement()) {

			statement.execute("RUNSCRIPT FROM 'stubs/amfs-sample.sql'");
		}

		MockPortletConfig portletConfig = new MockPortletConfig(
			new MockPortletContext("classpath:META-INF/resources"),
			_PORTLET_NAME);

		portletConfig.addInitParameter("template-path", "/");
		portletConfig.addInitParameter("view-template", "/view.jsp");

		_portlet.init(
			_wrap(
				LiferayPortletConfig.class, portletConfig, "getPortletId",
				_PORTLET_NAME));
	}

	public MockRenderResponse render(MockRenderRequest renderRequest)
		throws Exception {

		MockRenderResponse renderResponse = new MockRenderResponse();

		_portlet.render(_prepare(renderRequest), renderResponse);

		_authToken = (String)renderRequest.getAttribute("authToken");

		return renderResponse;
	}

	public String serveResource(String call) throws Exception {
		String[] parts = call.split("\\?", 2);

		MockResourceRequest resourceRequest = new MockResourceRequest(
			parts[0]);

		resourceRequest.setParameter("authToken", _authToken);

		if (parts.length > 1) {
			for (String parameter : parts[1].split("&")) {
				String[] pair = parameter.split("=", 2);

				resourceRequest.setParameter(
					URLDecoder.decode(pair[0], "UTF-8"),
					URLDecoder.decode((pair.length > 1) ? pair[1] : "", "UTF-8"));
			}
		}

		MockResourceResponse resourceResponse = new MockResourceResponse();

		_portlet.serveResource(_prepare(resourceRequest), resourceResponse);

		return resourceResponse.getContentAsString().trim();
	}

	private static <T> T _proxy(
		Class<T> clazz, InvocationHandler invocationHandler) {

		return clazz.cast(
			Proxy.newProxyInstance(
				PortalHost.class.getClassLoader(), new Class<?>[] {clazz},
				invocationHandler));
	}

	private static Object _toJSON(Object json) {
		Class<?> clazz = JSONObject.class;

		if (json instanceof org.json.JSONArray) {
			clazz = JSONArray.class;
		}

		return Proxy.newProxyInstance(
			PortalHost.class.getClassLoader(),
			new Class<?>[] {clazz, JSONString.class},
			(proxy, method, arguments) -> {
				// Only toString, toJSONString, put and equals work, and equals compares identity;
				// Liferay's JSON objects also offer getters and more.
				if (method.getName().equals("toJSONString") ||
					method.getName().equals("toString")) {

					return json.toString();
				}
				else if (method.getName().equals("equals")) {
					return proxy == arguments[0];
				}
				else if (!method.getName().equals("put")) {
					throw _unsupported(method);
				}
				else if (json instanceof org.json.JSONArray) {
					((org.json.JSONArray)json).put(arguments[0]);
				}
				else {
					((org.json.JSONObject)json).put(
						(String)arguments[0], arguments[1]);
				}

				return proxy;
			});
	}

	private static UnsupportedOperationException _unsupported(Method method) {
		return new UnsupportedOperationException(
			"The portal stand-in does not serve " + method);
	}

	private static <T> T _wrap(
		Class<T> clazz, Object object, Object... answers) {

		return _proxy(
			clazz,
			(proxy, method, arguments) -> {
				for (int i = 0; i < answers.length; i += 2) {
					if (method.getName().equals(answers[i])) {
						return answers[i + 1];
					}
				}

				if (object == null) {
					throw _unsupported(method);
				}

				Class<?> objectClass = object.getClass();

				Method objectMethod = objectClass.getMethod(
					method.getName(), method.getParameterTypes());

				return objectMethod.invoke(object, arguments);
			});
	}

	private <T extends MockPortletRequest> T _prepare(T portletRequest) {
		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setLocale(_LOCALE);

		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		portletRequest.setSession(_portletSession);

		return portletRequest;
	}

	private static final Locale _LOCALE = Locale.US;

	private static final String _PORTLET_NAME =
		NearbyHospitalPortletKeys.NEARBY_HOSPITAL_PORTLET;

	private String _authToken;
	private final HttpServletRequest _httpServletRequest =
		new MockHttpServletRequest();
	private final Map<String, MVCResourceCommand> _mvcResourceCommands =
		new HashMap<>();
	private final NearbyHospitalPortlet _portlet = new NearbyHospitalPortlet();
	private final MockPortletSession _portletSession = new MockPortletSession();

}

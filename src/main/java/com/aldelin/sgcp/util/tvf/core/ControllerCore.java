package com.aldelin.sgcp.util.tvf.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;
import android.view.View;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.annotation.Type;
import com.aldelin.sgcp.util.tvf.IViewBehavioralControl;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * ControllerCore: reads the form configurations that ViewBehavioralController applies to a layout,
 * and finds the behaviours (util.tvf.behavior) that take over typed views.
 *
 * <h3>Where a configuration lives</h3>
 * A configuration named {@code Name} (the name handed to {@code applyConfig(root, "Name")}) is the
 * data file {@code res/raw/tvf_name.xml}: "tvf_" followed by the name in lower case
 * ({@code Evaluate_My_Issue} -> {@code res/raw/tvf_evaluate_my_issue.xml}). Each area writes its own.
 *
 * <h3>Format</h3>
 * <pre>
 * &lt;config&gt;
 *     &lt;view id="issue_name" key="issue_name" requestKey="issue.subject"
 *           required="true" requiredRemind="@string/input_issue_name" maxLength="50" /&gt;
 *     &lt;view id="issue_scale" requestKey="issue.issueKind.id" type="optional" /&gt;
 * &lt;/config&gt;
 * </pre>
 * One {@code <view>} per view, in the order they are applied. Attributes:
 * <ul>
 * <li>{@code id} (required): the name of the view's android:id in the layout ({@code R.id.issue_name}).
 * The data source of a ViewBehavioralController (getConvenientDataSource) is keyed by this id;
 * a behaviour's option source sits under the id and its chosen value under the negated id.</li>
 * <li>{@code key}: the name of the field in the string-keyed data source (getDataSource; the chosen
 * value of an option under "oc" + key), also handed to option and check listeners. Default: the id name.</li>
 * <li>{@code requestKey}: the request parameter the view's value is sent under
 * (getRequestParams); empty or absent: the view sends nothing. A prefix set by
 * {@link #setPrefix} (ViewBehavioralController(prefix)) is put before it.</li>
 * <li>{@code type}: the behaviour that takes over the view, the {@link Type} name of a class in
 * util.tvf.behavior: {@code optional} (pick one from a list or a dictionary: the option source is a
 * List of PropertyDictSimple / NameValuePair, or the String name of a dictionary fetched by
 * action_dicts), {@code multi_optional} (pick several), {@code checkbox}. Absent: the view's text is
 * filled from the data source and read back as the request value.</li>
 * <li>{@code visible}: {@code visible} (default), {@code invisible} or {@code gone}.</li>
 * <li>{@code required}: {@code true} makes an empty value fail validateRequestParams.</li>
 * <li>{@code requiredRemind}: the message shown when the value is missing or fails its check;
 * text or {@code @string/name}.</li>
 * <li>{@code validateMethod}: the name of a static {@code boolean m(String)} of util.Utils that checks
 * a non-empty value ({@code validateMobile}, {@code iDCardValidate}).</li>
 * <li>{@code minLength}, {@code maxLength}: inclusive bounds of the value's length.</li>
 * <li>{@code addClearSelection}: {@code true} gives an option dialog an entry that clears the choice.</li>
 * <li>{@code customMethod}: {@code full.class.Name#method}, a static {@code boolean method(View, Object)}
 * called with the view and its data before it is filled; returning true means it filled the view
 * itself.</li>
 * </ul>
 */
public class ControllerCore {

	/** The package whose {@link Type}-annotated classes are the behaviours. */
	private static final String BEHAVIOR_PACKAGE = "com.aldelin.sgcp.util.tvf.behavior";
	private static final String FILE_PREFIX = "tvf_";

	private static String sPrefix;
	private static List<Class<?>> sBehaviorClasses;

	/**
	 * One configured view, as read from a {@code <view>} element.
	 */
	public static class ViewAttribute {
		public int viewId;
		public String key = "";
		public String requestKey = "";
		public String type = "";
		public String visible = "visible";
		public boolean required;
		public String requiredRemind = "";
		public String validateMethoid = "";
		public int minLength = 0;
		public int maxLength = Integer.MAX_VALUE;
		public boolean addClearSelection;
		public String customMethod = "";
	}

	/**
	 * The prefix put before every requestKey of the configurations read after this call; null for none.
	 */
	public static void setPrefix(String prefix) {
		sPrefix = prefix;
	}

	/**
	 * Reads the configuration named configName, keyed by view id in the file's order.
	 */
	public static LinkedHashMap<Integer, ViewAttribute> read(String configName) {
		Context context = GlobalApplication.getInstance();
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		int rawId = res.getIdentifier(FILE_PREFIX + configName.toLowerCase(Locale.US), "raw", pkg);
		if (rawId == 0)
			throw new IllegalArgumentException("No form configuration named " + configName);
		LinkedHashMap<Integer, ViewAttribute> attrs = new LinkedHashMap<Integer, ViewAttribute>();
		InputStream in = res.openRawResource(rawId);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG || !"view".equals(parser.getName()))
					continue;
				ViewAttribute attr = new ViewAttribute();
				String idName = parser.getAttributeValue(null, "id");
				attr.viewId = res.getIdentifier(idName, "id", pkg);
				if (attr.viewId == 0)
					throw new IllegalArgumentException(configName + ": no view id named " + idName);
				attr.key = value(parser, "key", idName);
				attr.requestKey = value(parser, "requestKey", "");
				if (attr.requestKey.length() > 0 && sPrefix != null)
					attr.requestKey = sPrefix + attr.requestKey;
				attr.type = value(parser, "type", "");
				attr.visible = value(parser, "visible", attr.visible);
				attr.required = Boolean.parseBoolean(value(parser, "required", "false"));
				attr.requiredRemind = text(context, value(parser, "requiredRemind", ""));
				attr.validateMethoid = value(parser, "validateMethod", "");
				attr.minLength = Integer.parseInt(value(parser, "minLength", "0"));
				attr.maxLength = Integer.parseInt(value(parser, "maxLength", String.valueOf(Integer.MAX_VALUE)));
				attr.addClearSelection = Boolean.parseBoolean(value(parser, "addClearSelection", "false"));
				attr.customMethod = value(parser, "customMethod", "");
				attrs.put(attr.viewId, attr);
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Form configuration " + configName + " can not be read", e);
		} finally {
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
		return attrs;
	}

	private static String value(XmlPullParser parser, String name, String def) {
		String v = parser.getAttributeValue(null, name);
		return v == null ? def : v;
	}

	private static String text(Context context, String value) {
		if (value.startsWith("@string/")) {
			int id = context.getResources().getIdentifier(value.substring(8), "string", context.getPackageName());
			if (id != 0)
				return context.getString(id);
		}
		return value;
	}

	/**
	 * A new instance of every behaviour in util.tvf.behavior, keyed by its {@link Type} name. Each
	 * controller gets its own, since a behaviour keeps the controller it last served.
	 */
	public static HashMap<String, IViewBehavioralControl> getAllClasseInstanceInPkg() {
		HashMap<String, IViewBehavioralControl> controls = new HashMap<String, IViewBehavioralControl>();
		for (Class<?> c : behaviorClasses()) {
			try {
				controls.put(c.getAnnotation(Type.class).type(), (IViewBehavioralControl) c.newInstance());
			} catch (Exception e) {
				Debug.Log(e);
			}
		}
		return controls;
	}

	private static synchronized List<Class<?>> behaviorClasses() {
		if (sBehaviorClasses != null)
			return sBehaviorClasses;
		List<String> names = new ArrayList<String>();
		ClassLoader loader = ControllerCore.class.getClassLoader();
		String path = BEHAVIOR_PACKAGE.replace('.', '/');
		try {
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					String[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).list();
					for (String f : files != null ? files : new String[0])
						names.add(BEHAVIOR_PACKAGE + "." + f);
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
						String n = e.nextElement().getName();
						if (n.startsWith(path + "/") && n.indexOf('/', path.length() + 1) < 0)
							names.add(n.replace('/', '.'));
					}
				}
			}
			if (names.isEmpty()) {
				// On a device the classes sit in the app's dex file, which the class loader does not list.
				@SuppressWarnings("deprecation")
				dalvik.system.DexFile dex = new dalvik.system.DexFile(GlobalApplication.getInstance().getPackageCodePath());
				try {
					for (Enumeration<String> e = dex.entries(); e.hasMoreElements(); ) {
						String n = e.nextElement();
						if (n.startsWith(BEHAVIOR_PACKAGE + ".") && n.indexOf('.', BEHAVIOR_PACKAGE.length() + 1) < 0)
							names.add(n + ".class");
					}
				} finally {
					dex.close();
				}
			}
		} catch (Exception e) {
			Debug.Log(e);
		}
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String n : names) {
			if (!n.endsWith(".class") || n.contains("$"))
				continue;
			try {
				Class<?> c = Class.forName(n.substring(0, n.length() - 6), true, loader);
				if (c.isAnnotationPresent(Type.class) && IViewBehavioralControl.class.isAssignableFrom(c))
					classes.add(c);
			} catch (Throwable e) {
				Debug.Log(e);
			}
		}
		sBehaviorClasses = classes;
		return classes;
	}

	/**
	 * Calls the attribute's customMethod with the view and its data.
	 *
	 * @return true when the method filled the view itself, so the default fill is skipped
	 */
	public static boolean invokeCustomMethod(ViewAttribute attr, View view, Object srcData) {
		if (!Utils.validateString(attr.customMethod))
			return false;
		String[] parts = attr.customMethod.split("#");
		try {
			Method m = Class.forName(parts[0]).getMethod(parts[1], View.class, Object.class);
			return Boolean.TRUE.equals(m.invoke(null, view, srcData));
		} catch (Exception e) {
			Debug.Log(e);
			return false;
		}
	}
}

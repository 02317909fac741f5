/*
 * STAND-IN for the Appium server and the device behind it (not Appium's code). See README.md,
 * "Stand-ins". It speaks the JSON Wire Protocol as Selenium 2.42 sends it, under /wd/hub, and
 * serves only the calls this project makes. The app under test is the XML file named by the "app"
 * capability (for an app folder such as an iOS .app, its file screen.xml): a screen whose element
 * names are view classes, with the attributes resource-id, name, text, bounds="[x1,y1][x2,y2]",
 * enabled, displayed, and for pickers values (comma separated). What the device is told to do
 * (clicks, taps, keys, swipes, scripts) is written to the --log file, one line each.
 */
package stubs.appium;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppiumServer {

	private static final Pattern BOUNDS = Pattern.compile("\\[(-?\\d+),(-?\\d+)\\]\\[(-?\\d+),(-?\\d+)\\]");
	private static final Pattern AU_ELEMENT = Pattern.compile("au\\.getElement\\('([^']*)'\\)\\.(\\w+)\\((?:\\{tapCount:(\\d+)\\})?\\);?");
	private static final Pattern KEYBOARD = Pattern.compile(
			"UIATarget\\.localTarget\\(\\)\\.frontMostApp\\(\\)\\.keyboard\\(\\)\\.(?:typeString\\(\"(.*)\"\\)|keys\\(\\)\\.firstWithName\\(\"(.*)\"\\)\\.tap\\(\\));",
			Pattern.DOTALL);
	private static final String NUMBER_PICKER = "android.widget.NumberPicker";

	private final Gson gson = new Gson();
	private final PrintWriter log;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private String lastSessionId;

	AppiumServer(PrintWriter log) {
		this.log = log;
	}

	public static void main(String[] args) throws Exception {
		int port = 4723;
		String logFile = null;
		for (int i = 0; i < args.length - 1; i++) {
			if ("--port".equals(args[i])) {
				port = Integer.parseInt(args[i + 1]);
			} else if ("--log".equals(args[i])) {
				logFile = args[i + 1];
			}
		}
		if (logFile != null) {
			new File(logFile).getAbsoluteFile().getParentFile().mkdirs();
		}
		final PrintWriter log = new PrintWriter(logFile == null ? new PrintWriter(System.out) : new FileWriter(logFile, true), true);
		log.println("started " + String.join(" ", args));
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final AppiumServer appium = new AppiumServer(log);
		server.createContext("/wd/hub", exchange -> appium.handle(exchange));
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.stop(0);
			log.println("stopped");
		}));
		System.out.println("Appium stand-in listening on http://localhost:" + port + "/wd/hub");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		List<String> path = new ArrayList<String>(Arrays.asList(exchange.getRequestURI().getPath().substring("/wd/hub".length()).split("/")));
		path.removeIf(String::isEmpty);
		Map<?, ?> body = "POST".equals(method) ? gson.fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), Map.class) : null;
		Reply reply;
		try {
			reply = new Reply(0, route(method, path, body == null ? new HashMap<Object, Object>() : body));
		} catch (WireException e) {
			reply = new Reply(e.status, message(e.getMessage()));
		} catch (Exception e) {
			reply = new Reply(13, message(e.toString()));
		}
		if (reply.status != 0) {
			log.println("error " + reply.status + " " + method + " /" + String.join("/", path));
		}
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("sessionId", path.size() > 1 ? path.get(1) : lastSessionId);
		json.put("status", reply.status);
		json.put("value", reply.value);
		byte[] bytes = gson.toJson(json).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(reply.status == 0 ? 200 : (reply.status == 9 ? 404 : 500), bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Object route(String method, List<String> path, Map<?, ?> body) throws Exception {
		if (path.size() == 1 && "POST".equals(method) && "session".equals(path.get(0))) {
			Session session;
			try {
				session = new Session((Map<?, ?>) body.get("desiredCapabilities"));
			} catch (Exception e) {
				// as Appium answers a session it cannot create, such as one for a missing app
				throw new WireException(33, "A new session could not be created: " + e);
			}
			sessions.put(session.id, session);
			log.println("session " + session.id + " app=" + session.capabilities.get("app"));
			lastSessionId = session.id;
			return session.capabilities;
		}
		Session session = path.size() > 1 ? sessions.get(path.get(1)) : null;
		if (session == null) {
			throw new WireException(6, "No session " + path);
		}
		String command = method + " " + String.join("/", path.subList(2, path.size()));
		if (path.size() >= 4 && "element".equals(path.get(2)) && !path.get(3).isEmpty()) {
			return session.elementCommand(method, session.element(path.get(3)), path.subList(4, path.size()), body);
		}
		switch (command) {
		case "GET ":
			return session.capabilities;
		case "DELETE ":
			sessions.remove(session.id);
			log.println("quit " + session.id);
			return null;
		case "POST element":
			return session.reference(session.find(session.document, body).get(0));
		case "POST elements":
			return session.references(session.find(session.document, body));
		// Appium would navigate the device to this URL. This stub only logs it, and the screen DOM
		// stays as it was.
		case "POST url":
			log.println("url " + body.get("url"));
			return null;
		// Unlike a real device, back changes nothing here. It only writes a log line, so later
		// finds still see the same screen.
		case "POST back":
			log.println("back");
			return null;
		// Appium delivers this key code to the device. This stub only logs it, and no element's
		// text or focus changes.
		case "POST appium/device/keyevent":
			log.println("keyevent " + ((Number) body.get("keycode")).intValue());
			return null;
		case "GET orientation":
			return session.orientation;
		// Appium rotates the device. Here the value is only stored and reported back, and no
		// element's bounds are laid out again.
		case "POST orientation":
			session.orientation = (String) body.get("orientation");
			log.println("orientation " + session.orientation);
			return null;
		case "GET screenshot":
			return session.screenshot();
		case "POST execute":
			return session.execute((String) body.get("script"), (List<?>) body.get("args"));
		case "POST touch/perform":
			session.perform((List<?>) body.get("actions"));
			return null;
		// Appium serves many more JSON Wire commands. Any command not listed in this switch fails
		// here with status 9.
		default:
			throw new WireException(9, "Unknown command " + command);
		}
	}

	private static Map<String, Object> message(String message) {
		Map<String, Object> value = new HashMap<String, Object>();
		value.put("message", message);
		return value;
	}

	/** One session: the app's screen as a DOM, the ids handed out for its elements, the device state. */
	private class Session {
		final String id = UUID.randomUUID().toString();
		final Map<String, Object> capabilities = new LinkedHashMap<String, Object>();
		final Document document;
		final Map<String, Element> elements = new HashMap<String, Element>();
		final Map<Element, String> ids = new HashMap<Element, String>();
		String orientation;
		Element focused;

		Session(Map<?, ?> desired) throws Exception {
			for (Map.Entry<?, ?> e : desired.entrySet()) {
				capabilities.put(String.valueOf(e.getKey()), e.getValue());
			}
			capabilities.put("javascriptEnabled", true);
			capabilities.put("takesScreenshot", true);
			capabilities.put("rotatable", true);
			Object app = capabilities.get("app");
			if (app != null) {
				File appFile = new File((String) app);
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(appFile.isDirectory() ? new File(appFile, "screen.xml") : appFile);
			} else {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				document.appendChild(document.createElement("screen"));
			}
			for (Element picker : byXpath(document, "//" + NUMBER_PICKER)) {
				renderNumberPicker(picker);
			}
			orientation = capabilities.containsKey("orientation") ? (String) capabilities.get("orientation") : "PORTRAIT";
		}

		Element element(String elementId) throws WireException {
			Element element = elements.get(elementId);
			if (element == null || !isAttached(element)) {
				throw new WireException(10, "Stale element reference " + elementId);
			}
			return element;
		}

		private boolean isAttached(Node node) {
			while (node != null && node != document) {
				node = node.getParentNode();
			}
			return node == document;
		}

		Map<String, String> reference(Element element) {
			String elementId = ids.get(element);
			if (elementId == null) {
				elementId = String.valueOf(elements.size() + 1);
				ids.put(element, elementId);
				elements.put(elementId, element);
			}
			Map<String, String> reference = new HashMap<String, String>();
			reference.put("ELEMENT", elementId);
			return reference;
		}

		List<Map<String, String>> references(List<Element> found) {
			List<Map<String, String>> result = new ArrayList<Map<String, String>>();
			for (Element element : found) {
				result.add(reference(element));
			}
			return result;
		}

		/** Finds by id (resource-id), name (name or text), class name (view class) or xpath. */
		List<Element> find(Node context, Map<?, ?> body) throws Exception {
			String using = (String) body.get("using");
			String value = (String) body.get("value");
			List<Element> found = new ArrayList<Element>();
			if ("xpath".equals(using)) {
				found = byXpath(context, value);
			} else {
				for (Element element : byXpath(context, ".//*")) {
					if ("id".equals(using) ? value.equals(element.getAttribute("resource-id")) || element.getAttribute("resource-id").endsWith(":" + value)
							: "name".equals(using) ? value.equals(element.getAttribute("name")) || value.equals(element.getAttribute("text"))
									: "class name".equals(using) && value.equals(element.getTagName())) {
						found.add(element);
					}
				}
			}
			if (found.isEmpty()) {
				throw new WireException(7, "No element found by " + using + " " + value);
			}
			return found;
		}

		List<Element> byXpath(Node context, String expression) throws Exception {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(expression, context, XPathConstants.NODESET);
			List<Element> result = new ArrayList<Element>();
			for (int i = 0; i < nodes.getLength(); i++) {
				result.add((Element) nodes.item(i));
			}
			return result;
		}

		Object elementCommand(String method, Element element, List<String> rest, Map<?, ?> body) throws Exception {
			String command = method + " " + String.join("/", rest);
			switch (command) {
			case "POST element":
				return reference(find(element, body).get(0));
			case "POST elements":
				return references(find(element, body));
			case "GET text":
				return element.getAttribute("text");
			case "GET name":
				return element.getTagName();
			case "GET displayed":
				return !"false".equals(element.getAttribute("displayed"));
			case "GET enabled":
				return !"false".equals(element.getAttribute("enabled"));
			case "GET selected":
				return "true".equals(element.getAttribute("selected"));
			case "GET location":
				return point(bounds(element)[0], bounds(element)[1]);
			case "GET size":
				int[] b = bounds(element);
				Map<String, Integer> size = new HashMap<String, Integer>();
				size.put("width", b[2] - b[0]);
				size.put("height", b[3] - b[1]);
				return size;
			case "POST click":
				focused = element;
				log.println("click " + describe(element));
				activate(element);
				return null;
			case "POST clear":
				focused = element;
				element.setAttribute("text", "");
				log.println("clear " + describe(element));
				return null;
			case "POST value":
				focused = element;
				StringBuilder keys = new StringBuilder();
				for (Object key : (List<?>) body.get("value")) {
					keys.append(key);
				}
				setText(element, element.hasAttribute("values") ? keys.toString() : element.getAttribute("text") + keys);
				log.println("keys " + describe(element) + " " + keys);
				return null;
			default:
				if (rest.size() == 2 && "GET".equals(method) && "attribute".equals(rest.get(0))) {
					return element.hasAttribute(rest.get(1)) ? element.getAttribute(rest.get(1)) : null;
				}
				throw new WireException(9, "Unknown element command " + command);
			}
		}

		/** A picker only takes one of its values. */
		private void setText(Element element, String text) throws Exception {
			if (element.hasAttribute("values") && !values(element).contains(text)) {
				throw new WireException(13, "The picker has no value " + text);
			}
			element.setAttribute("text", text);
		}

		/** The iOS scripts the page objects send are answered from the XML; others are logged. */
		Object execute(String script, List<?> args) throws Exception {
			Map<?, ?> options = args != null && !args.isEmpty() && args.get(0) instanceof Map ? (Map<?, ?>) args.get(0) : new HashMap<Object, Object>();
			if ("mobile: tap".equals(script)) {
				double[] p = { number(options.get("x"), 0.5), number(options.get("y"), 0.5) };
				int[] area = options.get("element") != null ? bounds(element((String) options.get("element"))) : bounds(document.getDocumentElement());
				for (int i = 0; i < 2; i++) {
					p[i] = p[i] > 0 && p[i] < 1 ? area[i] + p[i] * (area[i + 2] - area[i]) : p[i];
				}
				tap((int) Math.round(p[0]), (int) Math.round(p[1]), (int) number(options.get("tapCount"), 1));
				return null;
			}
			if ("UIATarget.localTarget().systemVersion()".equals(script)) {
				return document.getDocumentElement().getAttribute("systemVersion");
			}
			Matcher au = AU_ELEMENT.matcher(script);
			if (au.matches()) {
				Element element = element(au.group(1));
				if ("values".equals(au.group(2))) {
					return values(element);
				}
				if ("tapWithOptions".equals(au.group(2))) {
					int[] b = bounds(element);
					tap((b[0] + b[2]) / 2, (b[1] + b[3]) / 2, Integer.parseInt(au.group(3)));
					return null;
				}
			}
			Matcher keyboard = KEYBOARD.matcher(script);
			if (keyboard.matches() && keyboard.group(1) != null && focused != null) {
				String text = unescape(keyboard.group(1));
				setText(focused, focused.getAttribute("text") + text);
				log.println("type " + describe(focused) + " " + text);
				return null;
			}
			if (keyboard.matches() && keyboard.group(2) != null) {
				log.println("key " + unescape(keyboard.group(2)));
				return null;
			}
			// Appium would run this script on the device and return its result. This stub only
			// logs it and answers null.
			log.println("script " + script + (options.isEmpty() ? "" : " " + new java.util.TreeMap<Object, Object>(options)));
			return null;
		}

		/**
		 * Touch actions: a tap, or a press released where it was pressed, taps; a press moved elsewhere
		 * swipes, and a swipe up (down) from a NumberPicker's button steps it to the next (previous) value.
		 */
		void perform(List<?> actions) throws Exception {
			double[] pressed = null;
			double[] moved = null;
			for (Object a : actions) {
				Map<?, ?> action = (Map<?, ?>) a;
				Map<?, ?> options = action.get("options") instanceof Map ? (Map<?, ?>) action.get("options") : new HashMap<Object, Object>();
				String name = (String) action.get("action");
				// A "wait" action, which Appium honours as a pause, matches none of these branches
				// and is skipped. A longPress is treated the same as a press, so a longPress
				// released without a move counts as one tap, not a held press.
				if ("tap".equals(name)) {
					tap((int) number(options.get("x"), 0), (int) number(options.get("y"), 0), (int) number(options.get("count"), 1));
				} else if ("press".equals(name) || "longPress".equals(name)) {
					pressed = new double[] { number(options.get("x"), 0), number(options.get("y"), 0) };
				} else if ("moveTo".equals(name)) {
					moved = new double[] { number(options.get("x"), 0), number(options.get("y"), 0) };
				} else if ("release".equals(name) && pressed != null) {
					if (moved == null) {
						tap((int) pressed[0], (int) pressed[1], 1);
					} else {
						log.println(String.format("swipe %d,%d -> %d,%d", (int) pressed[0], (int) pressed[1], (int) moved[0], (int) moved[1]));
						Element hit = at((int) pressed[0], (int) pressed[1]);
						if (hit != null && isPickerButton(hit)) {
							Element picker = (Element) hit.getParentNode();
							List<String> values = values(picker);
							int index = values.indexOf(picker.getAttribute("text")) + (moved[1] < pressed[1] ? 1 : -1);
							step(picker, values.get(Math.max(0, Math.min(values.size() - 1, index))));
						}
					}
					pressed = null;
					moved = null;
				}
			}
		}

		/** The top-most element at the point. */
		private Element at(int x, int y) throws Exception {
			Element hit = null;
			for (Element element : byXpath(document, "//*")) {
				int[] b = bounds(element);
				if (element.hasAttribute("bounds") && x >= b[0] && x < b[2] && y >= b[1] && y < b[3]) {
					hit = element;
				}
			}
			return hit;
		}

		/** Taps the top-most element at the point. */
		private void tap(int x, int y, int count) throws Exception {
			Element hit = at(x, y);
			log.println(String.format("tap %d,%d x%d %s", x, y, count, hit == null ? "nothing" : describe(hit)));
			for (int i = 0; hit != null && i < count; i++) {
				activate(hit);
			}
		}

		/** A NumberPicker's button steps its value; other elements only take the focus. */
		private void activate(Element element) throws Exception {
			focused = element;
			if (isPickerButton(element)) {
				step((Element) element.getParentNode(), element.getAttribute("text"));
			}
		}

		private boolean isPickerButton(Element element) {
			Node parent = element.getParentNode();
			return "android.widget.Button".equals(element.getTagName()) && parent instanceof Element
					&& NUMBER_PICKER.equals(((Element) parent).getTagName());
		}

		private void step(Element picker, String value) {
			picker.setAttribute("text", value);
			renderNumberPicker(picker);
			log.println("picker " + describe(picker) + " " + value);
		}

		/**
		 * Lays out a NumberPicker as Android shows it: a button with the previous value at the top, the
		 * value in an EditText in the middle, a button with the next value at the bottom. At either end
		 * of the values that button is missing.
		 */
		private void renderNumberPicker(Element picker) {
			while (picker.getFirstChild() != null) {
				picker.removeChild(picker.getFirstChild());
			}
			List<String> values = values(picker);
			int index = Math.max(0, values.indexOf(picker.getAttribute("text")));
			picker.setAttribute("text", values.get(index));
			int[] b = bounds(picker);
			int third = (b[3] - b[1]) / 3;
			if (index > 0) {
				child(picker, "android.widget.Button", values.get(index - 1), b[0], b[1], b[2], b[1] + third);
			}
			child(picker, "android.widget.EditText", values.get(index), b[0], b[1] + third, b[2], b[3] - third);
			if (index < values.size() - 1) {
				child(picker, "android.widget.Button", values.get(index + 1), b[0], b[3] - third, b[2], b[3]);
			}
		}

		private void child(Element parent, String viewClass, String text, int x1, int y1, int x2, int y2) {
			Element child = document.createElement(viewClass);
			child.setAttribute("text", text);
			child.setAttribute("bounds", String.format("[%d,%d][%d,%d]", x1, y1, x2, y2));
			parent.appendChild(child);
		}

		private List<String> values(Element element) {
			return Arrays.asList(element.getAttribute("values").split(","));
		}

		private int[] bounds(Element element) {
			Matcher m = BOUNDS.matcher(element.getAttribute("bounds"));
			if (!m.matches()) {
				return new int[] { 0, 0, 0, 0 };
			}
			return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)) };
		}

		private String describe(Element element) {
			for (String attribute : new String[] { "resource-id", "name", "text" }) {
				if (!element.getAttribute(attribute).isEmpty()) {
					return element.getTagName() + "[" + element.getAttribute(attribute) + "]";
				}
			}
			return element.getTagName();
		}

		String screenshot() throws IOException {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// Appium returns a capture of the device screen. This stub always returns the same
			// blank 4x4 PNG.
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
			log.println("screenshot");
			return java.util.Base64.getEncoder().encodeToString(png.toByteArray());
		}
	}

	private static Map<String, Integer> point(int x, int y) {
		Map<String, Integer> point = new HashMap<String, Integer>();
		point.put("x", x);
		point.put("y", y);
		return point;
	}

	private static double number(Object value, double defaultValue) {
		return value == null ? defaultValue : value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
	}

	/** Reads a double-quoted script string literal back into its text. */
	private static String unescape(String literal) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < literal.length(); i++) {
			char c = literal.charAt(i);
			if (c == '\\' && i + 1 < literal.length()) {
				c = literal.charAt(++i);
				c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
			}
			text.append(c);
		}
		return text.toString();
	}

	private static class Reply {
		final int status;
		final Object value;

		Reply(int status, Object value) {
			this.status = status;
			this.value = value;
		}
	}

	private static class WireException extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		WireException(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}

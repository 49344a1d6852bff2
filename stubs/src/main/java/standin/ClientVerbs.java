// Stand-in for the Minecraft client's keyboard and mouse input, and a text view of what it draws: the client console verbs.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.class_1041;
import net.minecraft.class_1959;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_3872;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_757;
import net.minecraft.class_758;
import net.minecraft.class_761;

import org.joml.Vector3f;

/**
 * The client verbs: {@code screen}, {@code click LABEL}, {@code clickat X Y [BUTTON]}, {@code drag X Y},
 * {@code type TEXT}, {@code key backspace [COUNT]}, {@code close}, {@code frame}, {@code focus on|off}. Positions are scaled GUI pixels.
 * Before and after each verb the network settles (payloads delivered both ways).
 */
final class ClientVerbs {
	private static final int KEY_ESCAPE = 256;
	private static final int KEY_BACKSPACE = 259;

	private final ClientHost clientHost;
	private final class_310 client;

	private ClientVerbs(ClientHost clientHost) {
		this.clientHost = clientHost;
		this.client = clientHost.client();
	}

	static void register(Host host, ClientHost clientHost) {
		ClientVerbs verbs = new ClientVerbs(clientHost);
		verbs.add(host, "screen", args -> verbs.screen());
		verbs.add(host, "click", verbs::click);
		verbs.add(host, "clickat", verbs::clickAt);
		verbs.add(host, "drag", verbs::drag);
		verbs.add(host, "type", verbs::type);
		verbs.add(host, "key", verbs::key);
		verbs.add(host, "close", args -> verbs.close());
		verbs.add(host, "frame", args -> verbs.frame());
		verbs.add(host, "focus", verbs::focus);
	}

	private interface Action {
		void run(String[] args);
	}

	private void add(Host host, String name, Action action) {
		host.verb(name, (h, args) -> {
			if (this.clientHost.stopped()) {
				throw new IllegalStateException("the client is disconnected");
			}
			this.clientHost.sync();
			try {
				action.run(args);
			} finally {
				this.clientHost.sync();
			}
		});
	}

	/** One line naming a screen: its class, title and size. */
	static String describe(class_437 screen) {
		String name = screen instanceof class_3872 ? "BookScreen" : screen.getClass() == class_410.class ? "ConfirmScreen" : screen.getClass().getSimpleName();
		return name + " \"" + screen.getTitle().getString() + "\" " + screen.field_22789 + "x" + screen.field_22790;
	}

	private class_437 openScreen() {
		class_437 screen = this.client.field_1755;
		if (screen == null) {
			throw new IllegalStateException("no screen is open");
		}
		return screen;
	}

	// ---- screen ----

	private void screen() {
		class_437 screen = this.client.field_1755;
		if (screen == null) {
			System.out.println("[screen] none");
			return;
		}
		int mouseX = (int) this.client.getMouseX();
		int mouseY = (int) this.client.getMouseY();
		class_332 context = new class_332(this.client, screen.field_22789, screen.field_22790);
		screen.method_25394(context, mouseX, mouseY, ClientHost.FRAME_TICK_DELTA);
		System.out.println("[screen] " + describe(screen) + " mouse " + mouseX + "," + mouseY);
		for (String line : collapse(context.getCalls())) {
			System.out.println("  " + line);
		}
		for (class_364 child : screen.children()) {
			String widget = describeWidget(child, screen.getFocused() == child);
			if (widget != null) {
				System.out.println("  " + widget);
			}
		}
	}

	/** The calls as lines; a run of the same texture at the same size (a tiled background) becomes one line. */
	private static List<String> collapse(List<class_332.Call> calls) {
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < calls.size(); i++) {
			class_332.Call call = calls.get(i);
			int run = 1;
			while (call.kind().equals("texture") && i + run < calls.size() && sameTile(call, calls.get(i + run))) {
				run++;
			}
			if (run > 1) {
				class_332.Call last = calls.get(i + run - 1);
				lines.add(call + " x" + run + " (tiled to " + last.x2() + "," + last.y2() + ")");
				i += run - 1;
			} else {
				lines.add(call.toString());
			}
		}
		return lines;
	}

	private static boolean sameTile(class_332.Call first, class_332.Call other) {
		return other.kind().equals("texture") && first.texture().equals(other.texture())
				&& first.x2() - first.x1() == other.x2() - other.x1() && first.y2() - first.y1() == other.y2() - other.y1();
	}

	private static String describeWidget(class_364 child, boolean focused) {
		if (!(child instanceof class_339 widget)) {
			return null;
		}
		String where = " at " + widget.getX() + "," + widget.getY() + " size " + widget.getWidth() + "x" + widget.getHeight();
		String state = (widget.field_22763 ? "active" : "inactive") + (widget.field_22764 ? "" : " hidden") + (focused ? " focused" : "");
		if (widget instanceof class_4185) {
			return "button \"" + widget.getMessage().getString() + "\"" + where + " " + state;
		}
		if (widget instanceof class_342 field) {
			return "textfield \"" + field.method_1882() + "\"" + where + " " + state + (field.isEditable() ? "" : " read-only");
		}
		return widget.getClass().getSimpleName() + " \"" + widget.getMessage().getString() + "\"" + where + " " + state;
	}

	// ---- mouse and keys ----

	private void click(String[] args) {
		class_437 screen = this.openScreen();
		if (args.length < 2) {
			throw new IllegalArgumentException("usage: click LABEL");
		}
		String label = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
		List<class_4185> matches = new ArrayList<>();
		for (class_364 child : screen.children()) {
			if (child instanceof class_4185 button && button.field_22764 && button.getMessage().getString().equalsIgnoreCase(label)) {
				matches.add(button);
			}
		}
		if (matches.isEmpty()) {
			for (class_364 child : screen.children()) {
				if (child instanceof class_4185 button && button.field_22764
						&& button.getMessage().getString().toLowerCase(Locale.ROOT).startsWith(label.toLowerCase(Locale.ROOT))) {
					matches.add(button);
				}
			}
		}
		if (matches.size() != 1) {
			throw new IllegalArgumentException((matches.isEmpty() ? "no visible button \"" : "more than one button starts with \"") + label + "\"");
		}
		class_4185 button = matches.get(0);
		if (!button.field_22763) {
			throw new IllegalStateException("button \"" + button.getMessage().getString() + "\" is inactive");
		}
		double x = button.getX() + button.getWidth() / 2.0D;
		double y = button.getY() + button.getHeight() / 2.0D;
		System.out.println("[client] click \"" + button.getMessage().getString() + "\" at " + (int) x + "," + (int) y);
		this.client.setMousePos(x, y);
		// Press and release both go to this screen object, even if the press closes it or opens
		// another. The game's mouse handler sends the release to whatever screen is open when the
		// button comes up, and to none if no screen is open.
		screen.method_25402(x, y, 0);
		screen.method_25406(x, y, 0);
	}

	private void clickAt(String[] args) {
		class_437 screen = this.openScreen();
		if (args.length < 3 || args.length > 4) {
			throw new IllegalArgumentException("usage: clickat X Y [left|right|middle|0|1|2]");
		}
		double x = Double.parseDouble(args[1]);
		double y = Double.parseDouble(args[2]);
		int button = args.length == 4 ? mouseButton(args[3]) : 0;
		this.client.setMousePos(x, y);
		boolean handled = screen.method_25402(x, y, button);
		// The release is dropped when the press changed the open screen. The game would still send
		// it to the new screen.
		if (this.client.field_1755 == screen) {
			screen.method_25406(x, y, button);
		}
		System.out.println("[client] click at " + args[1] + "," + args[2] + " button " + button + (handled ? "" : " (not handled)"));
	}

	private static int mouseButton(String name) {
		return switch (name.toLowerCase(Locale.ROOT)) {
			case "left", "0" -> 0;
			case "right", "1" -> 1;
			case "middle", "2" -> 2;
			default -> throw new IllegalArgumentException("unknown mouse button " + name);
		};
	}

	/** Presses the left button at the mouse position, moves to X Y in small steps with it held, and releases it there. */
	private void drag(String[] args) {
		class_437 screen = this.openScreen();
		if (args.length != 3) {
			throw new IllegalArgumentException("usage: drag X Y");
		}
		double toX = Double.parseDouble(args[1]);
		double toY = Double.parseDouble(args[2]);
		double fromX = this.client.getMouseX();
		double fromY = this.client.getMouseY();
		screen.method_25402(fromX, fromY, 0);
		int steps = (int) Math.max(1, Math.min(32, Math.ceil(Math.hypot(toX - fromX, toY - fromY) / 4.0D)));
		double lastX = fromX;
		double lastY = fromY;
		for (int step = 1; step <= steps && this.client.field_1755 == screen; step++) {
			double x = fromX + (toX - fromX) * step / steps;
			double y = fromY + (toY - fromY) * step / steps;
			this.client.setMousePos(x, y);
			screen.method_25403(x, y, 0, x - lastX, y - lastY);
			lastX = x;
			lastY = y;
		}
		if (this.client.field_1755 == screen) {
			screen.method_25406(toX, toY, 0);
		}
		this.client.setMousePos(toX, toY);
		System.out.println("[client] drag from " + (int) fromX + "," + (int) fromY + " to " + args[1] + "," + args[2]);
	}

	private void type(String[] args) {
		class_437 screen = this.openScreen();
		if (!(screen.getFocused() instanceof class_342 field)) {
			throw new IllegalStateException("no text field is focused (click it first)");
		}
		String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
		text.chars().forEach(chr -> screen.charTyped((char) chr, 0));
		System.out.println("[client] typed; the field holds \"" + field.method_1882() + "\"");
	}

	/** key backspace [COUNT]: presses the key COUNT times on the open screen (to its focused widget), as the keyboard would. */
	private void key(String[] args) {
		class_437 screen = this.openScreen();
		if (args.length < 2 || args.length > 3 || !args[1].equalsIgnoreCase("backspace")) {
			throw new IllegalArgumentException("usage: key backspace [COUNT]");
		}
		int count = args.length == 3 ? Integer.parseInt(args[2]) : 1;
		for (int i = 0; i < count && this.client.field_1755 == screen; i++) {
			// Each press passes scan code 0 and is never followed by keyReleased. With a real
			// keyboard the game also calls keyReleased on the open screen when the key comes up.
			screen.keyPressed(KEY_BACKSPACE, 0, 0);
		}
		System.out.println("[client] key " + args[1] + " x" + count
				+ (screen.getFocused() instanceof class_342 field ? "; the field holds \"" + field.method_1882() + "\"" : ""));
	}

	private void close() {
		class_437 screen = this.openScreen();
		// Escape is pressed but never released here. The game would follow it with keyReleased on
		// whatever screen is then open.
		screen.keyPressed(KEY_ESCAPE, 1, 0);
		System.out.println("[client] escape" + (this.client.field_1755 == screen ? " (the screen stays)" : ""));
	}

	private void focus(String[] args) {
		if (args.length != 2 || !(args[1].equals("on") || args[1].equals("off"))) {
			throw new IllegalArgumentException("usage: focus on|off");
		}
		this.client.setWindowFocused(args[1].equals("on"));
		System.out.println("[client] window " + (this.client.method_1569() ? "focused" : "not focused"));
	}

	// ---- frame ----

	private void frame() {
		this.clientHost.ensureFrame();
		class_757 gameRenderer = this.client.gameRenderer;
		class_761 worldRenderer = this.client.worldRenderer;
		if (this.client.field_1687 != null) {
			System.out.println("[frame] world " + this.client.field_1687.method_27983().method_29177() + " time " + this.client.field_1687.method_8532()
					+ " fov " + format(gameRenderer.getLastFov()) + " view rotation " + rotation(gameRenderer));
		}
		float[] fog = class_758.getFogColor();
		float[] clear = RenderSystem.getClearColor();
		System.out.println("[frame] fog " + rgb(fog[0], fog[1], fog[2]) + " clear " + rgb(clear[0], clear[1], clear[2]));
		class_761.Sky sky = worldRenderer.getLastSky();
		if (sky != null) {
			float[] uv = sky.moonUv();
			System.out.println("[frame] sky " + rgb((float) sky.skyColor().field_1352, (float) sky.skyColor().field_1351, (float) sky.skyColor().field_1350)
					+ " stars " + format(sky.starBrightness()) + " sun " + format(sky.sunSize()) + " " + sky.sunTexture()
					+ " moon " + format(sky.moonSize()) + " " + sky.moonTexture()
					+ " moon uv " + format(uv[0]) + "," + format(uv[1]) + " " + format(uv[2]) + "," + format(uv[3])
					+ " " + format(uv[4]) + "," + format(uv[5]) + " " + format(uv[6]) + "," + format(uv[7]));
		}
		List<String> weather = new ArrayList<>();
		worldRenderer.getLastWeather().forEach((precipitation, columns) ->
				weather.add((precipitation == class_1959.class_1963.field_9383 ? "snow" : precipitation.name().toLowerCase(Locale.ROOT)) + " " + columns));
		System.out.println("[frame] weather columns " + (weather.isEmpty() ? "none" : String.join(", ", weather)));
		class_1959.class_1963 splash = worldRenderer.getLastSplashPrecipitation();
		if (splash != null) {
			System.out.println("[frame] splash at camera " + (splash == class_1959.class_1963.field_9383 ? "snow" : splash.name().toLowerCase(Locale.ROOT)));
		}
		for (String entity : worldRenderer.getLastEntities()) {
			System.out.println("[frame] entity " + entity);
		}
		class_332 gui = gameRenderer.getLastGui();
		if (gui == null) {
			return;
		}
		String pass = "";
		List<String> hudMoves = new ArrayList<>();
		List<String> hudTexts = new ArrayList<>();
		List<String> overlayFills = new ArrayList<>();
		for (class_332.Call call : gui.getCalls()) {
			if (call.kind().equals("pass")) {
				pass = call.text();
			} else if (pass.equals("hud") && call.kind().equals("matrix")) {
				hudMoves.add(call.text());
			} else if (pass.equals("hud") && call.kind().equals("text")) {
				hudTexts.add(call.toString());
			} else if (pass.equals("toasts") && call.kind().equals("fill")) {
				overlayFills.add(call.toString());
			}
		}
		System.out.println("[frame] hud matrix " + (hudMoves.isEmpty() ? "none" : String.join(", ", hudMoves)));
		for (String text : hudTexts) {
			System.out.println("[frame] hud " + text);
		}
		System.out.println("[frame] overlay fills " + (overlayFills.isEmpty() ? "none" : String.join(", ", overlayFills)));
		class_1041 window = this.client.method_22683();
		System.out.println("[frame] window " + window.getFramebufferWidth() + "x" + window.getFramebufferHeight()
				+ (this.client.method_1569() ? " focused" : " not focused") + (this.client.method_1493() ? " paused" : "")
				+ " screen " + (this.client.field_1755 == null ? "none" : describe(this.client.field_1755)));
	}

	/** The view matrix's rotation (hurt tilt, collapse shake) as pitch, yaw, roll in degrees. */
	private static String rotation(class_757 gameRenderer) {
		Vector3f angles = gameRenderer.getLastViewMatrix().getEulerAnglesXYZ(new Vector3f());
		return format(Math.toDegrees(angles.x)) + "," + format(Math.toDegrees(angles.y)) + "," + format(Math.toDegrees(angles.z));
	}

	private static String rgb(float red, float green, float blue) {
		return format(red) + "," + format(green) + "," + format(blue);
	}

	private static String format(double value) {
		return String.format(Locale.ROOT, "%.4f", value);
	}
}

/*
 * Runs the simulator in a real OpenGL window and drives it frame by frame, without its own frame
 * loop. The start helper builds the Simulator through its non-public constructor and calls init.
 * frames then calls update and render, while get and set reach private fields by name. The small
 * AI subclasses each trigger one admission path: abstract, no fitting constructor, throwing
 * constructor, throwing name, missing texture, disabled or working. tearDown restores the standard
 * streams and test mode, and it closes every window so the next test starts fresh.
 */
package lenz.htw.ai4g;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import lenz.htw.ai4g.ai.AI;
import lenz.htw.ai4g.ai.CarState;
import lenz.htw.ai4g.ai.Info;
import lenz.htw.ai4g.track.Track2;

import org.junit.After;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;

import unnamed.ArenaTrack;
import unnamed.BitmapFont;
import unnamed.ModelPart;
import unnamed.ObjModel;

/**
 * Runs the simulator in a real window; needs a display (Xvfb).
 */
public class SimulatorTest {
	/**
	 * Drives straight ahead and counts its debug draws.
	 */
	public static class GoodAI extends AI {
		/**
		 * Static, so it is shared by GoodAI and every subclass; frames resets it before counting.
		 */
		static int debugDraws;

		public GoodAI(Info info) {
			super(info);
		}

		@Override
		public String getName() {
			return "good";
		}

		@Override
		public float getAcceleration() {
			return 10;
		}

		@Override
		public float getAngularAcceleration() {
			return 0;
		}

		@Override
		public void drawDebugStuff() {
			debugDraws++;
		}
	}

	/**
	 * Supplies a flag texture path, so its car is drawn with a textured flag.
	 */
	public static class FlagAI extends GoodAI {
		public FlagAI(Info info) {
			super(info);
		}

		@Override
		public String getTextureResourceName() {
			return "/res/textures/gold.png";
		}
	}

	/**
	 * Cannot be instantiated; the test expects it to be skipped without any error message.
	 */
	public static abstract class AbstractAI extends GoodAI {
		public AbstractAI(Info info) {
			super(info);
		}
	}

	/**
	 * Lacks the Info constructor, so it must be reported as not exposing the required constructor.
	 */
	public static class NoConstructorAI extends GoodAI {
		public NoConstructorAI(String name) {
			super(null);
		}
	}

	/**
	 * Reflective construction wraps this exception in InvocationTargetException, which the
	 * expected message quotes.
	 */
	public static class FailingConstructorAI extends GoodAI {
		public FailingConstructorAI(Info info) {
			super(info);
			throw new IllegalStateException("no");
		}
	}

	/**
	 * The failure comes after construction, so it is reported as a disqualification that names the
	 * exception.
	 */
	public static class FailingNameAI extends GoodAI {
		public FailingNameAI(Info info) {
			super(info);
		}

		@Override
		public String getName() {
			throw new IllegalStateException("no name");
		}
	}

	/**
	 * Points at a resource that is not on the class path; the test checks only the
	 * disqualification prefix of the message.
	 */
	public static class MissingTextureAI extends FlagAI {
		public MissingTextureAI(Info info) {
			super(info);
		}

		@Override
		public String getTextureResourceName() {
			return "/missing.png";
		}
	}

	/**
	 * Built but kept out of the race, so it never appears in the "added" output.
	 */
	public static class DisabledAI extends GoodAI {
		public DisabledAI(Info info) {
			super(info);
		}

		@Override
		public boolean isEnabledForRacing() {
			return false;
		}
	}

	/**
	 * The assertions below assume this track's start point at 500, 500.
	 */
	private Track2 track = new ArenaTrack();
	private Simulator simulator;
	/**
	 * Saved before any test swaps the streams, so tearDown can put them back.
	 */
	private PrintStream out = System.out;
	private PrintStream err = System.err;

	@After
	public void tearDown() {
		System.setOut(out);
		System.setErr(err);
		// Static flag: it would leak into later tests if it were not cleared.
		Simulator.testMode = false;
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
		// Destroys the display after each test, so the next test's simulator can create its own.
		Display.destroy();
	}

	/**
	 * The LinkedHashSet keeps the given order, and tests rely on cars().get(0) being the first
	 * class passed.
	 */
	private Simulator start(Class... aiClasses) throws Exception {
		Constructor constructor = Simulator.class.getDeclaredConstructor(int.class, int.class, Track2.class, Set.class);
		constructor.setAccessible(true);
		simulator = (Simulator) constructor.newInstance(800, 600, track, new LinkedHashSet(Arrays.asList(aiClasses)));
		simulator.init();
		return simulator;
	}

	/**
	 * Reflective access by name: a renamed field fails here with NoSuchFieldException.
	 */
	private Object get(String name) throws Exception {
		Field field = Simulator.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(simulator);
	}

	private void set(String name, Object value) throws Exception {
		Field field = Simulator.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(simulator, value);
	}

	private List cars() throws Exception {
		return (List) get("cars");
	}

	// the last frame stays in the back buffer, where the pixels are read
	private void frames(int count) throws InterruptedException {
		// Counts only the debug draws of the frames run here.
		GoodAI.debugDraws = 0;
		for (int i = 0; i < count; i++) {
			// Lets real time pass to match the 15 ms delta handed to update.
			Thread.sleep(15);
			simulator.update(15);
			simulator.render();
		}
	}

	/**
	 * Reads one pixel from the current read buffer, whose origin is the bottom-left corner;
	 * masking with 255 turns the signed bytes into 0 to 255.
	 */
	private static int[] pixel(int x, int y) {
		ByteBuffer rgb = BufferUtils.createByteBuffer(3);
		GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, rgb);
		return new int[] {rgb.get(0) & 255, rgb.get(1) & 255, rgb.get(2) & 255};
	}

	/**
	 * Reads the first count floats of the buffer object; each vertex takes 3 floats, so 18 floats
	 * are 6 vertices.
	 */
	private static float[] vertices(int buffer, int count) {
		FloatBuffer vertices = BufferUtils.createFloatBuffer(count);
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, buffer);
		GL15.glGetBufferSubData(GL15.GL_ARRAY_BUFFER, 0, vertices);
		float[] read = new float[count];
		vertices.get(read);
		return read;
	}

	/**
	 * Autoflush makes each println reach the byte array at once; tearDown restores the original
	 * stream.
	 */
	private ByteArrayOutputStream capture(boolean stdout) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (stdout) {
			System.setOut(new PrintStream(bytes, true));
		} else {
			System.setErr(new PrintStream(bytes, true));
		}
		return bytes;
	}

	@Test
	public void startsAndRaces() throws Exception {
		start(GoodAI.class);
		CarState car = (CarState) cars().get(0);
		frames(20);
		// GoodAI accelerates without turning, so the car moves along x from 500 while y stays at
		// 500.
		assertTrue(car.x > 500);
		assertEquals(500f, car.y, .01f);
	}

	// runs main as a user starts it, with or without the AIs of these tests on the class path
	private static void runMain(boolean withTests, String... args) throws Exception {
		// Rebuilds the class path, dropping test-classes when withTests is false, so none of this
		// file's AIs can be found.
		List urls = new ArrayList();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (withTests || !path.endsWith("test-classes")) {
				urls.add(new File(path).toURI().toURL());
			}
		}
		// The platform loader as parent makes this loader define Simulator again, with static
		// state apart from the copy the test uses.
		ClassLoader loader = new URLClassLoader((URL[]) urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			loader.loadClass(Simulator.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective call, so callers can catch the RuntimeException that main
			// threw.
			throw (Exception) e.getCause();
		} finally {
			Thread.currentThread().setContextClassLoader(context);
		}
	}

	@Test
	public void tellsWrongStarts() throws Exception {
		ByteArrayOutputStream bytes = capture(true);
		Simulator.main(new String[] {"800", "600"});
		// Two arguments are too few, so main prints its usage line.
		assertEquals("Parameters: <width> <height> <track>", bytes.toString().trim());
		try {
			// 14 is rejected as a track id, while 10 below is accepted.
			runMain(true, "800", "600", "14");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Invalid track id", e.getMessage());
		}
		runMain(false, "800", "600", "10");
		// endsWith, because the captured stream already holds the usage line.
		assertTrue(bytes.toString().endsWith("You need at least one AI implementation to start.\n"));
	}

	@Test
	public void admitsOnlyWorkingEnabledAIs() throws Exception {
		ByteArrayOutputStream printed = capture(true);
		ByteArrayOutputStream errors = capture(false);
		// Every broken or disabled candidate is passed before GoodAI, so only the final line of
		// printed output may announce an added AI.
		start(AbstractAI.class, NoConstructorAI.class, FailingConstructorAI.class, FailingNameAI.class, MissingTextureAI.class, DisabledAI.class, GoodAI.class);
		String said = errors.toString();
		assertTrue(said.contains("AI " + NoConstructorAI.class.getName() + " does not provide or expose the required constructor!"));
		assertTrue(said.contains("AI " + FailingConstructorAI.class.getName() + " cannot be instanciated!\njava.lang.reflect.InvocationTargetException"));
		assertTrue(said.contains("AI " + FailingNameAI.class.getName() + " was disqualified for raising an exception: java.lang.IllegalStateException: no name"));
		assertTrue(said.contains("AI " + MissingTextureAI.class.getName() + " was disqualified for raising an exception: "));
		assertFalse(said.contains("AbstractAI"));
		assertTrue(printed.toString().endsWith("Enabled AI added to race: " + GoodAI.class.getName() + "\n"));
		assertFalse(printed.toString().contains("DisabledAI"));
		assertEquals(1, cars().size());
		// The name passes through upper-casing, so "good" is shown as "GOOD".
		assertEquals("GOOD", ((CarState) cars().get(0)).getName());
	}

	@Test
	public void ranksCarsByCheckpointsAndFreezesTheClockAtTheFinish() throws Exception {
		// The camera is replaced by a lambda that records each render's time argument, so the
		// clock can be read.
		start(GoodAI.class, FlagAI.class);
		CarState first = (CarState) cars().get(0), second = (CarState) cars().get(1);
		List times = new ArrayList();
		set("camera", (Camera) (cars, time) -> times.add(time));

		Point checkpoint = track.getCheckpoints()[0];
		second.x = checkpoint.x;
		second.y = checkpoint.y;
		simulator.update(15);
		// After reaching checkpoint 0, the second car leads with checkpoint index 1.
		assertSame(second, cars().get(0));
		assertEquals(1, second.checkpointIndex);

		Point last = track.getCheckpoints()[9];
		first.checkpointIndex = 9;
		first.x = last.x;
		first.y = last.y;
		// The sleep makes the two finishes differ in time; "lap" then holds a finishing time.
		Thread.sleep(5);
		simulator.update(15);
		assertTrue(first.isFinished());
		assertTrue(first.lap > 0);
		assertEquals(Arrays.asList(first, second), cars());
		// The first finisher starts a 5000 countdown.
		assertEquals(5000, get("countdown"));

		second.checkpointIndex = 9;
		second.x = last.x;
		second.y = last.y;
		Thread.sleep(5);
		simulator.update(15);
		// Once every car has finished, the countdown drops to 0.
		assertEquals(0, get("countdown"));
		assertTrue(second.lap > first.lap);
		simulator.render();
		Thread.sleep(5);
		simulator.render();
		// Two renders 5 ms apart get the same time, so the clock stays frozen at the last car's
		// finishing time.
		assertEquals(Arrays.asList(second.lap, second.lap), times);
	}

	@Test
	public void drawsCarsTheirTexturesAndDebugStuff() throws Exception {
		// The camera follows the single car, so its body sits near the window centre.
		start(FlagAI.class);
		// the first frame draws the car before texturing is on
		frames(2);
		// the body at the centre, the flag behind it, the name above
		assertArrayEquals(new int[] {208, 32, 32}, pixel(400, 280));
		assertArrayEquals(new int[] {255, 215, 0}, pixel(316, 320));
		assertArrayEquals(new int[] {255, 255, 255}, pixel(400, 400));
		// Two frames outside test mode give one debug draw each.
		assertEquals(2, GoodAI.debugDraws);

		// every character a name or the leaderboard uses has a glyph
		StringBuilder text = new StringBuilder();
		// Codes 32 to 92 run from space to backslash in ASCII, covering digits, upper-case letters
		// and punctuation.
		for (char c = 32; c <= 92; c++) {
			text.append(c);
		}
		new BitmapFont("font").drawText(0, 0, 0, .1f, text.toString());

		// the flag's quad 1 2 3 4 is drawn as the triangles 1 2 3 and 4 1 3
		new ObjModel("car.obj") {
			{
				// The anonymous subclass's initializer can read the model's protected fields; 6
				// vertices are the flag's two triangles.
				assertEquals(6, ((ModelPart) parts.get(0)).vertexCount);
				assertEquals(24, ((ModelPart) parts.get(1)).vertexCount);
				assertArrayEquals(new float[] {-.3f, -.95f, .7f, .3f, -.95f, .7f, .3f, -.65f, .7f, -.3f, -.65f, .7f, -.3f, -.95f, .7f, .3f, -.65f, .7f}, vertices(vertexBuffer, 18), 0f);
			}
		};
		// a pentagon's fan goes on with 5 1 4
		new ObjModel("/pentagon.obj") {
			{
				// 27 floats are 9 vertices, the pentagon's three fan triangles.
				assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 2, 1, 0, 1, 2, 0, 0, 0, 0, 2, 1, 0, 0, 1, 0, 0, 0, 0, 1, 2, 0}, vertices(vertexBuffer, 27), 0f);
			}
		};
	}

	@Test
	public void testModeShowsTheLapTableWaitsForSpaceAndCrownsTheWinner() throws Exception {
		// Must be set before start, so init builds the lap table and swaps System.out.
		Simulator.testMode = true;
		ByteArrayOutputStream errors = capture(false);
		PrintStream shown = System.out;
		start(GoodAI.class);
		assertNotSame(shown, System.out);
		CarState car = (CarState) cars().get(0);

		JFrame frame = null;
		for (Frame open : Frame.getFrames()) {
			if (open.isVisible()) {
				frame = (JFrame) open;
			}
		}
		JTable table = (JTable) ((JScrollPane) frame.getContentPane().getComponent(0)).getViewport().getView();
		assertEquals("CPU time", table.getColumnName(4));
		assertEquals("GOOD", table.getValueAt(0, 1));
		((JButton) ((JPanel) frame.getContentPane().getComponent(1)).getComponent(1)).doClick();
		// Clicking the panel's second button writes one tab-separated line per car to standard
		// error.
		assertTrue(errors.toString().startsWith("1\tlenz.htw.ai4g\tGOOD\t0\t0\t"));

		frames(10);
		// The race has not started, because it waits for space, so the car has not moved and no
		// debug draw happens in test mode.
		assertEquals(500f, car.x, 0f);
		assertEquals(0, GoodAI.debugDraws);

		set("started", true);
		Point last = track.getCheckpoints()[9];
		// Puts the car on the last checkpoint with index 9, so one frame finishes the race and
		// shows the podium.
		car.checkpointIndex = 9;
		car.x = last.x;
		car.y = last.y;
		frames(1);
		assertArrayEquals(new int[] {255, 215, 0}, pixel(400, 135));
		// the track stays in view behind the podium
		assertArrayEquals(new int[] {112, 112, 112}, pixel(50, 300));
	}
}

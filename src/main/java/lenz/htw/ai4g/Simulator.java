/*
 * Sets up and runs the race: main finds the AI implementations on the classpath, builds one car
 * per enabled AI on the chosen track, and starts the window, whose init, update and render methods
 * hold the race logic. The cars list is shared ranking state. update reorders it whenever a car
 * passes a checkpoint and starts a countdown after the first finish, while render hands it to the
 * camera and, in test mode, to the podium. testMode is static because main sets it before
 * construction.
 */
package lenz.htw.ai4g;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lenz.htw.ai4g.ai.AI;
import lenz.htw.ai4g.ai.CarState;
import lenz.htw.ai4g.ai.Info;
import lenz.htw.ai4g.track.Track2;
import lenz.htw.ai4g.track.TrackRenderer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;
import org.reflections.Reflections;

import unnamed.ArenaTrack;
import unnamed.BaseTrack;
import unnamed.BitmapFont;
import unnamed.BoxTrack;
import unnamed.CourseTrack;
import unnamed.GameWindow;
import unnamed.IslandTrack;
import unnamed.ObstacleTrack;
import unnamed.WideTrack;

public class Simulator extends GameWindow {
	public static boolean testMode;

	private float aspectRatio;
	private TrackRenderer trackView;
	private Camera camera;
	private int finishedCount = 0;
	/**
	 * -1 means no car has finished yet; after that it counts milliseconds down to 0, which shows
	 * the podium in test mode.
	 */
	private int countdown = -1;
	private List cars = new ArrayList();
	/**
	 * Reset when space starts a test-mode race, so waiting time is not counted.
	 */
	private long startTime;
	/**
	 * Time of the latest finish; once every car is done it freezes the displayed clock.
	 */
	private long finishTime;
	private boolean started;

	public static void main(String[] args) {
		// A fourth argument only matters when it is "T", which switches on test mode; any other
		// fourth value is ignored.
		if (args.length != 3 && args.length != 4) {
			System.out.println("Parameters: <width> <height> <track>");
			return;
		}

		Reflections.log = null;
		Reflections reflections = new Reflections();
		Set aiClasses = reflections.getSubTypesOf(AI.class);
		if (aiClasses.size() == 0) {
			System.out.println("You need at least one AI implementation to start.");
			return;
		}

		if (args.length == 4 && args[3].equals("T")) {
			testMode = true;
		}
		
		new Simulator(Integer.parseInt(args[0]), Integer.parseInt(args[1]), requestTrack(args[2]), aiClasses).start();
	}

	/**
	 * Any id not listed, including a non-numeric name, throws before the window is created.
	 */
	private static BaseTrack requestTrack(String name) {
		switch (name) {
		case "10":
			return new ArenaTrack();
		case "11":
			return new BoxTrack();
		case "12":
			return new WideTrack();
		case "13":
			return new ObstacleTrack();
		case "20":
			return new IslandTrack();
		case "21":
			return new CourseTrack();
		default:
			throw new RuntimeException("Invalid track id");
		}
	}

	private Simulator(int width, int height, Track2 track, Set drivers) {
		super(width, height);
		// Float division, so e.g. 1280 x 720 gives about 1.78 instead of 1.
		aspectRatio = (float) this.width / this.height;

		for (Iterator it = drivers.iterator(); it.hasNext(); ) {
			Class aiClass = (Class) it.next();
			// Abstract subtypes cannot be instantiated and are skipped.
			if (Modifier.isAbstract(aiClass.getModifiers())) {
				continue;
			}
			
			CarState car = new CarState();
			car.reset(track);
			try {
				// getConstructor finds only public constructors, so each AI must declare a public
				// one taking Info.
				AI ai = (AI) aiClass.getConstructor(Info.class).newInstance(new Info(car));
				// An AI that declines racing is dropped together with its car.
				if (ai.isEnabledForRacing()) {
					System.out.println("Enabled AI added to race: " + aiClass.getName());
					car.setAI(ai);
					cars.add(car);
				}
			} catch (NoSuchMethodException | SecurityException e) {
				System.err.println("AI " + aiClass.getName() + " does not provide or expose the required constructor!");
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				System.err.println("AI " + aiClass.getName() + " cannot be instanciated!");
				e.printStackTrace();
			} catch (Exception e) {
				System.err.println("AI " + aiClass.getName() + " was disqualified for raising an exception: " + e);
				e.printStackTrace();
			}
		}

		trackView = new TrackRenderer(track, aspectRatio);
		camera = new FollowCamera(trackView);

		if (testMode) {
			BitmapFont.showTable(cars);
			// silence AI console output during test runs
			System.setOut(new PrintStream(new NullOutputStream()));
		}
	}

	@Override
	public final void init() {
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glEnable(GL11.GL_CULL_FACE);

		GL11.glMatrixMode(GL11.GL_PROJECTION);
		// x spans plus or minus the aspect ratio against y's plus or minus 1, so one unit has the
		// same length on both screen axes.
		GL11.glOrtho(-aspectRatio, aspectRatio, -1, 1, -8, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLineWidth(5);

		// in test mode the race waits for the space key
		started = !testMode;
		startTime = FollowCamera.currentMillis();
	}

	@Override
	public final void update(int delta) {
		// In test mode no car moves until space is pressed.
		if (!started) {
			if (!Keyboard.isKeyDown(Keyboard.KEY_SPACE)) {
				return;
			}
			started = true;
			startTime = FollowCamera.currentMillis();
		}

		// Starting at finishedCount relies on finished cars occupying the front of the list.
		for (int i = finishedCount; i < cars.size(); i++) {
			CarState car = (CarState)cars.get(i);
			car.update();
			if (car.reachCheckpoint()) {
				if (car.isFinished()) {
					finishTime = FollowCamera.currentMillis();
					// lap holds the finishing time in milliseconds since the start.
					car.lap = (int) (finishTime - startTime);
					finishedCount++;
				}
				// move the car forward in the ranking
				int j;
				// Insertion step: cars with fewer checkpoints shift back one place. E.g. with
				// checkpoints [5, 3, 3] and the last car reaching 4, the 3 at index 1 shifts, the
				// 5 stops the scan, and the result is [5, 4, 3]. Equal counts do not shift, so the
				// earlier arrival stays ahead.
				for (j = i - 1; j >= 0 && ((CarState)cars.get(j)).checkpointIndex < car.checkpointIndex; j--) {
					cars.set(j + 1, cars.get(j));
				}
				cars.set(j + 1, car);
			}
		}

		// The countdown is set to 5000 in the frame of the first finish and then reduced by each
		// frame's delta, never going below 0; it drops to 0 at once when all cars are done.
		if (finishedCount > 0) {
			if (allFinished()) {
				countdown = 0;
			} else if (countdown == -1) {
				countdown = 5000;
			} else {
				countdown = Math.max(0, countdown - delta);
			}
		}
	}

	@Override
	public final void render() {
		long time;
		if (allFinished()) {
			time = finishTime - startTime;
		} else {
			time = FollowCamera.currentMillis() - startTime;
		}

		camera.render(cars, (int) time);

		// The podium shows up to three leading cars, passing null for places that have no car.
		if (testMode && countdown == 0) {
			trackView.drawPodium((CarState) cars.get(0), cars.size() > 1 ? (CarState) cars.get(1) : null,
					cars.size() > 2 ? (CarState) cars.get(2) : null);
		}
	}

	private boolean allFinished() {
		// Also true when the race has no cars.
		if (finishedCount >= cars.size()) {
			return true;
		}
		return false;
	}
}

package unnamed;

import lenz.htw.ai4g.FollowCamera;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Opens the window with its OpenGL context and runs the frame loop.
 */
public abstract class GameWindow {
	protected int width;
	protected int height;

	public GameWindow(int width, int height) {
		this.width = width;
		this.height = height;
		try {
			Display.setDisplayMode(new DisplayMode(width, height));
			Display.create();
		} catch (LWJGLException e) {
			throw new RuntimeException("Unable to open the window", e);
		}
	}

	public abstract void init();

	public abstract void update(int delta);

	public abstract void render();

	public final void start() {
		init();
		long last = FollowCamera.currentMillis();
		while (!Display.isCloseRequested()) {
			long now = FollowCamera.currentMillis();
			update((int) (now - last));
			last = now;
			render();
			// shows the frame and polls the keyboard
			Display.update();
			Display.sync(60);
		}
		Display.destroy();
	}
}

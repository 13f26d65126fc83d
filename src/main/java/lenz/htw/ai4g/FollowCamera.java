/*
 * Renders each race frame through a camera that keeps the leading cars in view, and provides
 * static helpers for triangulating polygons, building float buffers and reading a millisecond
 * clock. render fits a box around the unfinished cars it focuses on and eases the stored zoom and
 * box toward it. It then draws the cars, the track and optional debug shapes, followed by names,
 * leaderboard and minimap as overlays through the shared TrackRenderer. triangulate clips ears
 * using isEar, which rests on the cross-product test in isLeftTurn.
 */
package lenz.htw.ai4g;

import java.awt.Point;
import java.awt.Polygon;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lenz.htw.ai4g.ai.CarState;
import lenz.htw.ai4g.track.TrackRenderer;

import org.lwjgl.BufferUtils;
import org.lwjgl.Sys;
import org.lwjgl.opengl.GL11;

public final class FollowCamera implements Camera {
	private TrackRenderer trackView;
	/**
	 * Stays 0 until the first render; once it is non-zero, render eases toward the target view
	 * instead of snapping to it.
	 */
	private float zoom = 0;
	private float smoothMinX;
	private float smoothMaxX;
	private float smoothMinY;
	private float smoothMaxY;

	public FollowCamera(TrackRenderer trackView) {
		this.trackView = trackView;
	}

	@Override
	public final void render(List cars, int time) {
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

		float minX = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;

		// frame all cars at the start, later only the leading five
		int focusCount = cars.isEmpty() || ((CarState)cars.get(0)).checkpointIndex == 0 ? cars.size() : 5;
		// List order is ranking order, so stopping after focusCount unfinished cars keeps the
		// leaders; finished cars are skipped and do not use up the count.
		for (Iterator it = cars.iterator(); it.hasNext(); ) {
			CarState car = (CarState) it.next();
			if (car.isFinished()) {
				continue;
			}
			minX = Math.min(car.x, minX);
			maxX = Math.max(car.x, maxX);
			minY = Math.min(car.y, minY);
			maxY = Math.max(car.y, maxY);
			if (--focusCount <= 0) {
				break;
			}
		}

		// Zoom shrinks as the spread grows: a 45-unit spread gives 1.5 / 60 = 0.025, while any
		// spread under 15 would exceed 0.05 and is capped there.
		float newZoom = Math.min(0.05f, 1.5f / (Math.max(maxX - minX, maxY - minY) + 15));
		if (zoom == 0) {
			zoom = newZoom;
			smoothMinX = minX;
			smoothMaxX = maxX;
			smoothMinY = minY;
			smoothMaxY = maxY;
		} else if (minX <= maxX) {
			// Each frame moves 10% toward the target, which damps jumps when the leading group
			// changes. Once every car has finished there is none to frame, and the view stays.
			zoom = zoom * 0.9f + newZoom * 0.1f;
			smoothMinX = smoothMinX * 0.9f + minX * 0.1f;
			smoothMaxX = smoothMaxX * 0.9f + maxX * 0.1f;
			smoothMinY = smoothMinY * 0.9f + minY * 0.1f;
			smoothMaxY = smoothMaxY * 0.9f + maxY * 0.1f;
		}

		GL11.glLoadIdentity();
		GL11.glRotatef(-5, 1, 0, 0);
		GL11.glScalef(zoom, zoom, zoom * 50);
		// Centres the smoothed box, offset by 2 units in y, so the screen centre falls 2 track
		// units past the box centre.
		GL11.glTranslatef(-(smoothMinX + smoothMaxX) / 2, -(smoothMinY + smoothMaxY) / 2 - 2, 0);

		for (Iterator it = cars.iterator(); it.hasNext(); ) {
			CarState car = (CarState) it.next();
			if (!car.isFinished()) {
				trackView.drawCar(car);
			}
		}

		trackView.drawTrack();

		// Colour is reset to white after the untextured debug shapes, so later drawing is not
		// tinted by their last colour.
		if (!Simulator.testMode) {
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			for (Iterator it = cars.iterator(); it.hasNext(); ) {
				CarState car = (CarState) it.next();
				if (!car.isFinished()) {
					car.drawDebug();
				}
			}
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			GL11.glColor3f(1, 1, 1);
		}

		// Overlays use alpha blending with no depth test so they always appear on top; both states
		// are restored at the end, so the next frame starts with depth testing on.
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		for (Iterator it = cars.iterator(); it.hasNext(); ) {
			CarState car = (CarState) it.next();
			if (!car.isFinished()) {
				trackView.drawName(car);
			}
		}

		trackView.drawLeaderboard(cars, time);
		trackView.drawMiniMap();

		GL11.glDisable(GL11.GL_BLEND);
		GL11.glEnable(GL11.GL_DEPTH_TEST);
	}

	// ear clipping; returns the polygon's vertex indices, three per triangle
	public static int[] triangulate(Polygon polygon) {
		// A polygon with n vertices yields n - 2 triangles, e.g. a square's 4 vertices give 6
		// indices.
		int[] triangles = new int[3 * (polygon.npoints - 2)];
		int triangleIndex = 0;

		List todo = new ArrayList();
		for (int i = 0; i < polygon.npoints; i++) {
			todo.add(new Point(polygon.xpoints[i], polygon.ypoints[i]));
		}
		List original = new ArrayList(todo);

		int failCounter = 0;
		for (int i = 0; todo.size() >= 3; i = (i + 1) % todo.size()) {
			Point prev = (Point) todo.get(i);
			Point cur = (Point) todo.get((i + 1) % todo.size());
			Point next = (Point) todo.get((i + 2) % todo.size());
			if (isEar(prev, cur, next, todo)) {
				for (int j = i; j < i + 3; j++) {
					triangles[triangleIndex++] = original.indexOf(todo.get(j % todo.size()));
				}
				// Removing cur clips the ear; its two neighbours stay and become adjacent.
				todo.remove((i + 1) % todo.size());
				failCounter = 0;
			} else {
				failCounter++;
				// More than two full rounds without finding an ear means no progress is possible,
				// e.g. for a polygon wound the other way, so it throws instead of looping forever.
				if (failCounter > 2 * todo.size()) {
					throw new RuntimeException("Endless loop in triangulator: "+todo);
				}
			}
		}

		return triangles;
	}

	/**
	 * Sign of the 2D cross product of the two edge vectors, where zero (collinear) counts as a
	 * left turn; e.g. (0,0), (1,0), (1,1) gives 1*1 - 0*0 = 1, a left turn.
	 */
	private static boolean isLeftTurn(Point prev, Point cur, Point next) {
		int val = (cur.x - prev.x) * (next.y - cur.y) - (cur.y - prev.y) * (next.x - cur.x);
		if (val < 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A corner is an ear when it turns left and no other remaining vertex lies inside or on the
	 * triangle; vertices are matched by identity, which works because points holds the same Point
	 * objects.
	 */
	private static boolean isEar(Point prev, Point cur, Point next, List points) {
		if (!isLeftTurn(prev, cur, next)) {
			return false;
		}

		for (Iterator it = points.iterator(); it.hasNext(); ) {
			Point p = (Point) it.next();
			if (p == prev || p == cur || p == next) {
				continue;
			}
			if (isLeftTurn(cur, p, prev) && isLeftTurn(next, p, cur) && isLeftTurn(prev, p, next)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Flips after filling so the buffer can be read from the start; any element that is not a
	 * Float fails the cast.
	 */
	public static FloatBuffer toFloatBuffer(List values) {
		FloatBuffer buffer = BufferUtils.createFloatBuffer(values.size());
		for (Iterator it = values.iterator(); it.hasNext(); ) {
			buffer.put((Float) it.next());
		}
		buffer.flip();
		return buffer;
	}

	public static long currentMillis() {
		// Multiplying before dividing keeps sub-second ticks: at 1,000,000 ticks per second,
		// 2,500,000 ticks give 2500 ms.
		return Sys.getTime() * 1000L / Sys.getTimerResolution();
	}
}

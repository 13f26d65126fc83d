import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.util.ArrayDeque;

import lenz.htw.ai4g.ai.AI;
import lenz.htw.ai4g.ai.Info;

import org.lwjgl.opengl.GL11;

/**
 * An example AI: it drives to its current checkpoint along a grid path around the walls and
 * draws a line to the checkpoint.
 */
public class ExampleAI extends AI {
	private static final int CELL = 10;
	private boolean[][] free = new boolean[100][100];
	private int[][] steps;
	private Point target;
	private float acceleration;
	private float angularAcceleration;

	public ExampleAI(Info info) {
		super(info);
		// a cell is free when its centre lies in no wall and 12 units off every edge
		for (int cx = 0; cx < 100; cx++) {
			for (int cy = 0; cy < 100; cy++) {
				float x = cx * CELL + CELL / 2, y = cy * CELL + CELL / 2;
				free[cx][cy] = true;
				for (Polygon p : info.getTrack().getPolygons()) {
					free[cx][cy] &= !p.contains(x, y);
					for (int i = 0; i < p.npoints; i++) {
						int j = (i + 1) % p.npoints;
						free[cx][cy] &= Line2D.ptSegDistSq(p.xpoints[i], p.ypoints[i], p.xpoints[j], p.ypoints[j], x, y) >= 144;
					}
				}
			}
		}
	}

	@Override
	public String getName() {
		return "Example";
	}

	// counts the grid steps from each free cell to the checkpoint
	private void plan(Point checkpoint) {
		target = checkpoint;
		steps = new int[100][100];
		ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
		queue.add(new int[] {checkpoint.x / CELL, checkpoint.y / CELL});
		steps[checkpoint.x / CELL][checkpoint.y / CELL] = 1;
		while (!queue.isEmpty()) {
			int[] c = queue.poll();
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					int x = c[0] + dx, y = c[1] + dy;
					if (x >= 0 && y >= 0 && x < 100 && y < 100 && free[x][y] && steps[x][y] == 0) {
						steps[x][y] = steps[c[0]][c[1]] + 1;
						queue.add(new int[] {x, y});
					}
				}
			}
		}
	}

	// picks a goal on the path, a speed that falls as the goal nears, and turns the car so that
	// its thrust pushes the velocity towards that
	private void steer() {
		Point checkpoint = info.getCurrentCheckpoint();
		if (checkpoint != target) {
			plan(checkpoint);
		}
		// follows the path down the steps from the car's cell as far as it is seen from the car
		float carX = info.getX(), carY = info.getY();
		float goalX = checkpoint.x, goalY = checkpoint.y;
		int x = (int) carX / CELL, y = (int) carY / CELL;
		for (int n = 0; n < 30 && steps[x][y] != 1; n++) {
			int nextX = x, nextY = y;
			for (int nx = Math.max(0, x - 1); nx <= Math.min(99, x + 1); nx++) {
				for (int ny = Math.max(0, y - 1); ny <= Math.min(99, y + 1); ny++) {
					if (steps[nx][ny] > 0 && (steps[nextX][nextY] == 0 || steps[nx][ny] < steps[nextX][nextY])) {
						nextX = nx;
						nextY = ny;
					}
				}
			}
			x = nextX;
			y = nextY;
			if (n > 0 && !isSeen(carX, carY, x * CELL + CELL / 2, y * CELL + CELL / 2)) {
				break;
			}
			goalX = steps[x][y] == 1 ? checkpoint.x : x * CELL + CELL / 2;
			goalY = steps[x][y] == 1 ? checkpoint.y : y * CELL + CELL / 2;
		}
		float dx = goalX - carX, dy = goalY - carY;
		float distance = (float) Math.max(0.01, Math.hypot(dx, dy));
		float speed = (float) Math.min(info.getMaxVelocity(), Math.sqrt(12 * distance));
		float ex = dx / distance * speed - info.getVelocity().x, ey = dy / distance * speed - info.getVelocity().y;
		double angle = Math.atan2(ey, ex) - info.getOrientation();
		angle = Math.atan2(Math.sin(angle), Math.cos(angle));
		acceleration = (float) (Math.cos(angle) * Math.hypot(ex, ey) * 3);
		float wanted = (float) (Math.signum(angle) * Math.sqrt(1.6 * Math.abs(angle)));
		angularAcceleration = (wanted - info.getAngularVelocity()) * 10;
	}

	// true when the free cells hold the line from the car to the point, past the car's own cell
	private boolean isSeen(float fromX, float fromY, float toX, float toY) {
		float length = (float) Math.hypot(toX - fromX, toY - fromY);
		for (float d = CELL; d < length; d += CELL / 2) {
			if (!free[(int) (fromX + (toX - fromX) * d / length) / CELL][(int) (fromY + (toY - fromY) * d / length) / CELL]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public float getAcceleration() {
		steer();
		return acceleration;
	}

	@Override
	public float getAngularAcceleration() {
		// asked after getAcceleration in the same frame
		return angularAcceleration;
	}

	@Override
	public void drawDebugStuff() {
		Point checkpoint = info.getCurrentCheckpoint();
		GL11.glColor3f(1, 1, 0);
		GL11.glBegin(GL11.GL_LINES);
		GL11.glVertex3f(info.getX(), info.getY(), 1);
		GL11.glVertex3f(checkpoint.x, checkpoint.y, 1);
		GL11.glEnd();
	}
}

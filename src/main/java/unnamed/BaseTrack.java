/*
 * Shared helpers for tracks made of obstacle polygons: a subclass fills polygons, then calls
 * scatterCheckpoints, which places random checkpoints using the inherited isOnTrack and
 * isClearOfEdges tests plus a minimum spacing rule.
 */
package unnamed;

import java.awt.Point;
import java.awt.Polygon;
import java.util.Random;

import lenz.htw.ai4g.track.Track2;

public abstract class BaseTrack extends Track2
{
	protected static Polygon polygon(int ... pointData) {
		assert (pointData.length & 1) == 0;

		Polygon poly = new Polygon();

		for (int i = 0; i < pointData.length; i += 2) {
			poly.addPoint(pointData[i], pointData[i + 1]);
		}

		return poly;
	}

	/**
	 * Returns a bar about 20 units wide around the segment: (dx, dy) is the direction turned by 90
	 * degrees and scaled to length 10, and the corners are offset both ways; e.g.
	 * (100,450)-(300,450) gives px=0, py=10, so the corners lie at y 440 and 460.
	 */
	protected static Polygon thickSegment(int x1, int y1, int x2, int y2) {
		Polygon poly = new Polygon();
		int dx = -(y2 - y1);
		int dy = x2 - x1;
		float len = (float)Math.sqrt(dx * dx + dy * dy);
		int px = (int)(dx * (10.0F / len));
		int py = (int)(dy * (10.0F / len));
		poly.addPoint(x1 - px, y1 - py);
		poly.addPoint(x2 - px, y2 - py);
		poly.addPoint(x2 + px, y2 + py);
		poly.addPoint(x1 + px, y1 + py);
		return poly;
	}

	protected final void scatterCheckpoints()
	{
		Random rand = new Random();
		// nextInt(1) is always 0, so count is always 10.
		int count = 10 + rand.nextInt(1);
		checkpoints = new Point[count];

		for (int i = 0; i < count; ++i) {
			// Redraws the point with no retry limit until it is on the track, passes
			// isClearOfEdges with 0 and 20, and keeps its distance from every earlier checkpoint.
			do {
				checkpoints[i] = new Point(rand.nextInt(1000), rand.nextInt(this.getHeight()));
			} while (!isOnTrack(checkpoints[i].x, checkpoints[i].y) || !isClearOfEdges(checkpoints[i].x, checkpoints[i].y, 0.0F, 20.0F) || isTooClose(i));
		}

	}

	private boolean isTooClose(int i)
	{
		for (int j = 0; j < i; ++j) {
			int dx = checkpoints[i].x - checkpoints[j].x;
			int dy = checkpoints[i].y - checkpoints[j].y;

			// 25600 is 160 squared, so a point closer than 160 units to an earlier checkpoint is
			// rejected; comparing squared distances avoids a square root.
			if (dx * dx + dy * dy < 25600) {
				return true;
			}
		}

		return false;
	}
}

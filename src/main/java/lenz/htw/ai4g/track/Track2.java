package lenz.htw.ai4g.track;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Line2D;

/**
 * A track with its size, start and the rules of where a car may be.
 */
public abstract class Track2 extends Track
{
	public abstract int getHeight();

	public abstract Point getStartPoint();

	/**
	 * @return The part of this track an AI sees
	 */
	public final Track getWorld()
	{
		return this;
	}

	/**
	 * @return True if the point lies inside no wall
	 */
	public final boolean isOnTrack(int x, int y)
	{
		return isOnTrack(x, y, 0f, 0f);
	}

	/**
	 * @return True if the point lies inside no wall and no wall edge is nearer than margin
	 */
	public final boolean isOnTrack(float x, float y, float orientation, float margin)
	{
		for (Polygon p : polygons)
			if (p.contains(x, y))
				return false;
		return isClearOfEdges(x, y, orientation, margin);
	}

	/**
	 * @return True if no wall edge is nearer than margin to the point
	 */
	public final boolean isClearOfEdges(float x, float y, float orientation, float margin)
	{
		for (Polygon p : polygons)
			for (int i = 0; i < p.npoints; i++)
			{
				int j = (i + 1) % p.npoints;
				if (Line2D.ptSegDistSq(p.xpoints[i], p.ypoints[i], p.xpoints[j], p.ypoints[j], x, y) < margin * margin)
					return false;
			}
		return true;
	}
}

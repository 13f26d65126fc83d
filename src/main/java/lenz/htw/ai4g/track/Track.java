package lenz.htw.ai4g.track;

import java.awt.Point;
import java.awt.Polygon;

/**
 * The track as an AI sees it: the walls and the checkpoints.
 */
public abstract class Track
{
	/**
	 * The walls; a point inside none of them is on the track
	 */
	protected Polygon[] polygons;

	/**
	 * The checkpoints in the order they are to be reached
	 */
	protected Point[] checkpoints;

	public final Polygon[] getPolygons()
	{
		return polygons;
	}

	public final Point[] getCheckpoints()
	{
		return checkpoints;
	}
}

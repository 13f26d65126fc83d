/*
 * Checks the wall and edge queries of Track2, and for each of six tracks that checkpoints and the
 * start lie on open ground.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Point;

import lenz.htw.ai4g.track.Track2;

import org.junit.Test;

public class TrackTest
{
	@Test
	public void tellsWallsEdgesAndOpenGround()
	{
		Track2 track = new ArenaTrack();
		assertFalse(track.isOnTrack(-20, 500));
		// On track at 3 units in, yet within margin 4 of an edge; 5 units in clears that margin.
		assertTrue(track.isOnTrack(500, 3));
		assertFalse(track.isClearOfEdges(500, 3, 0, 4));
		assertFalse(track.isOnTrack(500f, 3f, 0, 4));
		assertTrue(track.isOnTrack(500f, 5f, 0, 4));
		// the octagon in the middle of BoxTrack
		assertFalse(new BoxTrack().isOnTrack(500, 500));
	}

	@Test
	public void scattersTenCheckpointsOnOpenGroundFarApart()
	{
		// Each track needs 10 checkpoints, each at least 20 from every edge and 160 from each
		// earlier checkpoint.
		for (Track2 track : new Track2[] {new ArenaTrack(), new BoxTrack(), new WideTrack(), new ObstacleTrack(), new IslandTrack(), new CourseTrack()}) {
			Point[] checkpoints = track.getCheckpoints();
			assertEquals(10, checkpoints.length);
			for (int i = 0; i < checkpoints.length; i++) {
				assertTrue(track.isOnTrack(checkpoints[i].x, checkpoints[i].y));
				assertTrue(track.isClearOfEdges(checkpoints[i].x, checkpoints[i].y, 0, 20));
				assertTrue(checkpoints[i].y < track.getHeight());
				for (int j = 0; j < i; j++)
					assertTrue(checkpoints[i].distance(checkpoints[j]) >= 160);
			}
			assertTrue(track.isOnTrack(track.getStartPoint().x, track.getStartPoint().y));
		}
	}
}

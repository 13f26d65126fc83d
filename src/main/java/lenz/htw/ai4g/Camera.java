package lenz.htw.ai4g;

import java.util.List;

/**
 * Draws one frame of the race.
 */
public interface Camera {
	void render(List cars, int time);
}

package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import lenz.htw.ai4g.ai.CarState;

/**
 * Writes one tab-separated line per entry to standard error in list order, with lap and
 * computeNanos unformatted.
 */
final class PrintListener implements ActionListener
{
	private final List cars;

	PrintListener(List cars)
	{
		this.cars = cars;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		for (int i = 0; i < cars.size(); ++i) {
			CarState state = (CarState)cars.get(i);
			System.err.println((i + 1) + "\t" + state.getPackageName() + "\t" + state.getName() + "\t" + state.checkpointIndex + "\t" + state.lap + "\t" + state.computeNanos);
		}
	}
}

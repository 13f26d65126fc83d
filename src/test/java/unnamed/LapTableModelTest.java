/*
 * Checks the text LapTableModel gives per column and the line PrintListener prints per car. The
 * car helper builds real CarStates whose lap holds a time in milliseconds and whose computeNanos
 * holds CPU time.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import lenz.htw.ai4g.ai.CarState;
import lenz.htw.ai4g.ai.CarStateTest;
import lenz.htw.ai4g.ai.Info;

import org.junit.Test;

public class LapTableModelTest
{
	private static CarState car(int lap, int checkpointIndex, long computeNanos)
	{
		CarState car = new CarState();
		car.reset(new ArenaTrack());
		car.setAI(new CarStateTest.PushingAI(new Info(car)));
		car.lap = lap;
		car.checkpointIndex = checkpointIndex;
		car.computeNanos = computeNanos;
		return car;
	}

	@Test
	public void showsTimesDifferencesAndCpuTime()
	{
		List cars = new ArrayList();
		// Row 0 lap 83456 shows "01:23.456"; row 1 at 90000 is 6544 later, giving "+00:06.544".
		// CPU 2500000000 ns is 2.5 s.
		cars.add(car(83456, 10, 2500000000L));
		cars.add(car(90000, 10, 0));
		// Lap 0 shows the checkpoint reached instead of a time and no difference.
		cars.add(car(0, 3, 0));
		LapTableModel model = new LapTableModel(cars);
		assertEquals("CPU time", model.getColumnName(4));
		assertEquals(2, model.getValueAt(1, 0));
		assertEquals("01:23.456", model.getValueAt(0, 2));
		assertEquals("", model.getValueAt(0, 3));
		assertEquals("+00:06.544", model.getValueAt(1, 3));
		assertEquals("CHP 3", model.getValueAt(2, 2));
		assertEquals("", model.getValueAt(2, 3));
		assertEquals("00:02.500", model.getValueAt(0, 4));
	}

	@Test
	public void printsOneTabSeparatedLinePerCar()
	{
		List cars = new ArrayList();
		cars.add(car(83456, 10, 42));
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			new PrintListener(cars).actionPerformed(null);
		} finally {
			System.setErr(err);
		}
		// Fields are rank, the AI class's package, name, checkpoint, lap and raw nanoseconds;
		// removing \r accepts any line separator.
		assertEquals("1\tlenz.htw.ai4g.ai\tA BCDEFGHIJKLMN\t10\t83456\t42\n", out.toString().replace("\r", ""));
	}
}

/*
 * Presents the shared list of CarState objects as a five-column Swing table: position taken from
 * list order, name, lap time or reached checkpoint, gap to the car above, and compute time.
 */
package unnamed;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import lenz.htw.ai4g.ai.CarState;

/**
 * Rows are read straight from the shared cars list, so views see changes only after
 * fireTableDataChanged.
 */
public final class LapTableModel extends AbstractTableModel
{
	private List cars;
	private static final String[] columnNames = {"Pos", "Name", "Time", "Difference", "CPU time"};

	public LapTableModel(List cars)
	{
		this.cars = cars;
	}

	@Override
	public final int getRowCount()
	{
		return cars.size();
	}

	@Override
	public final int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public final String getColumnName(int column)
	{
		return columnNames[column];
	}

	@Override
	public final Class getColumnClass(int column)
	{
		return column == 0 ? Integer.class : String.class;
	}

	@Override
	public final Object getValueAt(int row, int column)
	{
		// The row number is the list index, so the displayed position is only as good as the
		// list's order.
		CarState state = (CarState)cars.get(row);

		switch (column) {
			case 0:
				return row + 1;
			case 1:
				return state.getName();
			case 2:
				// A lap value of 0 shows the reached checkpoint index instead of a time.
				return state.lap == 0 ? "CHP " + state.checkpointIndex : formatTime(state.lap);
			case 3:
				// Gap to the row above; it is empty for the first row and for lap 0. If the car
				// above has lap 0, the gap equals this car's whole time.
				return state.lap != 0 && row != 0 ? "+" + formatTime(state.lap - ((CarState)cars.get(row - 1)).lap) : "";
			case 4:
				// Nanoseconds to milliseconds before formatting.
				return formatTime(state.computeNanos / 1000000L);
			default:
				return null;
		}
	}

	private static String formatTime(long t)
	{
		// Milliseconds as mm:ss.mmm, e.g. 83456 gives 01:23.456; more than 99 minutes widens the
		// first field.
		return String.format("%02d:%02d.%03d", t / 60000L, t / 1000L % 60L, t % 1000L);
	}
}

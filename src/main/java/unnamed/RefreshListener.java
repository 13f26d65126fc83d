package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The model does not watch the list, so this re-reads every row on demand.
 */
final class RefreshListener implements ActionListener
{
	private final LapTableModel model;

	RefreshListener(LapTableModel model)
	{
		this.model = model;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		model.fireTableDataChanged();
	}
}

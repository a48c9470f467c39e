/*
 * Registers itself as a model listener in its constructor and ignores every event it receives; it
 * sets no content, size or visibility.
 */
package ralberen.manager.gui;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class OldManagerMonitorFrame extends JFrame implements ManagerMonitorListener{

	private ManagerMonitorModel model;
	private JPanel panel;
	private JScrollPane jsp;
	private static final long serialVersionUID = -312605548524575092L;
	
	public OldManagerMonitorFrame(String title, ManagerMonitorModel m) {
		super(title);
		this.model = m;
		model.addModelListener(this);
	}

	@Override
	public void update(ManagerMonitorEvent ev) {
	}
}

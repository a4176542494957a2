/*
 * Text field for a decimal value checked against an inclusive range, 0 to 1 unless set otherwise;
 * getValue reuses the check and throws NumberFormatException when it fails.
 */
package cvj2.gui.swt.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class FloatText extends Text {

	private double minimum = 0;
	private double maximum = 1;

	/**
	 * @wbp.parser.constructor
	 * @wbp.eval.method.parameter style SWT.BORDER
	 */
	public FloatText(Composite parent, int style) {
		super(parent, style);
	}

	public String getInputErrorMessage(String valName) {
		try {
			double d = Double.parseDouble(super.getText());
			// Bounds are inclusive; NaN fails both comparisons, so it falls through to the message
			// just as parse errors do.
			if (minimum <= d && d <= maximum) {
				return null;
			}
		} catch (Exception e) { }
		return valName + "は " + minimum + " 以上 " + maximum + " 以下で入力してください";
	}

	public void setValue(double d) {
		super.setText(Double.toString(d));
	}

	public double getValue() {
		// The label passed is irrelevant here; only whether a message comes back matters.
		if (getInputErrorMessage("") != null) {
			throw new NumberFormatException();
		}
		return Double.parseDouble(super.getText());
	}

	public double getMinimum() {
		return minimum;
	}

	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	public double getMaximum() {
		return maximum;
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	protected void checkSubclass() { }

}

/*
 * Shows enum constants in an SWT list by their toString text, keeping list positions equal to
 * array positions so a selected index maps straight back to its constant.
 */
package cvj2.gui.swt.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class EnumList<T extends Enum<?>> extends List {

	private T[] enums;

	public EnumList(Composite parent, int style) {
		super(parent, style);
	}

	public void initByEnum(T[] enums) {
		this.enums = enums;
		super.removeAll();
		// Appending at getItemCount keeps item i matched to enums[i], which getEnumSelection
		// relies on.
		for (Enum<?> e : enums) {
			super.add(e.toString(), super.getItemCount());
		}
	}

	public void setEnumSelection(T e) {
		for (int i = 0; i < enums.length; i++) {
			if (enums[i] == e) {
				super.setSelection(i);
				return;
			}
		}
	}

	public T getEnumSelection() {
		int sel = super.getSelectionIndex();
		if (sel < 0) {
			return null;
		}
		return enums[sel];
	}

	protected void checkSubclass() { }

}

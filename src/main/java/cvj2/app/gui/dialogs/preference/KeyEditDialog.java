/*
 * Edits the list of input combinations bound to one command. The constructor copies the given set
 * into a working ArrayList, and the add and delete buttons change that list and then rebuild the
 * List widget from it, so widget rows and list indices stay aligned. Adding opens a KeyInputDialog
 * and rejects inputs that cmdMap already maps to a conflicting command. The caller reads the
 * result through getInputs.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.command.Command;
import cvj2.app.command.CommandMapInput;
import cvj2.app.gui.util.MsgBox;
import cvj2.gui.swt.ui.input.InputCombination;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class KeyEditDialog extends Dialog {
    private List list;
    private Label label_cmdName;
    private boolean initialized = false;

    private Command cmd;
    /**
     * The working list that the buttons edit; its order matches the rows of the List widget.
     */
    private ArrayList<InputCombination> inputs;
    private CommandMapInput cmdMap;

    /**
     * Create the dialog.
     */
    public KeyEditDialog(Shell parentShell, Command cmd, Set<InputCombination> inputs, CommandMapInput cmdMap) {
        super(parentShell);
        setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.APPLICATION_MODAL);

        this.cmd = cmd;
        // Copying the set gives indexable, editable storage that starts with no duplicates.
        this.inputs = new ArrayList<InputCombination>(inputs);
        this.cmdMap = cmdMap;
    }


    /**
     * Returns the live working list, not a copy.
     */
    public java.util.List<InputCombination> getInputs(){
    	return inputs;
    }



    /**
     * Runs from the first resize event, when the widgets exist; the flag keeps later resizes from
     * resetting the list.
     */
    private void initializeDialog(ControlEvent e) {
        if (initialized)
            return;
        initialized = true;

        // ダイアログのタイトルをセット
        getShell().setText(" 入力編集");

        // コマンド名をセット
        getLabel_cmdName().setText(cmd.getGroup() + " - " + cmd.getName());

        // リストの中身をセット
        updateList();
    }

    private void updateList(){
        // Rebuilding from inputs keeps row i equal to inputs.get(i), which the delete handler
        // relies on.
        getList().removeAll();
        for(InputCombination i : inputs)
            getList().add(i.toString());
    }

    private void button_add_widgetSelected(SelectionEvent e) {
        // 未選択でも追加できる（空のリストにも追加するため）
        int sel = getList().getSelectionIndex();

        // キー入力ダイアログを開く
        KeyInputDialog dlg = new KeyInputDialog(getShell());
        // Cancel leaves the list unchanged.
        if(dlg.open() != KeyInputDialog.OK)
            return;

        // ダイアログで入力された入力を取得する
        InputCombination input = dlg.getInput();
        // Null when OK was pressed before any key or mouse input was captured.
        if(input == null)
            return;

        // すでに使われていないかチェックする
        // 編集中のコマンド自身の入力は、リストから削除されていれば戻せる
        Command conflict = cmdMap.findCommand(input);
        // Rejects an input bound to another command, or one bound to this command that is already
        // in the list. An input of this command that was deleted earlier is found as cmd but is
        // not in inputs, so it can be added back.
        if(conflict != null && (conflict != cmd || inputs.contains(input))){
            MsgBox.info("重複しています", "この入力は既に " + conflict.getGroup() + " - " + conflict.getName() + " で使用されています");
            return;
        }

        // リストに入力を追加する
        inputs.add(input);
        updateList();
        // The new item is appended, so sel is always below the new size and the row selected
        // before the add stays selected.
        sel = Math.min(sel, inputs.size() - 1);
        getList().setSelection(sel);
        getList().setFocus();
    }

    private void button_delete_widgetSelected(SelectionEvent e) {
        int sel = getList().getSelectionIndex();
        if(sel < 0)
            return;

        // リストから入力を選択削除する
        inputs.remove(sel);
        updateList();
        // Clamping moves the selection up when the last row is removed: deleting row 2 of 3 leaves
        // 2 items and selects row 1, and deleting the only row gives -1.
        sel = Math.min(sel, inputs.size() - 1);
        getList().setSelection(sel);
        getList().setFocus();

    }

    /**
     * Create contents of the dialog.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Registered before the dialog area is built so the first resize triggers
        // initializeDialog.
        parent.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                initializeDialog(e);
            }
        });
        Composite container = (Composite) super.createDialogArea(parent);

        label_cmdName = new Label(container, SWT.NONE);
        label_cmdName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        label_cmdName.setText("New Label");

        list = new List(container, SWT.BORDER | SWT.V_SCROLL);
        // Placeholder items that updateList replaces on the first resize.
        list.setItems(new String[] {"a", "b", "c"});
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        Composite composite = new Composite(container, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        Button button_add = new Button(composite, SWT.NONE);
        button_add.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                button_add_widgetSelected(e);
            }
        });
        button_add.setText("追加(&A)");

        Button button_delete = new Button(composite, SWT.NONE);
        button_delete.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                button_delete_widgetSelected(e);
            }
        });
        button_delete.setText("削除(&D)");

        return container;
    }

    /**
     * Create contents of the button bar.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        return new Point(450, 300);
    }
    private List getList() {
        return list;
    }
    private Label getLabel_cmdName() {
        return label_cmdName;
    }
}
